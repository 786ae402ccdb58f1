/*
 * Base hosts for the API, images and web pages, plus endpoint paths relative to them. Each host
 * has no trailing slash and each path starts with one, so joining a host and a path gives exactly
 * one separator. server() lets a system property take the place of a given host at runtime.
 */
package com.torlato.HealthBase.finals;

/**
 * 链接base
 */
public class UrlsBase {

    /**
     * 基础地址
     */
    public static final String HTTP_URL = "https://api.clinic.example";
    public static final String IMG_URL = "https://picture.clinic.example";
    public static final String WEB_URL = "https://admin.clinic.example";

    /**
     * 代码中写明的服务器地址：系统属性 health.server 设置时指向它
     */
    public static String server(String named) {
        // Returns the value of the health.server system property when it is set, or else the
        // argument. For example, server(HTTP_URL) returns HTTP_URL unless that property has been
        // set.
        return System.getProperty("health.server", named);
    }
    /**
     * 上传图片
     */
    public static final String uploadPhoto = "/uploadPhoto";
    /**
     * 获取短信验证码
     */
    public static final String getValideCode = "/getValideCode";
    /**
     * 获取验证  音频码
     */
    public static final String getVioceValideCode = "/getVioceValideCode";
    /**
     * 获取banner
     */
    public static final String newBanners = "/pages/getBanners";
    /**
     * This path sits under the cloudclass segment instead of pages, unlike the banner and festival
     * paths.
     */
    public static final String cloudlist = "/cloudclass/tabulation";//健康讲堂（新）
    /**
     * 获取去广告节日活动
     */
    public static final String festival = "/pages/getFestival";

    /**
     * 大学与科系
     */
    public static final String getDepars = "/getDepars";
    /**
     * 省
     */
    public static final String getProvince = "/getProvince";
    /**
     * 市
     */
    public static final String getCities = "/getCities";
    /**
     * 健康资讯、康复资讯、科室
     */
    public static final String articlesindex = "/pages/getRecommendArticle";

    /**
     * 获取文章
     */
    public static final String getArticles = "/v1.0.1/getArticles";

    /**
     * 上传极光id
     */
    public static final String doc_updateChannleID = "/doc/updateChannleID";
    //分享 患者：0、医生：1
    public static final String patient_share = "/patient/share";
    /**
     * 意见反馈
     */
    public static final String feedback = "/patient/feedback";
    /**
     * 关闭订单
     */
    public static final String getClosedOrder = "/patient/getClosedOrder";
//    健康币和支付宝付款状态
    public static final String paystatus = "/hightversion/patient/payOrder";
}
