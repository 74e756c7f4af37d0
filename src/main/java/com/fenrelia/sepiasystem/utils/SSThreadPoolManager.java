package com.fenrelia.sepiasystem.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SSThreadPoolManager {
    //创建一个线程池对象
    private  static ExecutorService postEventPool = null;

    /**
     * The single-thread pool is created lazily and runs tasks one at a time in the order they are
     * submitted.
     */
    public static synchronized void startExecute(Thread thread){
        if(postEventPool == null) {
            postEventPool = Executors.newSingleThreadExecutor(new SSNameThreadFactory("ui-post-eventInfo"));
        }
        postEventPool.execute(thread);
    }

    public static synchronized void startExecute(Runnable thread){
        if (postEventPool == null){
            postEventPool = Executors.newSingleThreadExecutor(new SSNameThreadFactory("ui-post-eventInfo"));
        }
        postEventPool.execute(thread);
    }

    /**
     * Does nothing if no pool exists yet. Queued tasks are dropped, and the next startExecute
     * creates a fresh pool. All three methods lock the class, so a task never meets a pool that is
     * missing or shut down, and only one pool is ever made at a time.
     */
    public static synchronized void shutdownThreadPool(){
        if (postEventPool != null) {
            postEventPool.shutdownNow();
            postEventPool = null;
        }
    }
}
