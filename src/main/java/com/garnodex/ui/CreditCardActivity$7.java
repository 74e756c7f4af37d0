/*
 * Handles year spinner changes: a selection at position 0 only calls updateInfoTip for the expiry
 * line, while any other position validates month and year together.
 */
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
    final CreditCardActivity activity;

    CreditCardActivity$7(CreditCardActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long arg3) {
        NBSEventTraceEngine.onItemSelectedEnter(view, position, this);
        // Reads the spinner's own selected position rather than the position argument; the two
        // match for this listener.
        if (this.activity.spinner_year.getSelectedItemPosition() != 0) {
            this.activity.checkMonthYear();
        } else {
            this.activity.updateInfoTip(true, this.activity.month_year_line, this.activity.year_month_tip, "");
        }
        NBSEventTraceEngine.onItemSelectedExit();
    }

    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
