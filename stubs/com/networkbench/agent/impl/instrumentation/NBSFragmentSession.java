// Stand-in for the tracing agent's NBSFragmentSession: written from this app's callers; the session hooks do nothing.
package com.networkbench.agent.impl.instrumentation;

public final class NBSFragmentSession {

    private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

    private NBSFragmentSession() {
    }

    public static NBSFragmentSession getInstance() {
        return INSTANCE;
    }

    public void fragmentSessionStarted(String fragmentName) {
    }

    public void fragmentSessionStopped(String fragmentName, boolean visible) {
    }
}
