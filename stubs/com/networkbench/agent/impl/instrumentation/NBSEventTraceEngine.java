// Stand-in for the tracing agent's NBSEventTraceEngine: written from this app's callers; the trace hooks do nothing.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public final class NBSEventTraceEngine {

    private NBSEventTraceEngine() {
    }

    public static void onClickEventEnter(View view, Object listener) {
    }

    public static void onClickEventExit() {
    }

    public static void onItemClickEnter(View view, int position, Object listener) {
    }

    public static void onItemClickExit() {
    }
}
