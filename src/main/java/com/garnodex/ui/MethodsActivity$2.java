/*
 * Handles a tap in the payment-method list by storing the chosen title as the "methods" request
 * value and handing it to doAction.
 */
package com.garnodex.ui;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnodex.GarnoDex;

import java.util.Map;

/**
 * 监听支付列表点击事件
 */
@NBSInstrumented
class MethodsActivity$2 implements AdapterView.OnItemClickListener {
    final MethodsActivity activity;

    MethodsActivity$2(MethodsActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // Assumes each row in mData is a map whose "itemTitle" entry is a String.
        String payMethod = (String) ((Map) this.activity.mData.get(position)).get("itemTitle");
        GarnoDex.getInstance().setReqInfoValue("methods", payMethod);
        // Only a title equal to "Credit Card", ignoring case, passes the row's supportCardTypes;
        // every other method passes an empty string.
        this.activity.doAction(payMethod, payMethod.equalsIgnoreCase("Credit Card") ? (String) ((Map) this.activity.mData.get(position)).get("supportCardTypes") : "");
        NBSEventTraceEngine.onItemClickExit();
    }
}
