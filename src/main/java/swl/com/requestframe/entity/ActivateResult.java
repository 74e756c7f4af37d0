/*
 * Response holder for activation: a return code, an error message and a data part that is decoded
 * from an encrypted string through getDecryptData.
 */
package swl.com.requestframe.entity;

import android.util.Log;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import swl.com.requestframe.callback.DecryptDataImpl;
import swl.com.requestframe.util.DesUtil;

/**
 * 激活返回Bean
 */
@NBSInstrumented
public class ActivateResult implements DecryptDataImpl {
    private String returnCode;
    private String errorMessage;
    private ActivateResultData data;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ActivateResultData getData() {
        return data;
    }

    public void setData(ActivateResultData data) {
        // Logs every assigned value at error level under the tag "xxx".
        Log.e("xxx", "setData = " + data);
        this.data = data;
    }

    @Override
    public <T> T getDecryptData(T data) {
        // The argument must be the encrypted String; DesUtil.decrypt yields the JSON text parsed
        // below.
        String jsonData = DesUtil.decrypt((String) data);
        Gson gson = new Gson();
        // Parsing goes through the NBS instrumentation wrapper of Gson into a new
        // ActivateResultData, which is returned and not stored in the data field; because the cast
        // to T is unchecked, a caller expecting another type fails at its own assignment.
        if (gson instanceof Gson)
            return (T) NBSGsonInstrumentation.fromJson((Gson) gson, jsonData, ActivateResultData.class);

        else
            return (T) gson.fromJson(jsonData, ActivateResultData.class);
    }

    @Override
    public String toString() {
        return "returnCode='" + returnCode + '\'' +
                "errorMessage='" + errorMessage;
    }
}
