// Stand-in for the tracing agent's NBSTraceEngine: written from this app's callers; the trace hook does nothing.
package com.networkbench.agent.impl.instrumentation;

public final class NBSTraceEngine {

    private NBSTraceEngine() {
    }

    public static void startTracing(String name) {
    }
}
