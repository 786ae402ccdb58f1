/*
 * Holds thirteen remote configuration values as strings, each with a getter and setter. The only
 * side effect is in the cloud class URL setter, which also copies the value into a static field of
 * MyApplication, so other code can read it without holding this object. The getter still returns
 * the instance field.
 */
package com.torlato.health4patient.bean;

import com.torlato.health4patient.base.MyApplication;

public class ConfigBean {


    private String cloudClassUrl;
    /**
     * This switch is a string, not a boolean, so callers compare text, and an absent value stays
     * null. The same holds for the other open and update flags.
     */
    private String isOpenVideoSwitch;
    private String keyNameVideo;
    private String updateUrl;
    private String updateIntroduce;
    private String keynameUpdate;
    private String newVersion;
    public String getCloudClassUrl() {
        return cloudClassUrl;
    }

    // Also publishes the URL application-wide for the cloud class list
    public void setCloudClassUrl(String cloudClassUrl) {
        // This static write runs on every call and before the instance field is set. The last
        // ConfigBean to receive a URL therefore wins application-wide, even if that object is
        // later discarded. A null argument writes null into the shared value as well.
        MyApplication.cloudListUrl = cloudClassUrl;
        this.cloudClassUrl = cloudClassUrl;
    }

    private String patientGifPath;
    private String isOpenUpdate;

    private String keyname;
    private String downUrl;
    private String isUpdate;
    private String isOpen;

    public String getIsOpenVideoSwitch() {
        return isOpenVideoSwitch;
    }

    public void setIsOpenVideoSwitch(String isOpenVideoSwitch) {
        this.isOpenVideoSwitch = isOpenVideoSwitch;
    }

    public String getKeyNameVideo() {
        return keyNameVideo;
    }

    public void setKeyNameVideo(String keyNameVideo) {
        this.keyNameVideo = keyNameVideo;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateIntroduce() {
        return updateIntroduce;
    }

    public void setUpdateIntroduce(String updateIntroduce) {
        this.updateIntroduce = updateIntroduce;
    }

    public String getKeynameUpdate() {
        return keynameUpdate;
    }

    public void setKeynameUpdate(String keynameUpdate) {
        this.keynameUpdate = keynameUpdate;
    }

    public String getNewVersion() {
        return newVersion;
    }

    /**
     * The version is kept as text, so comparing versions needs parsing: compared as plain strings,
     * "1.10" sorts before "1.9".
     */
    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getPatientGifPath() {
        return patientGifPath;
    }

    public void setPatientGifPath(String patientGifPath) {
        this.patientGifPath = patientGifPath;
    }

    public String getIsOpenUpdate() {
        return isOpenUpdate;
    }

    public void setIsOpenUpdate(String isOpenUpdate) {
        this.isOpenUpdate = isOpenUpdate;
    }

    public String getKeyname() {
        return keyname;
    }

    public void setKeyname(String keyname) {
        this.keyname = keyname;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }
}
