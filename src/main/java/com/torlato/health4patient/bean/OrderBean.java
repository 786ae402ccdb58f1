/*
 * Adds sixteen private string fields, each with a plain getter and setter, to what BaseBean
 * provides. No value is checked, converted or derived from another, so formatting is left to
 * whoever fills or reads the object.
 */
package com.torlato.health4patient.bean;

import com.torlato.HealthBase.bean.BaseBean;

public class OrderBean extends BaseBean {

	private String hospitalName;
    /**
     * The time of an order is spread over several independent strings: interval, weekday, month,
     * full time, start time and creation date. Nothing keeps them consistent, so changing one
     * leaves the others as they were.
     */
    private String timeinterval;
    private String weekday;
    private String monthTime;
    private String alltime;
	/**
	 * This and the pay and order status fields are stored separately. No rule here ties one to
	 * another, and any value or null is accepted.
	 */
	private String backOrderStatus;
	private String createDate;
    private String orderNum;
    private String startTime;

    private String id;
    private String jobtitle;
    private String docName;
    private String payStatus;
    private String deparName;
    private String photo;
    private String orderStatus;

    /**
     * No field has an initial value, so each getter returns null until its setter runs.
     */
    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getTimeinterval() {
        return timeinterval;
    }

    public void setTimeinterval(String timeinterval) {
        this.timeinterval = timeinterval;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getMonthTime() {
        return monthTime;
    }

    public void setMonthTime(String monthTime) {
        this.monthTime = monthTime;
    }

    public String getAlltime() {
        return alltime;
    }

    public void setAlltime(String alltime) {
        this.alltime = alltime;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getBackOrderStatus() {
		return backOrderStatus;
	}

	public void setBackOrderStatus(String backOrderStatus) {
		this.backOrderStatus = backOrderStatus;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public void setJobtitle(String jobtitle) {
        this.jobtitle = jobtitle;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getDeparName() {
        return deparName;
    }

    public void setDeparName(String deparName) {
        this.deparName = deparName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

}
