/*
 * Validates the cardholder name on leaving the field and, on entering it, calls updateInfoTip with
 * true and an empty message for the name line and tip.
 */
package com.garnodex.ui;

import android.view.View;

class CreditCardActivity$10 implements View.OnFocusChangeListener {
    final CreditCardActivity activity;

    CreditCardActivity$10(CreditCardActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.activity.updateInfoTip(true, this.activity.card_name_line, this.activity.card_name_tip, "");
            return;
        }
        this.activity.checkCardName();
    }
}
