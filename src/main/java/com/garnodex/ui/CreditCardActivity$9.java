package com.garnodex.ui;

import android.view.View;

//监听CVV获取焦点事件
class CreditCardActivity$9 implements View.OnFocusChangeListener {
    final CreditCardActivity this$0;

    CreditCardActivity$9(CreditCardActivity this$0) {
        this.this$0 = this$0;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focus resets the tip; on blur the CVV is checked against the card number digits as
            // they stand now.
            this.this$0.updateInfoTip(true, this.this$0.cvv_line, this.this$0.cvv_tip, "");
            return;
        }
        String card_no_text = this.this$0.getCardNoDigits();
        this.this$0.checkSecureCVV(card_no_text);
    }
}
