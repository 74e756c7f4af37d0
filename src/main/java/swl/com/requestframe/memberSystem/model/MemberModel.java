/*
 * Builds member-account requests, encrypts them and sends them through Retrofit services as RxJava
 * Observables; the requests cover register, login, bind, reset, profile edits, member and package
 * queries, orders, diamond, auth and activation. Each body goes to JSON through Gson and is
 * DES-encrypted by DesUtil, and that one string is posted to the main service and, after a
 * transport error, resent to the second service when one was built. Where a typed result is
 * needed, the envelope's data is decrypted and, on return code "0", parsed into the response
 * class. Most calls also report start time, duration, HTTP status and server address to
 * SSDataCollection before RxSchedulerHelper.io2main() is applied.
 */
package swl.com.requestframe.memberSystem.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.fenrelia.sepiasystem.SSDataCollection;
import com.fenrelia.sepiasystem.domain.SepiaBusInfo;
import com.fenrelia.sepiasystem.utils.SSConstans;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;

import swl.com.requestframe.action.PrintHttpStatusFunc1;
import swl.com.requestframe.memberSystem.action.PrintErrorAction;
import swl.com.requestframe.memberSystem.bean.ActiveResult;
import swl.com.requestframe.memberSystem.bean.MemberPackageInfo;
import swl.com.requestframe.memberSystem.bean.QueryOrderItem;
import swl.com.requestframe.memberSystem.requestBody.AuthBody;
import swl.com.requestframe.memberSystem.requestBody.BindBody;
import swl.com.requestframe.memberSystem.requestBody.CheckOrderBody;
import swl.com.requestframe.memberSystem.requestBody.DiamondBody;
import swl.com.requestframe.memberSystem.requestBody.GetOrderBody;
import swl.com.requestframe.memberSystem.requestBody.LoginBody;
import swl.com.requestframe.memberSystem.requestBody.MemberBody;
import swl.com.requestframe.memberSystem.requestBody.OrderBody;
import swl.com.requestframe.memberSystem.requestBody.QueryMemberBody;
import swl.com.requestframe.memberSystem.requestBody.QueryPackageBody;
import swl.com.requestframe.memberSystem.requestBody.RegisterBody;
import swl.com.requestframe.memberSystem.requestBody.ResetBody;
import swl.com.requestframe.memberSystem.response.AuthResponse;
import swl.com.requestframe.memberSystem.response.BaseResponse;
import swl.com.requestframe.memberSystem.response.CreateOrderResponse;
import swl.com.requestframe.memberSystem.response.DiamondResponse;
import swl.com.requestframe.memberSystem.response.GetOrderResponse;
import swl.com.requestframe.memberSystem.response.LoginInfoResponse;
import swl.com.requestframe.memberSystem.response.MemberInfoResponse;
import swl.com.requestframe.memberSystem.response.MemberPackageResponse;
import swl.com.requestframe.memberSystem.service.MemberService;
import swl.com.requestframe.util.AppInfoUtil;
import swl.com.requestframe.util.DES;
import swl.com.requestframe.util.DesUtil;
import swl.com.requestframe.util.Md5Util;
import swl.com.requestframe.util.RxSchedulerHelper;
import swl.com.requestframe.util.SnUtil;

/**
 * Member requests; each one falls back to the second server URL, if set, when the main server fails.
 */
@NBSInstrumented
public class MemberModel {

    /**
     * Retrofit service for the main URL, where every request method starts its call; it is set
     * only by the URL constructors, and the no-argument constructor leaves it null.
     */
    private MemberService mServiceMain;
    /**
     * Fallback service, built only by the two-URL constructor; each fallback handler checks it for
     * null and, when absent, passes the main server's error on unchanged.
     */
    private MemberService mServiceSecond;
    /**
     * Main base URL, used as the starting ip of each telemetry record built by the request
     * methods.
     */
    private String mMainUrl;
    /**
     * Second base URL, written into a telemetry record's ip at the moment a request switches to
     * the fallback service.
     */
    private String mSecondUrl;
    /**
     * One Gson instance for serializing every body and parsing every decrypted reply; Gson
     * instances can be shared across threads. Because the field is declared as a Gson and never
     * reassigned, each !(mGson instanceof Gson) test is false and the NBSGsonInstrumentation call
     * is the branch that runs.
     */
    private Gson mGson = new Gson();

    /* Do encrypt(Des) data when request. */
    public MemberModel() {
        // Static call on DesUtil made before any service is built; both URL constructors reach it
        // through this(), so it has run before generateRequestString encrypts the first body.
        DesUtil.setEncrypt(true);
    }

    /**
     * Single-server form: mServiceSecond stays null, so every fallback handler returns the main
     * error and doOnError reports that error against the main URL.
     */
    public MemberModel(String url) {
        this();
        mServiceMain = makeService(url);
        mMainUrl = url;
    }

    /**
     * Both URLs pass through makeService, so a null second URL throws NullPointerException here
     * just as a null main URL does, before any field is assigned.
     */
    public MemberModel(String url, String urlSec) {
        this();
        mServiceMain = makeService(url);
        mServiceSecond = makeService(urlSec);
        mMainUrl = url;
        mSecondUrl = urlSec;
    }

    /**
     * Creates one Retrofit-backed MemberService for a base URL. The client allows 20 seconds each
     * to connect, read and write, so a main server that never answers can hold a request for about
     * that long before its error reaches the fallback handler.
     */
    private MemberService makeService(String url) {
        // Checked up front so a missing URL fails here with a clear message instead of deeper
        // inside the client or Retrofit builders.
        if (url == null) {
            throw new NullPointerException("url can't be null!");
        }
        OkHttpClient okHttpClient = NBSOkHttp3Instrumentation.builderInit()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    // This interceptor passes each request to chain.proceed unchanged and returns
                    // its response as is; every call made by this client goes through it.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        return chain.proceed(request);
                    }
                })
                .build();

        // Retrofit rejects a base URL that has a path but does not end with "/", throwing
        // IllegalArgumentException from baseUrl. The RxJava adapter makes each service method
        // return a cold Observable, so nothing is sent until subscription, and the Gson converter
        // turns the reply body into the envelope object.
        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(url)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // A new OkHttpClient and Retrofit pair is made per call, so the main and second services
        // have separate connection pools and timeouts.
        return retrofit.create(MemberService.class);
    }

    /**
     * Serializes a body to JSON with the shared Gson and encrypts it with DesUtil. The result is
     * held in a final local by each caller, so a request that falls back sends the second server
     * the very same string without serializing or encrypting it again.
     */
    private <T> String generateRequestString(T body) {
        String jsonObj = !(mGson instanceof Gson) ? mGson.toJson(body) : NBSGsonInstrumentation.toJson(mGson, body);
        return DesUtil.encrypt(jsonObj);
    }

    /**
     * Register with phone number.
     *
     * @param phoneNumber
     * @param password
     * @param areaCode
     * @return
     */
    public Observable<BaseResponse> register(String phoneNumber, String password, String areaCode) {
        // Phone registration replaces the password with its MD5 digest before the body is built,
        // so the plain password never enters the request JSON; type and terminalType are fixed
        // strings.
        String type = "phone";
        String terminalType = "Android";
        password = Md5Util.md5(password);
        RegisterBody registerBody = new RegisterBody(type, terminalType, phoneNumber, password, areaCode);
        return registerInternal(registerBody);
    }

    /**
     * Register with email.
     *
     * @param email
     * @param password
     * @return
     */
    public Observable<BaseResponse> register(String email, String password) {
        // Email form of registration: the email sits in the account field, there is no area code,
        // and the four-argument RegisterBody constructor is used.
        String type = "email";
        String terminalType = "Android";
        password = Md5Util.md5(password);
        RegisterBody registerBody = new RegisterBody(type, terminalType, email, password);
        return registerInternal(registerBody);
    }

    /**
     * SN number login.
     *
     * @param context
     * @return
     */
    public Observable<LoginInfoResponse> loginBySN(Context context) {
        // The box type is chosen by SnUtil.isKoocanBox(): true gives "selfbox", false gives
        // "otherbox"; terminalType is fixed to "OTT BOX" for this login.
        String type = SnUtil.isKoocanBox() ? "selfbox" : "otherbox";
        String terminalType = "OTT BOX";
        String terminalModel = android.os.Build.MODEL;
        String versionInfo = AppInfoUtil.getAppVersionName(context);
        String builder = context.getPackageName();
        String terminalId = SnUtil.getSnNumber(context);
        // Unlike the account logins, the SN password from SnUtil goes into the body without an MD5
        // step here.
        String password = SnUtil.getSnPassword();
        LoginBody loginBody = new LoginBody(type, terminalType, terminalModel, versionInfo, builder, terminalId, password);
        return loginInternal(loginBody);
    }

    /**
     * Login with phone number.
     *
     * @param context
     * @param terminalType
     * @param phoneNumber
     * @param password
     * @return
     */
    public Observable<LoginInfoResponse> loginByPhone(Context context, String terminalType, String phoneNumber, String password) {
        // Delegates to login with isEncrypt true, so the password is MD5-hashed there; a caller
        // holding an already hashed password would call login with false instead.
        return login("phone", context, terminalType, phoneNumber, password, true);
    }

    /**
     * Login with email.
     *
     * @param context
     * @param terminalType
     * @param email
     * @param password
     * @return
     */
    public Observable<LoginInfoResponse> loginByEmail(Context context, String terminalType, String email, String password) {
        return login("email", context, terminalType, email, password, true);
    }

    /**
     * Shared builder for account logins. type is copied into the body, userInfo is the account
     * name such as a phone number or email, and isEncrypt decides whether password is MD5-hashed
     * here or sent as passed. terminalType must be non-null because equals is called on it.
     */
    public Observable<LoginInfoResponse> login(String type,
                                               Context context,
                                               String terminalType,
                                               String userInfo,
                                               String password,
                                               boolean isEncrypt) {
        String terminalModel = android.os.Build.MODEL;
        String versionInfo = AppInfoUtil.getAppVersionName(context);
        String builder = context.getPackageName();
        String terminalId = null;
        String simCode = null;
        String timeZone = null;
        String vpnStatus = null;
        // An "OTT BOX" terminal is identified only by its SN number; any other terminal type uses
        // the device id and also collects SIM country, time zone and VPN state. Example: "Android"
        // takes the else branch, while "OTT BOX" leaves simCode, timeZone and vpnStatus null.
        if (terminalType.equals("OTT BOX")) {
            terminalId = SnUtil.getSnNumber(context);
        } else {
            terminalId = SnUtil.getDeviceId(context);
            simCode = SnUtil.getSimCountryMMC(context);
            timeZone = SnUtil.getCurrentTimeZone();
            vpnStatus = SnUtil.isVpnUsed();
        }
        // Example: isEncrypt true sends the MD5 digest of the given text; false sends the given
        // text unchanged, which suits a password that was hashed earlier.
        password = isEncrypt ? Md5Util.md5(password) : password;
        LoginBody loginBody = new LoginBody(type, terminalType, terminalModel, versionInfo, builder, terminalId, userInfo, password);
        // The three optional fields are set together and only when simCode is non-null, so a
        // non-box device whose SIM lookup yields null also sends no time zone or VPN state.
        if (simCode != null) {
            loginBody.setSimCode(simCode);
            loginBody.setTimeZone(timeZone);
            loginBody.setVpnStatus(vpnStatus);
        }
        return loginInternal(loginBody);
    }

    /**
     * Login with tourist.
     *
     * @param context
     * @return
     */
    public Observable<LoginInfoResponse> loginByTourist(Context context) {
        // Tourist login has no user account: fixed type "tourist" and terminal "Android", with the
        // device id as the terminal identifier.
        String type = "tourist";
        String terminalType = "Android";
        String terminalModel = android.os.Build.MODEL;
        String versionInfo = AppInfoUtil.getAppVersionName(context);
        String builder = context.getPackageName();
        String terminalId = SnUtil.getDeviceId(context);
        String simCode = SnUtil.getSimCountryMMC(context);
        String timeZone = SnUtil.getCurrentTimeZone();
        String vpnStatus = SnUtil.isVpnUsed();
        // The password is the MD5 of the device id itself, so a device id that stays the same
        // produces the same tourist password on each login.
        String password = Md5Util.md5(SnUtil.getDeviceId(context));
        LoginBody loginBody = new LoginBody(type, terminalType, terminalModel, versionInfo, builder, terminalId, password);
        // Here the SIM, time zone and VPN fields are set even when their values are null, unlike
        // login, which skips all three when simCode is null.
        loginBody.setSimCode(simCode);
        loginBody.setTimeZone(timeZone);
        loginBody.setVpnStatus(vpnStatus);
        return loginInternal(loginBody);
    }

    /**
     * Login with third-party
     * @param context
     * @param terminalType
     * @param thirdpartyId
     * @param oauthName
     * @param nickName
     * @return
     */
    public Observable<LoginInfoResponse> loginByThirdParty(Context context, String terminalType, String thirdpartyId, String oauthName, String nickName) {
        // Third-party login sends no password; the account is identified by thirdpartyId together
        // with oauthName and nickName.
        String type = "thirdparty";
        String terminalModel = android.os.Build.MODEL;
        String versionInfo = AppInfoUtil.getAppVersionName(context);
        String appName = context.getPackageName();
        String terminalId = null;
        String simCode = null;
        String timeZone = null;
        String vpnStatus = null;
        // Terminal handling matches login: "OTT BOX" uses the SN number, anything else uses the
        // device id plus SIM, time zone and VPN data.
        if (terminalType.equals("OTT BOX")) {
            terminalId = SnUtil.getSnNumber(context);
        } else {
            terminalId = SnUtil.getDeviceId(context);
            simCode = SnUtil.getSimCountryMMC(context);
            timeZone = SnUtil.getCurrentTimeZone();
            vpnStatus = SnUtil.isVpnUsed();
        }
        // The package name is passed in the same position where login passes builder, and this
        // LoginBody constructor takes the three third-party values in place of user info and
        // password.
        LoginBody loginBody = new LoginBody(type, terminalType, terminalModel, versionInfo, appName, terminalId, thirdpartyId, oauthName, nickName);
        if (simCode != null) {
            loginBody.setSimCode(simCode);
            loginBody.setTimeZone(timeZone);
            loginBody.setVpnStatus(vpnStatus);
        }
        return loginInternal(loginBody);
    }

    /**
     * Bind with phone number and areaCode.
     *
     * @param memberId
     * @param phoneNumber
     * @param password
     * @return
     */
    public Observable<BaseResponse> bind(int memberId,
                                         String phoneNumber,
                                         String areaCode,
                                         String password) {
        // Links a phone account to an existing member id; the password is hashed with MD5 before
        // it enters BindBody, as in registration.
        String type = "phone";
        password = Md5Util.md5(password);
        BindBody bindBody = new BindBody(memberId, type, phoneNumber, areaCode, password);
        return bindInternal(bindBody);
    }

    /**
     * Bind with email.
     *
     * @param memberId
     * @param email
     * @param password
     * @return
     */
    public Observable<BaseResponse> bind(int memberId,
                                         String email,
                                         String password) {
        // Email binding has no area code and uses the four-argument BindBody constructor; the
        // password is hashed the same way.
        String type = "email";
        password = Md5Util.md5(password);
        BindBody bindBody = new BindBody(memberId, type, email, password);
        return bindInternal(bindBody);
    }

    /**
     * Reset with phone number and password .
     *
     * @param phoneNumber
     * @param password
     * @return
     */
    public Observable<BaseResponse> reset(String phoneNumber,
                                          String password) {
        // Phone reset carries the new password, MD5-hashed before the body is built, the same way
        // registration handles it.
        String type = "phone";
        password = Md5Util.md5(password);
        ResetBody resetBody = new ResetBody(type, phoneNumber, password);
        return resetInternal(resetBody);
    }

    /**
     * Reset with email.
     *
     * @param email
     * @return
     */
    public Observable<BaseResponse> reset(String email) {
        // Email reset sends only the type and the address; this body carries no password at all.
        String type = "email";
        ResetBody resetBody = new ResetBody(type, email);
        return resetInternal(resetBody);
    }

    /**
     * Edit password info.
     * @param memberId
     * @param password password in string origin.
     * @param oldPassword password in string origin.
     * @return
     */
    public Observable<BaseResponse> editPwdInfo(int memberId, String password, String oldPassword) {
        // Callers pass both values unhashed: each one goes through Md5Util here, so a value hashed
        // beforehand would be hashed twice.
        password = Md5Util.md5(password);
        oldPassword = Md5Util.md5(oldPassword);
        MemberBody memberBody = new MemberBody(memberId, password, oldPassword);
        return editMemberInfoInternal(memberBody);
    }

    /**
     * Edit member info with password.
     *
     * @param memberId
     * @param nickName
     * @param gender
     * @param birthday
     * @param area
     * @param password
     * @param oldPassword
     * @return
     */
    public Observable<BaseResponse> editMemberInfo(int memberId, String nickName, String gender,
                                                   String birthday, String area,
                                                   String password, String oldPassword) {
        password = Md5Util.md5(password);
        oldPassword = Md5Util.md5(oldPassword);
        // Full profile edit; the two passwords are hashed before MemberBody is built, while
        // nickName, gender, birthday and area go in as given.
        MemberBody memberBody = new MemberBody(memberId, nickName, gender, birthday, area, password, oldPassword);
        return editMemberInfoInternal(memberBody);
    }

    /**
     * Edit member info without password.
     * @param memberId
     * @param nickName
     * @param gender
     * @param birthday
     * @param area
     * @return
     */
    public Observable<BaseResponse> editMemberInfo(int memberId, String nickName, String gender,
                                                   String birthday, String area) {
        // Profile-only edit with no password fields, using the five-argument MemberBody
        // constructor.
        MemberBody memberBody = new MemberBody(memberId, nickName, gender, birthday, area);
        return editMemberInfoInternal(memberBody);
    }

    /**
     * Edit member info without birthday and password.
     * @param memberId
     * @param nickName
     * @param gender
     * @param area
     * @param password
     * @param oldPassword
     * @return
     */
    public Observable<BaseResponse> editMemberInfo(int memberId, String nickName, String gender,
                                                   String area, String password, String oldPassword) {
        // Same as the full edit minus birthday; the overload is picked by argument count and
        // types, so nickName, gender and area must be passed in this order.
        password = Md5Util.md5(password);
        oldPassword = Md5Util.md5(oldPassword);
        MemberBody memberBody = new MemberBody(memberId, nickName, gender, area, password, oldPassword);
        return editMemberInfoInternal(memberBody);
    }

    /**
     * Edit member info.
     * @param id
     * @param area
     * @param nickName
     * @return
     */
    public Observable<BaseResponse> editMemberInfo(int id, String area, String nickName) {
        // The body is filled through setters, and the parameter order here is id, area, nickName,
        // which differs from the other overloads where nickName comes before area.
        MemberBody memberBody = new MemberBody();
        memberBody.setId(id);
        memberBody.setArea(area);
        memberBody.setNickName(nickName);
        return editMemberInfoInternal(memberBody);
    }

    /**
     * Edit member info.
     *
     * @param memberBody
     * @return
     */
    public Observable<BaseResponse> editMemberInfo(MemberBody memberBody) {
        // Sends a caller-built body as is; nothing is hashed here, so any password fields in it
        // must already be MD5 digests like those the other overloads produce.
        return editMemberInfoInternal(memberBody);
    }

    /**
     * Query member info.
     *
     * @param id
     * @return
     */
    public Observable<MemberInfoResponse> queryMember(int id) {
        // Each request method builds its own body, encrypted string, telemetry record and
        // one-element time holder. The anonymous handlers below capture them, and the array lets
        // those handlers change the start time even though captured locals must be effectively
        // final.
        QueryMemberBody memberBody = new QueryMemberBody(id);
        final String request = generateRequestString(memberBody);
        // Telemetry record for this call: bus type, an endpoint path label and the main URL as the
        // starting ip.
        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, "/api/MMS/terminal/authInfo", mMainUrl);
        // Re-subscribing the returned Observable reuses this holder and the same info object, so
        // after one fallback the record's ip stays the second URL.
        final long[] beginTime = new long[1];
        // onErrorResumeNext sits right after the service call, so only errors of the main request
        // itself reach it; errors thrown later by map go straight to doOnError and are never
        // retried on the second server.
        return mServiceMain
                .queryMember(request)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends BaseResponse>>() {
                    @Override
                    public Observable<? extends BaseResponse> customCall(Throwable throwable) {
                        // With a second service, the main attempt is closed first: its elapsed
                        // time and the handler's getHttpStatus() value go out as one event, then
                        // the clock restarts, ip becomes the second URL and tm the new start, so
                        // the second attempt is reported as its own event.
                        if (mServiceSecond != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            // Example: if the main call began at 10,000 ms and failed at 10,350
                            // ms, rsp is 350; restarting at 10,400 ms gives tm "10", since tm is
                            // whole seconds.
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(mSecondUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            return mServiceSecond.queryMember(request);
                        }
                        // Without a second service the main error is passed on unchanged, so
                        // doOnError records it with the main URL as ip.
                        return Observable.error(throwable);
                    }
                })
                .map(new Func1<BaseResponse, MemberInfoResponse>() {
                    @Override
                    public MemberInfoResponse call(BaseResponse baseResp) {
                        // The envelope's data is decrypted whichever server replied, because map
                        // sits after the fallback step in the chain.
                        String decodeString = DesUtil.decrypt(baseResp.getData());
                        // Return code "0" means the decrypted text is parsed into a
                        // MemberInfoResponse; any other code, including null, gives an empty one.
                        // Example: "0" with a JSON object yields a filled response, while a code
                        // such as "5" yields an empty response whose data holds the decrypted
                        // text.
                        MemberInfoResponse memberInfo = "0".equals(baseResp.getReturnCode()) ?
                                !(mGson instanceof Gson) ? mGson.fromJson(decodeString, MemberInfoResponse.class) : NBSGsonInstrumentation.fromJson(mGson, decodeString, MemberInfoResponse.class) :
                                new MemberInfoResponse();
                        // Code and message are copied onto the result in both cases, so callers
                        // check the typed object's return code instead of the envelope's.
                        memberInfo.setReturnCode(baseResp.getReturnCode());
                        memberInfo.setErrorMessage(baseResp.getErrorMessage());
                        if (!"0".equals(baseResp.getReturnCode())) {
                            memberInfo.setData(decodeString);
                        }
                        return memberInfo;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // doOnSubscribe runs when the Observable is subscribed, before the main
                        // request goes out, so beginTime marks the start of the main attempt; tm
                        // holds it in seconds, e.g. 12,345 ms gives "12".
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Completion means a reply was received and mapped, from either server; it
                        // is recorded as status 200 whatever return code the body carried.
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        // super.call keeps the base handler's own error handling first; the event
                        // then records the time since the last start, which after a fallback is
                        // the start of the second attempt.
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .compose(RxSchedulerHelper.<MemberInfoResponse>io2main());
    }

    /**
     * Query member's package.
     *
     * @param packageType
     * @param id
     * @return
     */
    public Observable<MemberPackageResponse> queryPackage(String packageType, int id) {
        // Same request, fallback and telemetry chain as queryMember, but the decrypted data is a
        // JSON array that is turned into a list.
        QueryPackageBody packageBody = new QueryPackageBody(packageType, id);
        final String request = generateRequestString(packageBody);
        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, "/api/MMS/terminal/package", mMainUrl);
        final long[] beginTime = new long[1];
        return mServiceMain.queryPackage(request)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends BaseResponse>>() {
                    @Override
                    public Observable<? extends BaseResponse> customCall(Throwable throwable) {
                        if (mServiceSecond != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(mSecondUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            return mServiceSecond.queryPackage(request);
                        }
                        return Observable.error(throwable);
                    }
                })
                .map(new Func1<BaseResponse, MemberPackageResponse>() {
                    @Override
                    public MemberPackageResponse call(BaseResponse baseResponse) {
                        String decodeString = DesUtil.decrypt(baseResponse.getData());
                        MemberPackageResponse memberInfo = "0".equals(baseResponse.getReturnCode()) ?
                                new MemberPackageResponse() :
                                new MemberPackageResponse();
                        memberInfo.setReturnCode(baseResponse.getReturnCode());
                        memberInfo.setErrorMessage(baseResponse.getErrorMessage());

                        // Only a "0" code is parsed; any other code stores the decrypted text as
                        // data and leaves the list unset.
                        if ("0".equals(baseResponse.getReturnCode())) {
                            List<MemberPackageInfo> infoList = new ArrayList<>();
                            try {
                                // The decrypted text must be a JSON array; each element is turned
                                // back into a string and handed to Gson as a MemberPackageInfo.
                                // Example: an array of two objects gives a two-item list, and "[]"
                                // gives an empty list.
                                JSONArray jsonArray = !(decodeString instanceof String) ? new JSONArray(decodeString) : NBSJSONArrayInstrumentation.init(decodeString);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String jsonObject = !(object instanceof JSONObject) ? object.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) object);
                                    MemberPackageInfo item = !(mGson instanceof Gson) ? mGson.fromJson(jsonObject, MemberPackageInfo.class) : NBSGsonInstrumentation.fromJson(mGson, jsonObject, MemberPackageInfo.class);
                                    infoList.add(item);
                                }
                            } catch (JSONException e) {
                                // Func1.call cannot throw a checked JSONException, so it is
                                // wrapped in Gson's unchecked JsonParseException; that error skips
                                // the fallback and is reported by doOnError.
                                throw new JsonParseException(e);
                            }
                            memberInfo.setInfoList(infoList);
                        } else {
                            memberInfo.setData(decodeString);
                        }
                        return memberInfo;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .compose(RxSchedulerHelper.<MemberPackageResponse>io2main());
    }

    /**
     * Create order.
     *
     * @param memberId
     * @param packageCode
     * @param payType
     * @param terminalType
     * @param amount
     * @return
     */
    public Observable<CreateOrderResponse> createOrder(
            int memberId,
            String packageCode,
            String payType,
            String terminalType,
            int amount) {
        // Same fallback and telemetry chain against the create-order endpoint; on code "0" the
        // decrypted data is parsed as a single CreateOrderResponse object.
        OrderBody orderBody = new OrderBody(memberId, packageCode, payType, terminalType, amount);
        final String orderString = generateRequestString(orderBody);
        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, "/api/MMS/terminal/createOrder", mMainUrl);
        final long[] beginTime = new long[1];
        return mServiceMain.createOrder(orderString)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends BaseResponse>>() {
                    @Override
                    public Observable<? extends BaseResponse> customCall(Throwable throwable) {
                        if (mServiceSecond != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(mSecondUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            return mServiceSecond.createOrder(orderString);
                        }
                        return Observable.error(throwable);
                    }
                })
                .map(new Func1<BaseResponse, CreateOrderResponse>() {
                    @Override
                    public CreateOrderResponse call(BaseResponse baseResponse) {
                        String decodeString = DesUtil.decrypt(baseResponse.getData());
                        CreateOrderResponse orderResponse = "0".equals(baseResponse.getReturnCode()) ?
                                !(mGson instanceof Gson) ? mGson.fromJson(decodeString, CreateOrderResponse.class) : NBSGsonInstrumentation.fromJson(mGson, decodeString, CreateOrderResponse.class) :
                                new CreateOrderResponse();
                        orderResponse.setReturnCode(baseResponse.getReturnCode());
                        orderResponse.setErrorMessage(baseResponse.getErrorMessage());
                        if (!"0".equals(baseResponse.getReturnCode())) {
                            orderResponse.setData(decodeString);
                        }
                        return orderResponse;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .compose(RxSchedulerHelper.<CreateOrderResponse>io2main());
    }

    /**
     * Check order.
     *
     * @param memberId
     * @param orderCode
     * @param resultStatus
     * @return
     */
    public Observable<BaseResponse> checkOrder(
            int memberId,
            String orderCode,
            String resultStatus) {
        // The third body field is the MD5 of a fixed string, computed on each call; the body is
        // then encrypted like every other request body.
        CheckOrderBody orderBody = new CheckOrderBody(memberId, orderCode, Md5Util.md5("exampleco"), resultStatus);
        final String checkOrderString = generateRequestString(orderBody);
        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, "/api/MMS/terminal/checkOrder/alipay", mMainUrl);
        final long[] beginTime = new long[1];
        // This chain has no map step, so the BaseResponse reaches the caller as the server sent
        // it, with its data not decrypted here.
        return mServiceMain.checkOrder(checkOrderString)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends BaseResponse>>() {
                    @Override
                    public Observable<? extends BaseResponse> customCall(Throwable throwable) {
                        if (mServiceSecond != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(mSecondUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            return mServiceSecond.checkOrder(checkOrderString);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .compose(RxSchedulerHelper.<BaseResponse>io2main());
    }

    /**
     * get order.
     *
     * @param memberId
     * @return
     */
    public Observable<GetOrderResponse> getOrder(int memberId) {
        // Order list query; like queryPackage it expects the decrypted data to be a JSON array,
        // here of QueryOrderItem entries.
        GetOrderBody orderBody = new GetOrderBody(memberId);
        final String checkOrderString = generateRequestString(orderBody);
        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, "/api/MMS/terminal/getOrder", mMainUrl);
        final long[] beginTime = new long[1];

        return mServiceMain.getOrder(checkOrderString)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends BaseResponse>>() {
                    @Override
                    public Observable<? extends BaseResponse> customCall(Throwable throwable) {
                        if (mServiceSecond != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(mSecondUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            return mServiceSecond.getOrder(checkOrderString);
                        }
                        return Observable.error(throwable);
                    }
                })
                .map(new Func1<BaseResponse, GetOrderResponse>() {
                    @Override
                    public GetOrderResponse call(BaseResponse baseResponse) {
                        String decodeString = DesUtil.decrypt(baseResponse.getData());
                        GetOrderResponse orderResponse = "0".equals(baseResponse.getReturnCode()) ?
                                new GetOrderResponse() :
                                new GetOrderResponse();
                        orderResponse.setReturnCode(baseResponse.getReturnCode());
                        orderResponse.setErrorMessage(baseResponse.getErrorMessage());

                        // A non-"0" code leaves the order list unset and puts the decrypted text
                        // in data, so callers check the return code before reading the list.
                        if ("0".equals(baseResponse.getReturnCode())) {
                            List<QueryOrderItem> items = new ArrayList<>();
                            try {
                                JSONArray jsonArray = !(decodeString instanceof String) ? new JSONArray(decodeString) : NBSJSONArrayInstrumentation.init(decodeString);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String jsonObject = !(object instanceof JSONObject) ? object.toString() : NBSJSONObjectInstrumentation.toString((JSONObject) object);
                                    QueryOrderItem item = !(mGson instanceof Gson) ? mGson.fromJson(jsonObject, QueryOrderItem.class) : NBSGsonInstrumentation.fromJson(mGson, jsonObject, QueryOrderItem.class);
                                    items.add(item);
                                }
                            } catch (JSONException e) {
                                // As in queryPackage, a malformed array becomes a
                                // JsonParseException that bypasses the fallback and is reported by
                                // doOnError.
                                throw new JsonParseException(e);
                            }
                            orderResponse.setOrderList(items);
                        } else {
                            orderResponse.setData(decodeString);
                        }
                        return orderResponse;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .compose(RxSchedulerHelper.<GetOrderResponse>io2main());
    }

    /**
     * Get diamond.
     *
     * @param context
     * @param memberId
     * @param cardId
     * @return
     */
    public Observable<DiamondResponse> diamond(Context context, int memberId, String cardId) {
        // The device SN is read here and sent with the member and card ids; the rest follows the
        // single-object pattern of createOrder.
        String sn = SnUtil.getSnNumber(context);
        DiamondBody diamondBody = new DiamondBody(memberId, cardId, sn);
        final String request = generateRequestString(diamondBody);
        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, "/api/MMS/terminal/diamond", mMainUrl);
        final long[] beginTime = new long[1];

        return mServiceMain.diamond(request)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends BaseResponse>>() {
                    @Override
                    public Observable<? extends BaseResponse> customCall(Throwable throwable) {
                        if (mServiceSecond != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(mSecondUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            return mServiceSecond.diamond(request);
                        }
                        return Observable.error(throwable);
                    }
                })
                .map(new Func1<BaseResponse, DiamondResponse>() {
                    @Override
                    public DiamondResponse call(BaseResponse baseResponse) {
                        String decodeString = DesUtil.decrypt(baseResponse.getData());
                        DiamondResponse response = "0".equals(baseResponse.getReturnCode()) ?
                                !(mGson instanceof Gson) ? mGson.fromJson(decodeString, DiamondResponse.class) : NBSGsonInstrumentation.fromJson(mGson, decodeString, DiamondResponse.class) :
                                new DiamondResponse();
                        response.setReturnCode(baseResponse.getReturnCode());
                        response.setErrorMessage(baseResponse.getErrorMessage());
                        if (!"0".equals(baseResponse.getReturnCode())) {
                            response.setData(decodeString);
                        }
                        return response;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .compose(RxSchedulerHelper.<DiamondResponse>io2main());
    }

    /**
     * Get auth token.
     *
     * @param sn
     * @param password
     * @return
     */
    public Observable<AuthResponse> auth(String sn, String password) {
        // sn and password go into AuthBody as given, with no MD5 step, unlike the register, bind
        // and reset methods.
        AuthBody authBody = new AuthBody(sn, password);
        final String request = generateRequestString(authBody);
        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, "/api/MMS/terminal/auth", mMainUrl);
        final long[] beginTime = new long[1];
        return mServiceMain.auth(request)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends BaseResponse>>() {
                    @Override
                    public Observable<? extends BaseResponse> customCall(Throwable throwable) {
                        if (mServiceSecond != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(mSecondUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            return mServiceSecond.auth(request);
                        }
                        return Observable.error(throwable);
                    }
                })
                .map(new Func1<BaseResponse, AuthResponse>() {
                    @Override
                    public AuthResponse call(BaseResponse baseResponse) {
                        String decodeString = DesUtil.decrypt(baseResponse.getData());
                        AuthResponse authResponse = "0".equals(baseResponse.getReturnCode()) ?
                                !(mGson instanceof Gson) ? mGson.fromJson(decodeString, AuthResponse.class) : NBSGsonInstrumentation.fromJson(mGson, decodeString, AuthResponse.class) :
                                new AuthResponse();
                        authResponse.setErrorMessage(baseResponse.getErrorMessage());
                        authResponse.setReturnCode(baseResponse.getReturnCode());
                        // On failure the raw (still encrypted) data is kept
                        if (!"0".equals(baseResponse.getReturnCode())) {
                            authResponse.setData(baseResponse.getData());
                        }
                        return authResponse;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .compose(RxSchedulerHelper.<AuthResponse>io2main());
    }

    /**
     * Shared sender for both reset overloads; it returns the envelope with no decryption step, so
     * the data field reaches the caller as received.
     */
    private Observable<BaseResponse> resetInternal(ResetBody resetBody) {
        final String resetString = generateRequestString(resetBody);
        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, "/api/MMS/terminal/reset", mMainUrl);
        final long[] beginTime = new long[1];
        // The fallback resends the same resetString, so the second server gets the identical
        // encrypted text the main one was sent.
        return mServiceMain
                .reset(resetString)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends BaseResponse>>() {
                    @Override
                    public Observable<? extends BaseResponse> customCall(Throwable throwable) {
                        if (mServiceSecond != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(mSecondUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            return mServiceSecond.reset(resetString);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .compose(RxSchedulerHelper.<BaseResponse>io2main());
    }

    /**
     * Shared sender for both register overloads, built like resetInternal: fallback, telemetry and
     * an unmapped BaseResponse.
     */
    private Observable<BaseResponse> registerInternal(RegisterBody registerBody) {
        final String registerString = generateRequestString(registerBody);
        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, "/api/MMS/terminal/register", mMainUrl);
        final long[] beginTime = new long[1];
        return mServiceMain
                .register(registerString)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends BaseResponse>>() {
                    @Override
                    public Observable<? extends BaseResponse> customCall(Throwable throwable) {
                        if (mServiceSecond != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(mSecondUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            return mServiceSecond.register(registerString);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .compose(RxSchedulerHelper.<BaseResponse>io2main());
    }

    /**
     * Sender for both bind overloads; apart from the service method and endpoint label the chain
     * matches registerInternal.
     */
    private Observable<BaseResponse> bindInternal(BindBody bindBody) {
        final String bindString = generateRequestString(bindBody);
        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, "/api/MMS/terminal/bind", mMainUrl);
        final long[] beginTime = new long[1];
        return mServiceMain
                .bind(bindString)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends BaseResponse>>() {
                    @Override
                    public Observable<? extends BaseResponse> customCall(Throwable throwable) {
                        if (mServiceSecond != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(mSecondUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            return mServiceSecond.bind(bindString);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .compose(RxSchedulerHelper.<BaseResponse>io2main());
    }

    /**
     * Sender for every editMemberInfo overload and for editPwdInfo; the result is the unmapped
     * BaseResponse.
     */
    private Observable<BaseResponse> editMemberInfoInternal(MemberBody memberBody) {
        final String memberString = generateRequestString(memberBody);
        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, "/api/MMS/terminal/authInfo", mMainUrl);
        final long[] beginTime = new long[1];
        return mServiceMain
                .editMember(memberString)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends BaseResponse>>() {
                    @Override
                    public Observable<? extends BaseResponse> customCall(Throwable throwable) {
                        if (mServiceSecond != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(mSecondUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            return mServiceSecond.editMember(memberString);
                        }
                        return Observable.error(throwable);
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .compose(RxSchedulerHelper.<BaseResponse>io2main());
    }

    /**
     * Sender for every login variant; on code "0" the decrypted data becomes a LoginInfoResponse,
     * otherwise an empty one carrying the decrypted text.
     */
    private Observable<LoginInfoResponse> loginInternal(LoginBody loginBody) {
        final String loginString = generateRequestString(loginBody);
        final SepiaBusInfo info = new SepiaBusInfo(SSConstans.BUS_TYPE_EPG, "/api/MMS/terminal/login", mMainUrl);
        final long[] beginTime = new long[1];
        return mServiceMain.login(loginString)
                .onErrorResumeNext(new PrintHttpStatusFunc1<Throwable, Observable<? extends BaseResponse>>() {
                    @Override
                    public Observable<? extends BaseResponse> customCall(Throwable throwable) {
                        if (mServiceSecond != null) {
                            info.setRsp(System.currentTimeMillis() - beginTime[0]);
                            info.setStatus(getHttpStatus());
                            SSDataCollection.onBusEvent(info);
                            beginTime[0] = System.currentTimeMillis();
                            info.setIp(mSecondUrl);
                            info.setTm(String.valueOf(beginTime[0] / 1000));
                            return mServiceSecond.login(loginString);
                        }
                        return Observable.error(throwable);
                    }
                })
                .map(new Func1<BaseResponse, LoginInfoResponse>() {
                    @Override
                    public LoginInfoResponse call(BaseResponse baseResponse) {
                        String decodeString = DesUtil.decrypt(baseResponse.getData());
                        LoginInfoResponse loginInfo = "0".equals(baseResponse.getReturnCode()) ?
                                !(mGson instanceof Gson) ? mGson.fromJson(decodeString, LoginInfoResponse.class) : NBSGsonInstrumentation.fromJson(mGson, decodeString, LoginInfoResponse.class) :
                                new LoginInfoResponse();
                        if (!"0".equals(baseResponse.getReturnCode())) {
                            loginInfo.setData(decodeString);
                        }
                        loginInfo.setReturnCode(baseResponse.getReturnCode());
                        loginInfo.setErrorMessage(baseResponse.getErrorMessage());
                        return loginInfo;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        beginTime[0] = System.currentTimeMillis();
                        info.setTm(String.valueOf(beginTime[0] / 1000));
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(200);
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .doOnError(new PrintErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        info.setRsp(System.currentTimeMillis() - beginTime[0]);
                        info.setStatus(getHttpStatus());
                        SSDataCollection.onBusEvent(info);
                    }
                })
                .compose(RxSchedulerHelper.<LoginInfoResponse>io2main());
    }

    /**
     * activePortal for login.
     *
     * @param activeCode
     * @return
     */
    public Observable<BaseResponse> activePortal(String activeCode) {
        // Sends the activation code as given together with a fixed first argument; unlike the
        // other calls there is no body encryption, no second-server retry and no telemetry.
        return mServiceMain.activePortal("exampleco", activeCode).compose(RxSchedulerHelper.<BaseResponse>io2main());
    }

    /**
     * Activate with a code; the request is DES encrypted with the given key.
     *
     * @param code
     * @param sn
     * @param lang
     * @param key
     * @return null if the request can't be built
     */
    public Observable<ActiveResult> active(final String code, final String sn, String lang, String key) {
        // The request is a small JSON object with sn, code and lang; a JSONException or any
        // exception from the DES step is caught below.
        JSONObject object = new JSONObject();
        try {
            object.put("sn", sn);
            object.put("code", code);
            object.put("lang", lang);
            // The JSON text is encrypted with the caller's key through DES.encryptDESURL, not
            // through generateRequestString.
            final String requestValue = DES.encryptDESURL(!(object instanceof JSONObject) ? object.toString() : NBSJSONObjectInstrumentation.toString(object), key);
            return mServiceMain
                    .active(requestValue)
                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends ActiveResult>>() {
                        @Override
                        public Observable<? extends ActiveResult> call(Throwable throwable) {
                            // This fallback is a plain Func1: it retries on the second service
                            // when present but records no telemetry events.
                            return mServiceSecond != null ?
                                    mServiceSecond.active(requestValue) :
                                    Observable.<ActiveResult>error(throwable);
                        }
                    })
                    .compose(RxSchedulerHelper.<ActiveResult>io2main());
        } catch (JSONException e) {
            // Only failures while building or encrypting the request land here; errors during the
            // call itself arrive later through the Observable.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, so callers must check for null before
        // subscribing.
        return null;
    }

}
