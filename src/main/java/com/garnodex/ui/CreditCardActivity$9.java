/*
 * Clears the CVV tip on focus and, on blur, checks the CVV against the digits of the entered card
 * number.
 */
package com.garnodex.ui;

import android.view.View;

//监听CVV获取焦点事件
class CreditCardActivity$9 implements View.OnFocusChangeListener {
    final CreditCardActivity activity;

    CreditCardActivity$9(CreditCardActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.activity.updateInfoTip(true, this.activity.cvv_line, this.activity.cvv_tip, "");
            return;
        }
        String card_no_text = this.activity.getCardNoDigits();
        this.activity.checkSecureCVV(card_no_text);
    }
}
