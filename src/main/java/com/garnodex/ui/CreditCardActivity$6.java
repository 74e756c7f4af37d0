/*
 * Clears the card-number tip on focus and validates the number on blur; in both cases the card
 * type is then refreshed from the current number.
 */
package com.garnodex.ui;

import android.view.View;

class CreditCardActivity$6 implements View.OnFocusChangeListener {
    final CreditCardActivity activity;

    CreditCardActivity$6(CreditCardActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.activity.updateInfoTip(true, this.activity.card_no_line, this.activity.card_no_tip, "");
        } else {
            this.activity.checkCardNo();
        }
        this.activity.updateCardTypeAfterCardNumberChanged();
    }
}
