/*
 * Holds one image of a case and defines value equality over its id, url and description.
 */
package com.torlato.health4patient.bean;

import android.text.TextUtils;
import java.io.Serializable;

/**
 * 病历的一张图片。Serializable；按内容比较，以便判断图片列表是否改动
 */
public class CasesDetailImgBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String imgUrl;
	private String caseImgDisc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getCaseImgDisc() {
		return caseImgDisc;
	}

	public void setCaseImgDisc(String caseImgDisc) {
		this.caseImgDisc = caseImgDisc;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CasesDetailImgBean))
			return false;
		CasesDetailImgBean other = (CasesDetailImgBean) o;
		// TextUtils.equals treats two nulls as equal, so two beans whose fields are all null
		// compare equal.
		return TextUtils.equals(id, other.id) && TextUtils.equals(imgUrl, other.imgUrl)
				&& TextUtils.equals(caseImgDisc, other.caseImgDisc);
	}

	@Override
	public int hashCode() {
		// Hashing only the id stays consistent with equals: equal beans share an id and therefore
		// a hash, while beans that differ only in url or description collide but remain unequal.
		return id == null ? 0 : id.hashCode();
	}
}
