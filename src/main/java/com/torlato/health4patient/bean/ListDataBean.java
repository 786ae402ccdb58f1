/*
 * Flat record of twenty-two public string fields with no methods. It is Serializable, so instances
 * can travel in an Intent extra or be written with Java serialization.
 */
package com.torlato.health4patient.bean;

import java.io.Serializable;

public class ListDataBean implements Serializable {

	/**
	 * A fixed UID keeps earlier serialized forms readable after compatible field changes. Changing
	 * it makes previously serialized entries fail to load.
	 */
	private static final long serialVersionUID = -9163282209027666824L;

    public String photo;
    public String docName;
	public String docLogo;
	public String articletag;
	public String deparName;
	public String docJobTitle;
	public String hospitalName;
    public String replyType;
    public String rule;
    public String label;
    public String validDate;
    public String title;
	public String docAcdTitle;
	public String id;
	public String status;
	public String discountAmount;
	public String consultContent;
	public String name;
	public String msgtotal;
	public String weight;
	public String mobile;
	public String msgused;
}
