/*
 * Declares the member-system HTTP endpoints as a Retrofit interface whose methods return RxJava
 * Observables. Alongside them sit string and int constants for login types, account levels, return
 * codes, terminal, package and payment types, and binding flags. Twelve of the fourteen endpoints
 * take a ready-made request String as the whole POST or PUT body and yield a BaseResponse. active
 * sends its values as a GET query and yields an ActiveResult, and activePortal posts two form
 * fields. Nothing is sent until a returned Observable is subscribed.
 */
package swl.com.requestframe.memberSystem.service;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

import swl.com.requestframe.memberSystem.bean.ActiveResult;
import swl.com.requestframe.memberSystem.response.BaseResponse;

/**
 * 会员系统请求接口
 */

public interface MemberService {
    /**
     * 正式环境
     **/
    String SERVER_IP = "https://vip.memberhost.example";


    // 登录类型：phone:手机号，email：邮箱
    String LOGIN_TYPE_MOBILE = "phone";
    /**
     * LOGIN_TYPE_EMAIL and TYPE_EMAIL hold the same text, as do LOGIN_TYPE_MOBILE and TYPE_PHONE,
     * so one value matches both constants of each pair.
     */
    String LOGIN_TYPE_EMAIL = "email";
    String LOGIN_TYPE_OTHERBOX = "otherbox";
    String LOGIN_TYPE_SELFBOX = "selfbox";
    String LOGIN_TYPE_THIRDPARTY = "thirdparty";
    String LOGIN_TYPE_TOURIST = "tourist";
    String TYPE_EMAIL = "email";
    String TYPE_PHONE = "phone";
    // 会员类型：1：游客，2：登陆用户，3：普通用户，4：黄金用户
    int VIP_TYPE_TOURIST = 1;
    /**
     * These levels are ints, so they only line up with a field stored as an int, such as
     * LoginInfoResponse.accoutType.
     */
    int VIP_TYPE_LOGIN = 2;
    int VIP_TYPE_VIP = 3;
    int VIP_TYPE_SVIP = 4;
    // 系统返回码：0：请求成功；非0：请求失败
    String RESPONSE_OK = "0";
    /**
     * Return codes are Strings, so compare them with equals: the text "400" is not equal to the
     * int 400, and == on Strings compares references.
     */
    String RESPONSE_PARAMETER_ERROR = "400";
    String RESPONSE_SYSTEM_ERROR = "500";
    /**
     * Unlike the other codes this one is not numeric, so parsing return codes with
     * Integer.parseInt would throw NumberFormatException on it.
     */
    String RESPONSE_REPEAT = "mms000002";//重复绑定接口code
//    终端类型：1:电视，2:手机
    String PAY_TERMINAL_TYPE_TV = "1";
    String PAY_TERMINAL_TYPE_PHONE = "2";
//    TERMINAL_TYPE_MOBILE:Android BOX版本:Ott BOX
    String TERMINAL_TYPE_MOBILE = "Android";
    String TERMINAL_TYPE_BOX = "OTT BOX";
//    套餐包类型：vip: svip:
    String PACKAGE_TYPE_VIP = "vip";
    String PACKAGE_TYPR_SVIP = "svip";
    // 支付类型：1：信用卡，2：Paypal，3：支付宝
    String PAYMENT_TYPE_CREDIT = "1";
    String PAYMENT_TYPE_PAYPAL = "2";
    String PAYMENT_TYPE_ALIPAY = "3";
    /*是否绑定：no:否，yes：是*/
    String BLIND_SUCCESS = "yes";
    String BLIND_FAIL = "no";

    /**
     * 终端点播授权校验
     */
    @POST("/api/MMS/terminal/auth")
    Observable<BaseResponse> auth(@Body String auth);


    /**
     * 绑定终端设备
     */
    @POST("/api/MMS/terminal/bind")
    Observable<BaseResponse> bind(@Body String bind);


    /**
     * 终端支付查询支付情况
     */
    @POST("/api/MMS/terminal/checkOrder/alipay")
    Observable<BaseResponse> checkOrder(@Body String bind);

    /**
     * 查询会员信息
     */
    @POST("/api/MMS/terminal/authInfo")
    Observable<BaseResponse> queryMember(@Body String member);

    /**
     * 编辑邮箱/手机号
     */
    @PUT("/api/MMS/terminal/authInfo")
    Observable<BaseResponse> editMember(@Body String member);


    /**
     * 获取终端激活码
     */
    @GET("/api/exchange")
    Observable<ActiveResult> active(@Query("values") String values);

// 新品包订购
    @POST("/api/MMS/terminal/createOrder")
    Observable<BaseResponse> createOrder(@Body String order);

    /**
     * 查询支付流水
     */
    @POST("/api/MMS/terminal/getOrder")
    Observable<BaseResponse> getOrder(@Body String order);

    /**
     * 注册用户
     */
    @POST("/api/MMS/terminal/register")
    Observable<BaseResponse> register(@Body String register);

    /**
     * 重置用户
     */
    @POST("/api/MMS/terminal/reset")
    Observable<BaseResponse> reset(@Body String reset);

    /**
     * 登录用户
     */
    @POST("/api/MMS/terminal/login")
    Observable<BaseResponse> login(@Body String user);

    /**
     * Form-encoded POST in which userName and exchangeCode travel as URL-encoded form fields
     * rather than a body string. Because every path here starts with a slash, Retrofit resolves it
     * from the host root and drops any path segment in the base URL.
     */
    @FormUrlEncoded
    @POST("/api/portalCore/exchange")
    Observable<BaseResponse> activePortal(@Field("userName") String userName, @Field("exchangeCode") String exchangeCode);


    /**
     * 钻石/套餐包兑换接口
     */
    @POST("/api/MMS/terminal/diamond")
    Observable<BaseResponse> diamond(@Body String diamond);

    /**
     * 套餐包服务查询
     */
    @POST("/api/MMS/terminal/package")
    Observable<BaseResponse> queryPackage(@Body String diamond);

}
