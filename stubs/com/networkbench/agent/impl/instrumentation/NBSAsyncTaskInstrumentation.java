// Stand-in for the tracing agent's NBSAsyncTaskInstrumentation: written from this app's callers; hands on to AsyncTask.execute.
package com.networkbench.agent.impl.instrumentation;

import android.os.AsyncTask;

public final class NBSAsyncTaskInstrumentation {

    private NBSAsyncTaskInstrumentation() {
    }

    @SuppressWarnings("unchecked")
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.execute(params);
    }
}
