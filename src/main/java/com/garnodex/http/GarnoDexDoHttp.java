/*
 * Builds and sends one asynchronous form POST to the payment gateway, picked by the public reqType
 * field, and reports the parsed XML result through a DoHttpListener. doHttp fills the form from
 * the shared GarnoDex request map (payment-method list, payment or signing), then OkHttp's
 * callback routes the body to processResponseString. The payment-method list is cached in a
 * private app file: a non-empty reply overwrites it, and an empty reply or a network failure reads
 * it back. Every outcome goes through onListener, which posts the listener call to this object's
 * Handler instead of running it on the OkHttp thread.
 */
package com.garnodex.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.garnodex.GarnoDex;
import com.garnodex.OceanConfig;
import com.garnodex.util.CommonUtil;
import com.garnodex.util.EncryptUtil;
import com.garnodex.util.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@NBSInstrumented
public class GarnoDexDoHttp {

    /**
     * Receives one call per request: "0000" with the parsed node list, "1001" when the body is
     * empty or cannot be parsed, or "1002" when a payment or signing request fails at the network
     * level.
     */
    public interface DoHttpListener {
        void onFinish(final GarnoDex.OceanReqType reqType, final Object respInfo, final String errCode);
    }

    private static String TAG = "oceanpayment response:";
    /**
     * Created with the constructing thread's Looper, so that thread must have one, and listener
     * callbacks run on it.
     */
    private Handler handler = new Handler();
    /**
     * Must be set before doHttp; every branch calls compareTo on it, so a null value throws.
     */
    public GarnoDex.OceanReqType reqType;
    /**
     * May be null, in which case onListener silently drops the result.
     */
    private DoHttpListener listener;

    public GarnoDexDoHttp(DoHttpListener callback) {
        listener = callback;
    }

    /**
     * The request map is used after encodingReqInfo runs, and the branches below only prepare the
     * form; the network call is enqueued and this method returns before any reply arrives.
     */
    public void doHttp(final Context context) {
        String requstUrl = "";
        GarnoDex.getInstance().encodingReqInfo();
        okhttp3.FormBody.Builder postBody = null;
        String signValue = "";
        // The signature is SHA-256 over account, terminal, order number and secure code joined in
        // that order; the secure code goes into the hash but is never sent as a form field.
        if (this.reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0) {
            //支付方式请求
            postBody = new okhttp3.FormBody.Builder();
            GarnoDex garnoDex = GarnoDex.getInstance();
            StringBuffer plainString = new StringBuffer();
            plainString.append(garnoDex.getAccount());
            postBody.add("account", CommonUtil.trimToEmpty(garnoDex.getAccount()));
            plainString.append(garnoDex.getTerminal());
            postBody.add("terminal", CommonUtil.trimToEmpty(garnoDex.getTerminal()));
            String orderNumber = garnoDex.getReqInfoValue("order_number");
            plainString.append(orderNumber);
            postBody.add("order_number", orderNumber);
            plainString.append(garnoDex.getSecureCode());

            EncryptUtil encryptUtil = new EncryptUtil();
            signValue = encryptUtil.getSHA256Encrypt(plainString.toString());
            postBody.add("signValue", signValue);

            requstUrl = OceanConfig.KAvailablePaymentMethodURL;

        } else if (this.reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePay) == 0) {
            //支付
            postBody = new okhttp3.FormBody.Builder();
            // Test mode only changes the endpoint; the form contents are built the same way.
            if (!GarnoDex.getInstance().getTestMode()){
                requstUrl = "https://pgs.oceanpayment.com/gateway/directservice/pay";     //正式
            }else{
                requstUrl = "https://pgs.oceanpayment.com/gateway/directservice/test"; //测试
            }

            // The signature is computed from the map first and then stored back into it, so the
            // loop below posts signValue together with every other request entry.
            signValue = CommonUtil.getSignValue(GarnoDex.getInstance().getReqInfo(), GarnoDex.OceanSignType.OceanSignTypeDirect);
            GarnoDex.getInstance().setReqInfoValue("signValue", signValue);
            for (Map.Entry<String,String> entry:GarnoDex.getInstance().getReqInfo().entrySet()){
                postBody.add(entry.getKey(), entry.getValue());
            }

        } else if (this.reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypeSign) == 0) {
            //签约
            postBody = new okhttp3.FormBody.Builder();
            requstUrl = OceanConfig.kSignServiceURL; //签约

            // Same as the payment branch, but signed with the signing type and sent to the signing
            // URL.
            signValue = CommonUtil.getSignValue(GarnoDex.getInstance().getReqInfo(), GarnoDex.OceanSignType.OceanSignTypeSign);
            GarnoDex.getInstance().setReqInfoValue("signValue", signValue);
            for (Map.Entry<String,String> entry:GarnoDex.getInstance().getReqInfo().entrySet()){
                postBody.add(entry.getKey(), entry.getValue());
            }
        }

        Request request;
        // Stays null only when reqType matches none of the three branches; that case builds a GET
        // request to the empty URL.
        if (postBody == null) {
            request = new Request.Builder()
                    .url(requstUrl)
                    .build();
        } else {
            RequestBody requestBody = postBody.build();
            request = new Request.Builder()
                    .url(requstUrl)
                    .post(requestBody)
                    .build();
        }

        OkHttpClient client = NBSOkHttp3Instrumentation.builderInit()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread, so the listener is reached only
        // through the Handler in onListener.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure on the method list falls back to the cached copy; an empty or
                // missing cache then ends as "1001" inside processResponseString.
                if (GarnoDexDoHttp.this.reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0) {
                    String responseString = GarnoDexDoHttp.this.readMethodString(context);
                    processResponseString(responseString);
                } else {
                    GarnoDexDoHttp.this.onListener(GarnoDexDoHttp.this.reqType, null, "1002");
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP status, so the body of an error status is
                // also parsed and, for the method list, cached.
                String responseString = response.body().string();
                if (GarnoDexDoHttp.this.reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0) {
                    if (responseString.isEmpty()) {
                        responseString = GarnoDexDoHttp.this.readMethodString(context);
                    } else {
                        GarnoDexDoHttp.this.writeMethodString(context, responseString);
                    }
                }
                processResponseString(responseString);
            }

            // The XPath depends on reqType: "//method" nodes for the method list and "//response"
            // nodes for payment or signing; any exception while parsing becomes "1001".
            private void processResponseString(String responseString) {
                if (responseString == null || responseString.isEmpty()) {
                    GarnoDexDoHttp.this.onListener(GarnoDexDoHttp.this.reqType, null, "1001");
                    return;
                }

                List<Map<String, Object>> respInfo = null;
                try {
                    if (GarnoDexDoHttp.this.reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePayMethods) == 0) {
                        //支付方式
                        respInfo = XmlUtils.convertNodesFromXml(responseString, "//method");
                        Log.v("【respInfo】", respInfo.toString());
                    } else if (GarnoDexDoHttp.this.reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypePay) == 0 || GarnoDexDoHttp.this.reqType.compareTo(GarnoDex.OceanReqType.OceanReqTypeSign) == 0) {
                        //支付或者签约
                        respInfo = XmlUtils.convertNodesFromXml(responseString, "//response");
                        Log.v("【respInfo】", respInfo.toString());
                    }

                    GarnoDexDoHttp.this.onListener(GarnoDexDoHttp.this.reqType, respInfo, "0000");
                } catch (Exception e) {
                    GarnoDexDoHttp.this.onListener(GarnoDexDoHttp.this.reqType, null, "1001");
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Returns the cached method-list text, or an empty string if the file is missing or any read
     * fails.
     */
    private String readMethodString(Context context) {
        String value = "";
        try (FileInputStream inputStream = context.openFileInput("oceanpaymentmethod.data")) {
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int len;
                if ((len = inputStream.read(buffer)) == -1) {
                    break;
                }
                arrayOutputStream.write(buffer, 0, len);
            }
            value = arrayOutputStream.toString();
        } catch (Exception ignored) {
        }

        return value;
    }

    /**
     * Replaces the whole cache file; write errors are swallowed, so a failed write leaves the old
     * copy.
     */
    private void writeMethodString(Context context, String value) {
        try {
            FileOutputStream outputStream = context.openFileOutput("oceanpaymentmethod.data", Context.MODE_PRIVATE);
            outputStream.write(value.getBytes());
            outputStream.close();
        } catch (Exception ignored) {
        }
    }

    private void onListener(final GarnoDex.OceanReqType reqType, final Object respInfo, final String ErrCode) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(reqType, respInfo, ErrCode);
                }
            });

        }
    }
}
