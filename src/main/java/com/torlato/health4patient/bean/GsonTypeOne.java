/*
 * Public status and message strings plus a list of ListDataBean entries, with no accessors.
 */
package com.torlato.health4patient.bean;

import java.util.List;

public class GsonTypeOne {

	public String status;
	public String msg;
	public List<ListDataBean> data;

}
