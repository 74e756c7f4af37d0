/*
 * Handles the submit click: after checkParam passes, shows a blocking progress dialog and sends a
 * signing request when createQuickPay is "1", otherwise a payment request.
 */
package com.garnodex.ui;

import android.app.ProgressDialog;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnodex.GarnoDex;
import com.garnodex.http.GarnoDexDoHttp;

@NBSInstrumented
class CreditCardActivity$4 implements View.OnClickListener {
    final CreditCardActivity activity;

    CreditCardActivity$4(CreditCardActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {

        // The tracing enter and exit calls bracket the whole handler, including the path where
        // checkParam fails.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        if (this.activity.checkParam()) {
            // The dialog cannot be cancelled, so it stays until the activity's doHttpListener
            // dismisses it.
            this.activity.progressDialog = ProgressDialog.show(this.activity, this.activity.getResString("Loading"), this.activity.getResString("Wait"), true, false);
            GarnoDexDoHttp httpCreate = new GarnoDexDoHttp(this.activity.doHttpListener);

            String strQuickPay = GarnoDex.getInstance().getReqInfoValue("createQuickPay");

            // A missing createQuickPay value and any value other than "1" both lead to a plain
            // payment.
            if (strQuickPay != null) {
                if (strQuickPay.equals("1")) {
                    httpCreate.reqType = GarnoDex.OceanReqType.OceanReqTypeSign;
                } else {
                    httpCreate.reqType = GarnoDex.OceanReqType.OceanReqTypePay;
                }
            } else {
                httpCreate.reqType = GarnoDex.OceanReqType.OceanReqTypePay;
            }

            httpCreate.doHttp(this.activity);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
