/*
 * Holds a case's id, title and description text together with its image list, so the whole record
 * serializes as one object.
 */
package com.torlato.health4patient.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 病历详情及其图片。Serializable：随 Intent 在病历页面间传递
 */
public class CasesDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String caseDisc;
	/**
	 * Serialized with the bean, which requires the concrete List to be Serializable; each
	 * CasesDetailImgBean element is.
	 */
	private List<CasesDetailImgBean> imgs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCaseDisc() {
		return caseDisc;
	}

	public void setCaseDisc(String caseDisc) {
		this.caseDisc = caseDisc;
	}

	public List<CasesDetailImgBean> getImgs() {
		return imgs;
	}

	public void setImgs(List<CasesDetailImgBean> imgs) {
		this.imgs = imgs;
	}
}
