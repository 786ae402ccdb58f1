/*
 * Holds only a list of ListDataBean entries in one public field.
 */
package com.torlato.health4patient.bean;

import java.util.List;

public class GsonTypeTwo {

	public List<ListDataBean> list;

}
