/*
 * Base Rx subscriber that turns request failures into a (status, message) pair for showErrorHint
 * and leaves success handling to subclasses through onNext. onError prints the stack trace, then
 * tests the error type in order, and the first match picks the pair.
 */
package swl.com.requestframe.callback;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

import swl.com.requestframe.entity.ResultException;

/**
 * @Desc: 统一结果回调基类
 */

public abstract class OkHttpResultCallBack<T> extends Subscriber<T> {
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;

    /**
     * Status strings passed to showErrorHint for unclassified errors and for JSON or parse
     * failures.
     */
    public static final String UNKNOWN = "1000";
    public static final String PARSE_ERROR = "1001";

    @Override
    public void onStart() {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof ResultException) {
            ResultException error = (ResultException) e;
            // Keeps the server's own return code but shows the fixed busy-system message rather
            // than any server text.
            showErrorHint(error.getReturnCode(), "-当前系统繁忙，请稍候再试！");
        } else if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            // Both branches send "-1" with the network-error message, so for example a 401 and a
            // 500 reach showErrorHint identically.
            switch (code) {
                case UNAUTHORIZED:
                    showErrorHint("-1", "-网络异常！");

                    break;
                default:
                    showErrorHint("-1", "-网络异常！");
                    break;
            }
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            showErrorHint(PARSE_ERROR, "-解析错误！");
        } else if (e instanceof ConnectException) {
            // Connection failures share the "-1" network status with HTTP errors.
            showErrorHint("-1", "-网络异常！");
        } else {
            showErrorHint(UNKNOWN, "-未知错误！");
        }
    }

    @Override
    public void onNext(T t) {
    }

    /**
     * 网络处理后的错误回调
     *
     * @param defaultMessage 错误对应信息
     */
    public abstract void showErrorHint(String status, String defaultMessage);
}
