/*
 * Holds the logged-in user's profile and chat-account fields and answers whether the required
 * profile items are filled. Most fields have getter and setter pairs. The three hx fields have
 * setters only, so they leave the object only through serialization of the whole bean.
 */
package com.torlato.health4patient.bean;

import android.text.TextUtils;
import java.io.Serializable;

/**
 * 登录用户。Serializable：MyApplication 以 StorageUtils 存取；SharePrefenceUtil 以 Gson 存取
 */
public class UserBean implements Serializable {

	/**
	 * The fixed serialVersionUID keeps users saved with Java serialization readable after
	 * compatible field changes. Changing it makes those saved objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String mobile;
	private String name;
	private String photo;
	private String halfPhotoPath;
	private String birthday;
	private String gender;
	private String cityId;
	private String cityName;
	private String address;
	private String hxuser;
	private String hxpwd;
	private String hxstatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getHalfPhotoPath() {
		return halfPhotoPath;
	}

	public void setHalfPhotoPath(String halfPhotoPath) {
		this.halfPhotoPath = halfPhotoPath;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setHxuser(String hxuser) {
		this.hxuser = hxuser;
	}

	public void setHxpwd(String hxpwd) {
		this.hxpwd = hxpwd;
	}

	public void setHxstatus(String hxstatus) {
		this.hxstatus = hxstatus;
	}

	/**
	 * 个人资料页的必填项（姓名、生日、性别、城市）都已填写
	 */
	public boolean isUserIfnfoCompletely() {
		// TextUtils.isEmpty treats both null and "" as missing. cityId is tested rather than
		// cityName, so a city name without an id still counts as incomplete. Mobile, photo and
		// address are not required.
		return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(birthday)
				&& !TextUtils.isEmpty(gender) && !TextUtils.isEmpty(cityId);
	}
}
