package com.garnodex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 监听年份选择事件
 */
@NBSInstrumented
class CreditCardActivity$7 implements AdapterView.OnItemSelectedListener {
    final CreditCardActivity this$0;

    CreditCardActivity$7(CreditCardActivity this$0) {
        this.this$0 = this$0;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long arg3) {
        NBSEventTraceEngine.onItemSelectedEnter(view, position, this);
        // Position 0 of the year spinner skips validation and only resets the shared month/year
        // tip. Any other position validates both spinners together.
        if (this.this$0.spinner_year.getSelectedItemPosition() != 0) {
            this.this$0.checkMonthYear();
        } else {
            this.this$0.updateInfoTip(true, this.this$0.month_year_line, this.this$0.year_month_tip, "");
        }
        NBSEventTraceEngine.onItemSelectedExit();
    }

    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
