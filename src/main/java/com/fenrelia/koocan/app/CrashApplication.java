/*
 * Runs once per process: it keeps the application context in a static field, then sets up the
 * request queue, app info and screen scaling before starting NetService.
 */
package com.fenrelia.koocan.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fenrelia.koocan.service.NetService;
import com.zhy.autolayout.config.AutoLayoutConifg;

/**
 * 应用入口：初始化请求队列、鉴权参数存储、屏幕适配，并启动网络监听服务
 */
public class CrashApplication extends Application {

    public static Context mContext;
    /**
     * AAA鉴权是否成功，由NetService写入
     */
    public static boolean isRegisterSuccess = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that every later step, and any class reading the static field, sees a
        // context.
        mContext = getApplicationContext();
        MyVolley.init(mContext);
        new AppInfoHelper(mContext);
        AutoLayoutConifg.getInstance().init(mContext);
        startService(new Intent(mContext, NetService.class));
    }
}
