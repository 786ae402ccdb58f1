package com.torlato.health4patient.widget;

public interface MyDoctorInterface {
	/**
	 * Only an int index is passed, so the implementer must map it to its own list.
	 */
	public void toDoctorInfoMation(int index);
}
