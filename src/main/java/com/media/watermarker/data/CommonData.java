/*
 * Holds shared static strings and ints: key names for stored settings, a request code, and server
 * endpoint URLs. The URLs are concatenated from serverBase once, when the class is initialized, so
 * the watermarker.server system property must be set before first use. Reassigning serverBase
 * afterwards leaves registerUrl, getPriceUrl and genTransNoUrl unchanged.
 */
package com.media.watermarker.data;

public class CommonData {
    public static String sharedPreferXml = "watermarkerking";
    public static String nowTime = "nowTime";//当前时间
    public static String rmLocalWm="rmLocalWm";//是否移除本地应用的水印
    public static String watermarkernum="watermarkernum";//水印个数
    public static String watermarkerlinkuse="watermarkerlinkuse";//关联的用户
    public static String needReloadWorkData="needReloadWorkData";
    public static int REQUEST_CODE_FROM_LINKPAGE=20;//关联用户返回码
    public static String weChatName="wechatname";//微信昵称


    /**
     * Key names only; the value types noted beside them are what callers store under these keys,
     * and nothing here checks them.
     */
    public static String loginStatus = "loginstatus";//登录状态 int
    public static String expireTime = "expireTime";//过期时间 String

    // 跳转
    public static int LINKRM;

    public static String jiliVideoId="YOUR_REWARD_VIDEO_ID";

    //服务器地址,系统属性 watermarker.server 可指向别处
    public static String serverBase=System.getProperty("watermarker.server","http://203.0.113.1:80");

    //注册链接
    public static String registerUrl=serverBase+"/Login/Register";

    //获取价格的链接
    public static String getPriceUrl=serverBase+"/productinfo/get";

    //生成交易号链接
    public static String genTransNoUrl=serverBase+"/ali/createorder";


    // 微信支付相关信息
    public static final String APP_ID="YOUR_WECHAT_APP_ID";

    public CommonData() {
    }
}
