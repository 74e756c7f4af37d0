/*
 * Wraps the SMS verification SDK for requesting and checking phone codes. initSMSSDK sets the SDK
 * up with the app key and secret, and the static request and submit methods pass work to the SDK.
 * Results come back through this instance's handler to the one listener set on it.
 * registerEventHandler must run before a request for its result to be seen, and
 * unregisterEventHandler stops that delivery.
 */
package com.fenrelia.koocan.sms;

import android.content.Context;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.fenrelia.koocan.utils.Logger;

public class SmsManage {
    /**
     * 应用内集成短信验证码：获取验证码、提交验证码
     * */
    private static final String TAG = "SmsManage";
    public static final String SMS_SDK_AppKey = "YOUR_SMS_SDK_APP_KEY";
    public static final String SMS_SDK_AppSecret = "YOUR_SMS_SDK_APP_SECRET";

    public static final int SMS_GET_CODE_OK = 2;
    public static final int SMS_SUBMIT_CODE_OK = 3;

    //APP中注册短信SDK
    public static void initSMSSDK(Context context) {
        // 启动短信验证SDK ( appKey, appSecret );
        SMSSDK.initSDK(context, SMS_SDK_AppKey, SMS_SDK_AppSecret);
    }

    //  registerEventHandler 在用验证码之前注册handler
    private EventHandler eh = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            Logger.d(TAG, "afterEvent:" + event + " result:" + result + " data:" + data.toString());
            if (onSmsListener != null) {
                onSmsListener.onResult(event, result, data);
            }
        }
    };

    public void registerEventHandler() {
        // 注册事件处理handler以获取结果
        SMSSDK.registerEventHandler(eh);
    }

    public void unregisterEventHandler() {
        SMSSDK.unregisterEventHandler(eh);
    }

    /*在验证码页面用一下方法来获取验证码：(phone:手机号)*/
    public static void getVerificationCode(String code, String phone) {
        SMSSDK.getVerificationCode(code, phone);
    }

    /*在验证码页面用一下方法来提交验证码：
*
* code:国家码
* phone:手机号
* postCode:验证码
* */
    public static void submitVerificationCode(String code, String phone, String postCode) {
        SMSSDK.submitVerificationCode(code, phone, postCode);
    }


    //get code submit listener
    private OnSmsListener onSmsListener = null;

    public void setOnSmsListener(OnSmsListener onSmsListener) {
        this.onSmsListener = onSmsListener;
    }

    public interface OnSmsListener {
        void onResult(int event, int result, Object data);
    }
}
