/*
 * Turns several content bean types (hot events, banners, messages, articles and health news) into
 * one serializable object holding id, title, url, image URL, type, summary and list position, so
 * that one web-view screen can take any of them. Each static getInstance overload maps its bean's
 * own getters onto one of the two constructors and fills values the bean lacks with empty strings.
 * The caller supplies requestType and the list index. Because the class is Serializable, an
 * instance can be carried as an Intent extra.
 */
package com.torlato.health4patient.utils;

import com.torlato.health4patient.bean.ArticlesBean;
import com.torlato.health4patient.bean.BannerBean;
import com.torlato.health4patient.bean.HealthNewsBean;
import com.torlato.health4patient.bean.HotEventBean;
import com.torlato.health4patient.bean.MessageBean;

import java.io.Serializable;

public class WebViewBeanAdapter implements Serializable{
	private String id;
	private String title;
	private String url;
	private String imageUrl;
	private String summary;//摘要
	private int requestType;
	private boolean isLocalData;
	private int indexAsList;//这个对象在列表中的位置
	private String type;
	
	public WebViewBeanAdapter() {
		
	}
	
	/**
	 * Leaves summary null. Of the five getInstance overloads, only the BannerBean one uses the
	 * nine-argument form below that also sets summary.
	 */
	public WebViewBeanAdapter(String id, String title, String url,
			String imageUrl, int requestType,String type, boolean isLocalData, int indexAsList) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.imageUrl = imageUrl;
		this.type = type;
		this.requestType = requestType;
		this.isLocalData = isLocalData;
		this.indexAsList = indexAsList;
	}
	public WebViewBeanAdapter(String id, String title, String url,
			String imageUrl, int requestType,String type, boolean isLocalData, int indexAsList,String summary) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.imageUrl = imageUrl;
		this.type = type;
		this.requestType = requestType;
		this.isLocalData = isLocalData;
		this.indexAsList = indexAsList;
		this.summary = summary;
	}
	
	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public boolean isLocalData() {
		return isLocalData;
	}

	public void setLocalData(boolean isLocalData) {
		this.isLocalData = isLocalData;
	}

	public int getIndexAsList() {
		return indexAsList;
	}

	public void setIndexAsList(int indexAsList) {
		this.indexAsList = indexAsList;
	}
	
	public static WebViewBeanAdapter getInstance(HotEventBean bean, int requestType, int indexAsList){
		// The hot-event, banner and article overloads all pass "" as type, because those beans
		// supply no type here.
		return new WebViewBeanAdapter(bean.getId(), bean.getTitle(), bean.getWebUrl(), bean.getImgPath(), requestType,"",
				bean.isLocalData(), indexAsList);
	}
	
	public static WebViewBeanAdapter getInstance(BannerBean bean, int requestType, int indexAsList){
		return new WebViewBeanAdapter(bean.getBeanId(), bean.getTitle(), bean.getWebUrl(), bean.getImgUrl(), requestType,"",
				bean.isLocalData(), indexAsList,bean.getSummary());
	}
	
	public static WebViewBeanAdapter getInstance(MessageBean bean, int requestType, int indexAsList){
		// The message id and type are joined with "" to make Strings, so an id of 42 becomes "42".
		// The image URL is always "" for messages.
		return new WebViewBeanAdapter(bean.getId()+"", bean.getTitle(), bean.getUrl(), "", requestType,bean.getType()+"",
				bean.isLocalData(), indexAsList);
	}
	public static WebViewBeanAdapter getInstance(ArticlesBean bean, int requestType, int indexAsList){
		return new WebViewBeanAdapter(bean.getId(), bean.getTitle(), bean.getUrl(), bean.getImgUrl(), requestType,"",
				bean.isLocalData(), indexAsList);
	}
	
	public static WebViewBeanAdapter getInstance(HealthNewsBean bean, int requestType, int indexAsList){
		// The health-news bean supplies no web URL here, so url is set to "", while its own type
		// string is passed through unchanged.
		return new WebViewBeanAdapter(bean.getId(), bean.getTitle(), "", bean.getImage(), requestType,bean.getType(),
				bean.isLocalData(), indexAsList);
	}
}
