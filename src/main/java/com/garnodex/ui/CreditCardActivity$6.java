package com.garnodex.ui;

import android.view.View;

class CreditCardActivity$6 implements View.OnFocusChangeListener {
    final CreditCardActivity this$0;

    CreditCardActivity$6(CreditCardActivity this$0) {
        this.this$0 = this$0;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focus resets the tip; blur validates the number.
            this.this$0.updateInfoTip(true, this.this$0.card_no_line, this.this$0.card_no_tip, "");
        } else {
            this.this$0.checkCardNo();
        }
        // Runs on both gain and loss of focus, so the card type follows the digits either way.
        this.this$0.updateCardTypeAfterCardNumberChanged();
    }
}
