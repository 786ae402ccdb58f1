/*
 * Shared code values that the app sends to or compares with server data: a success code, paging
 * defaults, role and type codes held as strings, and order-state integers grouped in OrderStatus.
 * The string codes must be compared with equals, not ==. The same digit means different things
 * from one feature to the next, so each value is only meaningful against the constants of its own
 * group.
 */
package com.torlato.HealthBase.finals;

/**
 * Value值
 */
public class ConstantValuesBase {
    /**
     * 成功
     */
    public static final String SUCCESS = "200";
    /**
     * 每页数量
     */
    public static final int PAGE_NUM = 10;
    /**
     * 起始页
     */
    public static final int PAGE_START = 1;
    /**
     * 医生
     */
    public static final String RoleDoctor = "0";
    /**
     * 患者
     */
    public static final String RolePatient = "1";
    /**
     * 获取语音验证码
     */
    public static final int getVioceValideCode = 66;
    /**
     * 日期显示 今天、明天、后天，日期
     */
    public static final int SHOW_DAY = 1;
    /**
     * 日期显示 两天，日期
     */
    public static final int SHOW_NODAY = 2;
    /**
     * 设备类型
     */
    public static final String DeviceType = "2";
    /**
     * Filter codes for the message list: "0" selects all messages, "1" the value commented as
     * unread, and "2" the other case.
     */
    public static final String RecommendNon = "2";
    /**
     * 未读
     */
    public static final String Recommend = "1";
    /**
     * 全部消息
     */
    public static final String RecommendAll = "0";

    /**
     * Order-state and payment codes are strings, so a check against server data compares text, for
     * example "1".equals(value).
     */
    public static final String OrderUnFinish = "0";//未完成的订单
    public static final String OrderEnd = "1";//结束的订单
    public static final String PayZhifubao = "1";//使用支付宝付款
    public static final String PayWechat = "0";//使用微信付款

    public static final String PaySuccess = "1";
    public static final String PayFail = "0";

    //    付款状态
    public interface OrderStatus {
        /**
         * The digit at the end of each name equals its value, and values repeat across groups. 0,
         * 1, 2, 3 and 4 each belong to two names, such as BackRejected4 and OrderCompleted4. Two
         * such names cannot be separate case labels in one switch.
         */
        int OrderNotPaid0 = 0;
        int PayPaid1 = 1;
        int OrderToBeConfirmed1 = 1;
        int BackAudit0 = 0;//不需要退款
        int BackRefundint1 = 1;//退款中
        int BackRefunded2 = 2;//已退款
        int BackNoApplication3 = 3;//未申请退款
        int BackRejected4 = 4; //拒绝退款
        int OrderCancelAnAppointment5 = 5;//预约中取消
        int OrderCancelled6 = 6;//取消
        int OrderStarted7 = 7; //已开始
        int OrderCompleted4 = 4;//已完成
        int OrderWaitingForMeetingToBegin2 = 2;//等待会议开始
        int OrderWaitForPatientsToConfirm3 = 3;//等待患者确认
        /**
         * It has the same comment as OrderStarted7, but the values 7 and 8 differ, so one cannot
         * be tested in place of the other.
         */
        int OrderStarted8 = 8; //已开始
    }

    /**
     * 文章
     */
    //公共
    public static final String ArticleAll = "0";
    //    医生
    public static final String ArticleSubject = "2";
    //    健康
    public static final String ArticleHealth = "1";
    /**
     * 分享
     */
    //分享 患者：0、医生：1
    public static final String SharePatient = "0";
    /**
     * The share codes put the patient at "0" and the doctor at "1", which is the reverse of
     * RoleDoctor and RolePatient.
     */
    public static final String ShareDoctor = "1";
    /**
     * 收藏  患者：2、医生：1
     */
    public static final String ArticlesPatient = "2";
    /**
     * The favorite codes use "2" for the patient and "1" for the doctor, so role codes cannot be
     * reused between features.
     */
    public static final String ArticlesDoctor = "1";
    /**
     * banner
     */
    public static final String BannersHome = "0";//首页
    public static final String BannersHealthConsultation = "1";
    public static final String BannersConsultation = "2";
    /**
     * 获取图片上传路径
     */
    public static final String PhotoUploadTypePatient = "0";
    public static final String PhotoUploadTypeDoctor = "1";
    /**
     * 极光绑定  0医生、1患者  医生：0、患者：1
     */
    public static final String TypeChannleIdDoc = "0";
    /**
     * The push-binding codes match RoleDoctor and RolePatient: "0" for the doctor and "1" for the
     * patient.
     */
    public static final String TypeChannleIdPat = "1";

    /**
     * 保存极光信息sp's key
     */
    public static final String sp_isBind = "IsBind";

    /**
     * 密码校验
     */
    public static final String TypeValideDoc = "0";
    public static final String TypeValidePat = "1";
    /**
     * 订单取消权限
     */
    public static final String BackOrderPatient = "0";
    public static final String BackOrderDoctor = "1";
    /**
     * 意见反馈
     */
    public static final String FeedbackPatient = "0";
    public static final String FeedbackDoctor = "1";
    /**
     * 广播
     */
    public static final String addCoupondAction="com.addcoupond.broadcast";

    /**
     * 性别
     */
    //    男
    public static final String SexMale = "1";
    //    女
    public static final String SexFemale = "2";


    /**
     * 网页
     */
    //注册协议
    public static final String SettingRegisterAgreement = "0";
    //    购买守则
    public static final String SettingPurchaseAgreement = "1";
    //    使用帮助
    public static final String SettingHelp = "2";
    //    关于应用
    public static final String SettingAppInfo = "3";
    //健康币须知
    public static final String SettingCurrencyInfo = "4";
    //    注册协议
    public static final String Patient_RegisterAgreement = "5";
    //"使用帮助"
    public static final String Patient_SettingHelp = "7";
    //    关于应用
    public static final String Patient_SettinAppInfo = "8";

}
