package com.garnodex.ui;

import android.app.ProgressDialog;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnodex.GarnoDex;
import com.garnodex.http.GarnoDexDoHttp;

@NBSInstrumented
class CreditCardActivity$4 implements View.OnClickListener {
    final CreditCardActivity this$0;

    CreditCardActivity$4(CreditCardActivity this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View view) {

        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Nothing is sent when the form fails checkParam.
        if (this.this$0.checkParam()) {
            // The indeterminate dialog cannot be cancelled by the user.
            this.this$0.progressDialog = ProgressDialog.show(this.this$0, this.this$0.getResString("Loading"), this.this$0.getResString("Wait"), true, false);
            GarnoDexDoHttp httpCreate = new GarnoDexDoHttp(this.this$0.doHttpListener);

            String strQuickPay = GarnoDex.getInstance().getReqInfoValue("createQuickPay");

            // Only "createQuickPay" equal to "1" signs a card. A missing value or any other value
            // makes a plain payment.
            if (strQuickPay != null) {
                if (strQuickPay.equals("1")) {
                    httpCreate.reqType = GarnoDex.OceanReqType.OceanReqTypeSign;
                } else {
                    httpCreate.reqType = GarnoDex.OceanReqType.OceanReqTypePay;
                }
            } else {
                httpCreate.reqType = GarnoDex.OceanReqType.OceanReqTypePay;
            }

            // The activity is passed as the Context; doHttp only uses it for the method-list cache
            // file.
            httpCreate.doHttp(this.this$0);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
