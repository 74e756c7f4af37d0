/*
 * Starts the card-scanning activity by class name inside this app; the result returns to the
 * activity's onActivityResult under MY_SCAN_REQUEST_CODE.
 */
package com.garnodex.ui;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CreditCardActivity$5 implements View.OnClickListener {
    final CreditCardActivity activity;

    CreditCardActivity$5(CreditCardActivity activity) {
        this.activity = activity;
    }
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);

        Intent scanIntent = new Intent();
        scanIntent.setClassName(this.activity.getApplication(), "io.card.oceanPayment.CardIOActivity");
        // Extras are keyed, so the later requireExpiry put replaces this true with false in the
        // intent that is sent.
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.requireCVV", false);
        scanIntent.putExtra("io.card.payment.requirePostalCode", false);
        scanIntent.putExtra("io.card.payment.languageOrLocale", "en_US");
        scanIntent.putExtra("io.card.payment.suppressManual", false);
            scanIntent.putExtra("io.card.payment.useCardIOLogo",true);
        scanIntent.putExtra("io.card.payment.hideLogo", true);
        scanIntent.putExtra("io.card.payment.requireExpiry", false);
        this.activity.startActivityForResult(scanIntent, this.activity.MY_SCAN_REQUEST_CODE);
        NBSEventTraceEngine.onClickEventExit();
    }
}
