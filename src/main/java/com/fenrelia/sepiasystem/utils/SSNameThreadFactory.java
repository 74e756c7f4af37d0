/*
 * ThreadFactory that gives every thread it creates the one name passed to its constructor. The
 * anonymous run override only calls super.run, which runs r.
 */
package com.fenrelia.sepiasystem.utils;

import java.util.concurrent.ThreadFactory;

/**
 * 为线程起名称的工厂类
 */
public class SSNameThreadFactory implements ThreadFactory {

    private final String mName;

    public SSNameThreadFactory(String name) {
        mName = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // There is no counter, so all threads from one factory share the same name. Daemon status
        // and priority come from the calling thread, as with any Thread constructor.
        return new Thread(r, mName) {
            @Override public void run() {
                super.run();
            }
        };
    }

}
