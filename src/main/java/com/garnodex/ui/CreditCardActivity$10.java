package com.garnodex.ui;

import android.view.View;

class CreditCardActivity$10 implements View.OnFocusChangeListener {
    final CreditCardActivity this$0;

    CreditCardActivity$10(CreditCardActivity this$0) {
        this.this$0 = this$0;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // On focus the tip is reset; on leaving the field, the name is validated.
            this.this$0.updateInfoTip(true, this.this$0.card_name_line, this.this$0.card_name_tip, "");
            return;
        }
        this.this$0.checkCardName();
    }
}
