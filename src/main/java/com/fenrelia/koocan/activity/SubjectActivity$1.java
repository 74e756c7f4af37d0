package com.fenrelia.koocan.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SubjectActivity$1 implements View.OnClickListener {

    final SubjectActivity activity;

    SubjectActivity$1(SubjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        activity.saveOrNot();
        NBSEventTraceEngine.onClickEventExit();
    }
}
