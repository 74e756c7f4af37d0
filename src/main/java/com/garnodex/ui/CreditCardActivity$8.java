/*
 * Mirrors the year listener for the month spinner: position 0 only calls updateInfoTip, any other
 * position runs the combined expiry check.
 */
package com.garnodex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 监听月份选择事件
 */
@NBSInstrumented
class CreditCardActivity$8 implements AdapterView.OnItemSelectedListener {
    final CreditCardActivity activity;

    CreditCardActivity$8(CreditCardActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long arg3) {
        NBSEventTraceEngine.onItemSelectedEnter(view, position, this);
        if (this.activity.spinner_month.getSelectedItemPosition() != 0) {
            this.activity.checkMonthYear();
            // The early return needs its own exit call so that every path closes the tracing
            // bracket.
            NBSEventTraceEngine.onItemSelectedExit();
            return;
        }
        this.activity.updateInfoTip(true, this.activity.month_year_line, this.activity.year_month_tip, "");
        NBSEventTraceEngine.onItemSelectedExit();
    }

    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
