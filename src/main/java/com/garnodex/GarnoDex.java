/*
 * Keeps payment settings and the current request map in one lazily created instance, checks a
 * request and then opens MethodsActivity. startPayWithParams stores the caller's map and listener
 * and rejects a null or empty map. When the map lacks methods or payment_bankInfo, it runs
 * checkSDKSettingError and then checkDirectPayRequestDict, and reports the first failing result
 * through the listener. checkDirectPayRequestDict first syncs account, terminal and secureCode
 * between the settings and the map, then checks fields in a fixed order with checkField. The map
 * is held by reference, so defaults, synced values and removals written here also show up in the
 * caller's map.
 */
package com.garnodex;

import android.content.Context;
import android.content.Intent;

import com.garnodex.ui.MethodsActivity;
import com.garnodex.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class GarnoDex {
    /**
     * Created on the first getInstance call and then reused, so every setting below carries over
     * from one payment to the next.
     */
    private static GarnoDex instance = null;

    private GarnoDexListener listener;
    private Map<String, String> reqInfo;
    private String account;
    private String terminal;
    private String secureCode;
    private String packageNameForR = null;
    private boolean retryPayWhenFail = false;

    /**
     * Both colors stay at -1 until a setter is called, so readers get -1 for an unset color.
     */
    private int titleBarColor = -1;
    private int payButtonColor = -1;

    /**
     * Starts as true and stays true until setTestMode(false) is called.
     */
    private boolean isTestMode = true;

    private GarnoDex() {
    }

    public boolean isRetryPayWhenFail() {
        return retryPayWhenFail;
    }

    public void setRetryPayWhenFail(boolean retryPayWhenFail) {
        this.retryPayWhenFail = retryPayWhenFail;
    }

    public static GarnoDex getInstance() {
        if (instance == null) {
            instance = new GarnoDex();
        }
        return instance;
    }

    public Map<String, String> getReqInfo() {
        return this.reqInfo;
    }


    /**
     * 对初始化request 信息做 encoding(防注入)
     */
    public void encodingReqInfo() {
        // Rewrites the caller's map in place, so every value must be non-null because trim is
        // called on each. Values are trimmed before escaping, so " a<b> " becomes "a&lt;b&gt;".
        for (Map.Entry<String, String> entry : reqInfo.entrySet()) {
            String value = entry.getValue();
            value = value.trim().replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#039;").replace("\"", "&quot;");
            entry.setValue(value);
        }
    }


    /**
     * 获取应用App Color
     */
    public int getTitleBarColor() {
        return titleBarColor;
    }


    public void setTitleBarColor(int titleBarColor) {
        this.titleBarColor = titleBarColor;
    }


    /**
     * 获取应用PayButtonColor
     */
    public int getPayButtonColor() {
        return payButtonColor;
    }


    public void setPayButtonColor(int payButtonColor) {
        this.payButtonColor = payButtonColor;
    }


    /**
     * 获取用于R资源的包名
     */
    public String getPackageNameForR() {
        return packageNameForR;
    }


    public void setPackageNameForR(String packageNameForR) {
        this.packageNameForR = packageNameForR;
    }

    public GarnoDexListener getListener() {
        return listener;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }


    public String getSecureCode() {
        return secureCode;
    }

    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }


    public boolean getTestMode() {
        return isTestMode;
    }

    public void setTestMode(boolean testMode) {
        isTestMode = testMode;
    }

    /**
     * 获取reqInfo中key对应value值
     */
    public String getReqInfoValue(String key) {
        String value = null;
        // Returns null for three cases: no map yet, key absent, or key mapped to null. Callers
        // cannot tell these apart.
        if (reqInfo != null && true == reqInfo.containsKey(key)) {
            value = reqInfo.get(key);
        }
        return value;
    }

    /**
     * 添加key-value 到reqInfo中
     */
    public boolean setReqInfoValue(String key, String value) {
        // Fails only before any map has been given; a null value is stored, so the key then exists
        // with a null value.
        boolean isSuccess = false;
        if (reqInfo != null) {
            reqInfo.put(key, value);
            isSuccess = true;
        }
        return isSuccess;
    }



    public enum OceanReqType {
        OceanReqTypePayMethods,
        OceanReqTypePay,
        OceanReqTypeSign,
    }

    public enum OceanSignType {
        OceanSignTypeDirect,
        OceanSignTypeWeb,
        OceanSignTypeSign,
    }

    /**
     * Values put under errorCode in the result maps; this class itself sets only
     * OPErrorCodeSDKSettings and OPErrorCodeRequestInvalid.
     */
    public enum OceanErrorCode {
        OPErrorCodeSDKSettings, //Initialization  错误
        OPErrorCodeRequestInvalid, //请求数据出错
        OPErrorCodeResponseInvalid, //响应数据无效
        OPErrorCodeNetworkFailure,//网络问题
        OPErrorCodeUserCancel,//用户取消支付
        OPErrorCodeUnknown, //未知错误
        OPErrorCodeAlipayNotInstalled, //支付宝未安装
        OPErrorCodePayFailure,//支付返回失败
        OPErrorCodePaySuccess,//支付完成
        OPErrorCodeWechatNotInstalled,//微信未安装

    }

    /**
     * In this class onResult is called only on failure, with response null, error true and info
     * holding result false, errorCode and desc.
     */
    public interface GarnoDexListener {
        void onResult(Object response, boolean error, Map<String, Object> info);
    }


    /**
     * 校验请求数据 account
     */
    private Map<String, Object> checkSDKSettingError() {
        // Each missing setting overwrites desc, so only the last missing one is reported. A value
        // in the request counts, since checkDirectPayRequestDict moves it into the settings.
        Map<String, Object> rtn = new HashMap<String, Object>();
        if (account == null && getReqInfoValue("account") == null) {
            rtn.put("result", false);
            rtn.put("errorCode", OceanErrorCode.OPErrorCodeSDKSettings);
            rtn.put("desc", "need account field");
        }

        //校验terminal
        if (terminal == null && getReqInfoValue("terminal") == null) {
            rtn.put("result", false);
            rtn.put("errorCode", OceanErrorCode.OPErrorCodeSDKSettings);
            rtn.put("desc", "need terminal field");
        }

        //校验secureCode
        if (secureCode == null && getReqInfoValue("secureCode") == null) {
            rtn.put("result", false);
            rtn.put("errorCode", OceanErrorCode.OPErrorCodeSDKSettings);
            rtn.put("desc", "need secureCode field");
        }

        // result true is added only when no check wrote anything, so every map returned holds a
        // Boolean under result.
        if (rtn.isEmpty()) {
            rtn.put("result", true);
        }
        return rtn;
    }

    /**
     * 在检测request 时，间接更新 sdkSetting
     */
    private void updateSDKSettingsWithRequest() {
        // A map value wins over the stored setting, and a missing map value is filled from the
        // setting. With account "A" in the map and "B" stored, the setting becomes "A". With no
        // terminal in the map and "T" stored, the map gets terminal "T", or a null value if
        // nothing is stored.
        String account = getReqInfoValue("account");
        if (account != null) {
            setAccount(account);
        } else {
            setReqInfoValue("account", this.account);
        }

        String terminal = getReqInfoValue("terminal");
        if (terminal != null) {
            setTerminal(terminal);
        } else {
            setReqInfoValue("terminal", this.terminal);
        }

        String secureCode = getReqInfoValue("secureCode");
        if (secureCode != null) {
            setSecureCode(secureCode);
            // secureCode is moved out of the map into the settings and never written back. On a
            // later call with the same map, the stored value then satisfies checkSDKSettingError.
            reqInfo.remove("secureCode");
        }
    }

    /**
     * 通用Check 方法，为空时填入默认值
     */
    private boolean checkField(String field, boolean isRequired, String defaultValue) {
        // Blank means null, empty or whitespace only. A non-null default replaces a blank value; a
        // null default leaves it as given, and a blank required field is then invalid.
        boolean valid = true;

        String value = getReqInfoValue(field);
        if (CommonUtil.trimToEmpty(value).length() == 0) {
            if (isRequired) {
                if (defaultValue != null) {
                    setReqInfoValue(field, defaultValue);
                } else {
                    valid = false;
                }
            } else {
                // Optional fields with a null default, such as pages, can never fail this check
                // and are left as given.
                if (defaultValue != null) {
                    setReqInfoValue(field, defaultValue);
                }
            }
        }
        return valid;
    }


    private Map<String, Object> checkDirectPayRequestDict() {
        // The sync must run first, so the account and terminal from the settings are in the map
        // before the other fields are checked.
        this.updateSDKSettingsWithRequest();
        boolean check_result = true;

        Map<String, Object> rtn = new HashMap<String, Object>();
        // The result starts as a failure with OPErrorCodeRequestInvalid, so each early return only
        // adds desc; only the success path flips result and drops errorCode.
        rtn.put("result", false);

        String methods = null;
        rtn.put("errorCode", OceanErrorCode.OPErrorCodeRequestInvalid);

        methods = getReqInfoValue("methods");
        if (methods == null) {
            methods = "";
        }
        // An absent methods entry is stored as an empty string, so after this call the caller's
        // map always has the key.
        setReqInfoValue("methods", methods);

        String createQuickPay = this.getReqInfoValue("createQuickPay");
        // customer_id is checked only when createQuickPay is exactly "1". A 50-character id
        // passes, a 51-character one is rejected, and other values of createQuickPay skip the
        // check.
        if (createQuickPay != null && createQuickPay.equals("1")) {
            String customer_id = this.getReqInfoValue("customer_id");
            if (customer_id == null) {
                rtn.put("desc", "Invalid customer_id field");
                return rtn;
            } else if (customer_id.length() > 50) {
                rtn.put("desc", "Invalid customer_id field ,length should less than 50");
                return rtn;
            }
        }


        //校验 orderNumber
        check_result = this.checkField("order_number", true, null);
        if (!check_result) {
            rtn.put("desc", "Invalid order_number field");
            return rtn;
        }

        //校验 orderCurrency
        check_result = this.checkField("order_currency", true, null);
        if (!check_result) {
            rtn.put("desc", "Invalid order_currency field");
            return rtn;
        }

        // 校验 orderAmount
        check_result = this.checkField("order_amount", true, null);
        if (!check_result) {
            rtn.put("desc", "Invalid order_amount field");
            return rtn;
        }

        // 校验 orderNotes
        check_result = this.checkField("order_notes", false, "");
        if (!check_result) {
            rtn.put("desc", "Invalid order_notes field");
            return rtn;
        }

        // 校验 billing_id
        check_result = this.checkField("billing_id", false, "");
        if (!check_result) {
            rtn.put("desc", "Invalid billing_id field");
            return rtn;
        }

        // 校验 billingFirstName
        check_result = this.checkField("billing_firstName", true, null);
        if (!check_result) {
            rtn.put("desc", "Invalid billing_firstName field");
            return rtn;
        }

        //校验 billingLastName
        check_result = this.checkField("billing_lastName", true, null);
        if (!check_result) {
            rtn.put("desc", "Invalid billing_lastName field");
            return rtn;
        }

        //校验billingEmail
        check_result = this.checkField("billing_email", true, null);
        if (!check_result) {
            rtn.put("desc", "Invalid billing_email field");
            return rtn;
        }

        //校验 billingPhone
        check_result = this.checkField("billing_phone", true, null);
        if (!check_result) {
            rtn.put("desc", "Invalid billing_phone field");
            return rtn;
        }

        //校验 billingCountry
        check_result = this.checkField("billing_country", true, null);
        if (!check_result) {
            rtn.put("desc", "Invalid billing_country field");
            return rtn;
        }

        //校验 billingState
        check_result = this.checkField("billing_state", false, "");
        if (!check_result) {
            rtn.put("desc", "Invalid billing_state field");
            return rtn;
        }

        //校验 billingCity
        check_result = this.checkField("billing_city", true, null);
        if (!check_result) {
            rtn.put("desc", "Invalid billing_city field");
            return rtn;
        }

        //校验 billingStreet
        check_result = this.checkField("billing_address", true, null);
        if (!check_result) {
            rtn.put("desc", "Invalid billing_address field");
            return rtn;
        }

        //校验 billingPostCode
        check_result = this.checkField("billing_zip", true, null);
        if (!check_result) {
            rtn.put("desc", "Invalid billing_zip field");
            return rtn;
        }

        //校验backUrl
        check_result = this.checkField("backUrl", true, null);
        if (!check_result) {
            rtn.put("desc", "Invalid backUrl field");
            return rtn;
        }

        //校验 pages
        check_result = this.checkField("pages", false, null);
        if (!check_result) {
            rtn.put("desc", "Invalid pages field");
            return rtn;
        }

        //accountName
        check_result = this.checkField("accountName", false, "");
        if (!check_result) {
            rtn.put("desc", "Invalid accountName field");
            return rtn;
        }

        //productName
        check_result = this.checkField("productName", false, "");
        if (!check_result) {
            rtn.put("desc", "Invalid productName field");
            return rtn;
        }


        // Reached only when every check passed; errorCode is removed so a success map carries only
        // result true.
        rtn.put("result", true);
        rtn.remove("errorCode");
        return rtn;
    }


    /**
     * 主要方法
     *
     * @param oceaPayReqInfo
     * @param garnoDexListener
     */
    public void startPayWithParams(Context context, Map<String, String> oceaPayReqInfo, GarnoDexListener garnoDexListener) {

        Map<String, Object> rtn = null;
        // Listener and map are stored before any check because the helper methods read them from
        // these fields; each call replaces the previous request.
        this.listener = garnoDexListener;
        this.reqInfo = oceaPayReqInfo;

        if (listener == null) {
            // The assert only fires when assertions are enabled; otherwise execution goes on with
            // a null listener.
            assert (listener != null) : "garnoDexListener can not be null";
        }

        // Fails before any settings check, with OPErrorCodeSDKSettings, when no request data was
        // given at all.
        if (oceaPayReqInfo == null || (oceaPayReqInfo != null && oceaPayReqInfo.size() == 0)) {
            rtn = new HashMap<String, Object>();
            rtn.put("result", false);
            rtn.put("errorCode", OceanErrorCode.OPErrorCodeSDKSettings);
            rtn.put("desc", "oceaPayReqInfo is null or oceaPayReqInfo size() == 0");
            this.listener.onResult(null, true, rtn);
            return;
        }


        String methods = this.getReqInfoValue("methods");
        String payment_bankInfo = this.getReqInfoValue("payment_bankInfo");
        // A map that carries both methods and payment_bankInfo skips every check and goes straight
        // to the activity. If either one is missing, the full settings and field checks run first.
        if (methods == null || payment_bankInfo == null) {
            rtn = this.checkSDKSettingError();
            // Both check methods always put a Boolean under result, so this cast holds.
            if (!(Boolean) rtn.get("result")) {
                this.listener.onResult(null, true, rtn);
                return;
            }

            rtn = this.checkDirectPayRequestDict();
            if (!(Boolean) rtn.get("result")) {
                this.listener.onResult(null, true, rtn);
                return;
            }
        }

        // On success nothing is sent to the listener here; the activity is started from the given
        // context.
        Intent intent = new Intent(context, MethodsActivity.class);
        context.startActivity(intent);
    }

}
