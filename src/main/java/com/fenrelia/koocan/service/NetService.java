/*
 * Watches connectivity broadcasts, decides whether the network is really usable, and publishes the
 * result as a sticky "com.android.my.action_net_status_change" broadcast carrying net_type. On
 * create, it binds KbPlayerMessageService and starts its UDP listener on UDP_PORT. A connectivity
 * change calls checkNet. When the state is "unReach", checkNet goes straight to sendLocalMsg;
 * otherwise it starts a DNS lookup thread whose result returns as handler message 2, tagged with
 * the check number. sendLocalMsg posts message 0, which broadcasts mType and may start
 * UserRegisterHelper auth. Auth success posts message 1, which broadcasts "3A_OK". The fields
 * mType, mCheck and handler are shared by these steps, and the handler clears its pending messages
 * and is nulled in onDestroy.
 */
package com.fenrelia.koocan.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.kb.helper.UserRegisterHelper;
import com.kb.udppush.KbPlayerMessageService;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.app.CrashApplication;
import com.fenrelia.koocan.utils.AppUtil;
import com.fenrelia.koocan.utils.CheckNetUtil;
import com.fenrelia.koocan.utils.Logger;

import java.net.InetAddress;
import java.util.HashMap;

import swl.lib.common.SwlDeviceInfo;

@NBSInstrumented
public class NetService extends Service implements UserRegisterHelper.RegisterListener {

    private static final String TAG = "NetService";

    /**
     * Holds the latest type from CheckNetUtil. It becomes "unReach" when the DNS check fails, and
     * message 0 broadcasts it.
     */
    private String mType = "";
    /**
     * 网络检查的序号，只在主线程读写：只处理最近一次检查的结果
     */
    private int mCheck;
    /**
     * How long, in ms, an "unReach" broadcast is held back. A recovery within 7 s removes it
     * before it is sent.
     */
    private static final long DELAY_TIME = 7000;
    /**
     * 中间件消息的UDP端口（与KbPlayerMessageService默认端口一致）
     */
    private static final int UDP_PORT = 10200;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        // The receiver registered here drives every check, and the UDP bind runs alongside it.
        this.regConnectivityManager();
        bindService(new Intent(this, KbPlayerMessageService.class), mUdpConnection, BIND_AUTO_CREATE);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Pending broadcasts are dropped before teardown. Nulling handler makes late DNS threads,
        // sendLocalMsg and onComplete skip posting.
        handler.removeMessages(0);
        handler.removeMessages(1);
        unregisterReceiver(mBroadcastReceiver);
        unbindService(mUdpConnection);
        handler = null;
        super.onDestroy();
    }

    private void regConnectivityManager() {
        IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered with no scheduler handler, so onReceive runs on the main thread, the same
        // thread as handleMessage.
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "onReceive");
            checkNet();
        }
    };

    /**
     * 中间件消息服务：绑定后开启UDP监听，消息以广播转给播放器
     */
    private ServiceConnection mUdpConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((KbPlayerMessageService.MyBinder) service).getService().startUdpListener(UDP_PORT);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * 判断网络状态
     */
    private void checkNet() {
        mType = CheckNetUtil.checkNetStates(this);
        // Raising the number makes the result of any earlier lookup still in flight stale.
        mCheck++;
        Logger.e(TAG, "_checkInternetState=>" + mType);
        if ("unReach".endsWith(mType)) {
            sendLocalMsg();
        } else {
            checkInternetAccess();
        }
    }

    /**
     * 判断网络是否真的可用
     */
    private void checkInternetAccess() {
        Logger.i(TAG, "checkInternetAccess::www.baidu.com");
        // Captured so the thread's result can be matched against mCheck later.
        final int check = mCheck;
        new Thread(new Runnable() {
            @Override
            public void run() {
                InetAddress mAddress = null;
                try {
                    // Only DNS resolution is tested, not a connection. Any exception leaves
                    // mAddress null, which counts as unreachable.
                    mAddress = InetAddress.getByName("www.baidu.com");
                } catch (Exception mE) {
                    Logger.e(TAG, "checkInternetAccess::www.baidu.com=>" + mE.getMessage());
                    mE.printStackTrace();
                }
                if (mAddress != null) {
                    Logger.i(TAG, "checkInternetAccess::www.baidu.com=>" + mAddress.getHostAddress());
                } else {
                    Logger.i(TAG, "checkInternetAccess::www.baidu.com=>unknown");
                }
                // 结果交给主线程处理（服务销毁后 handler 为空）
                Handler mHandler = handler;
                if (mHandler != null) {
                    // arg1 carries the check number and arg2 is 1 if the name resolved. Example:
                    // two changes give checks 1 and 2; if the result for check 1 arrives while
                    // mCheck is 2, it is ignored.
                    mHandler.obtainMessage(2, check, mAddress != null ? 1 : 0).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * 发送网络状态广播
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent mIntent = new Intent("com.android.my.action_net_status_change");
            if (msg.what == 0) {
                mIntent.putExtra("net_type", mType);
                // Removing the old sticky broadcast before sending means later receivers see only
                // the latest status.
                removeStickyBroadcast(mIntent);
                sendStickyBroadcast(mIntent);
                //AAA鉴权
                if (!CrashApplication.isRegisterSuccess && !"unReach".equals(mType))
                    startUserAuth();
            } else if (1 == msg.what) {
                // Sent only from onComplete after a successful registration.
                mIntent.putExtra("net_type", "3A_OK");
                removeStickyBroadcast(mIntent);
                sendStickyBroadcast(mIntent);
            } else if (2 == msg.what && msg.arg1 == mCheck) {
                //最近一次检查的网络可达结果
                if (msg.arg2 == 0) {
                    // A failed lookup downgrades the type, so sendLocalMsg delays the broadcast by
                    // DELAY_TIME.
                    mType = "unReach";
                }
                sendLocalMsg();
            }
        }
    };

    /**
     * 开启AAA线程
     */
    private void startUserAuth() {
        // The helper gets the device serial, package name, shared preferences and AAA address
        // list, and reports back through this service's listener methods.
        UserRegisterHelper mHelper = new UserRegisterHelper(SwlDeviceInfo.getStbSn(),
                AppUtil.getmPackageName(this), AppInfoHelper.getSharedPre(), AppInfoHelper.getGroupAAAipList());
        mHelper.setRegisterListener(this);
        Void[] params = new Void[0];
        // When the helper is an AsyncTask, the launch goes through NBSAsyncTaskInstrumentation;
        // otherwise the helper's own execute is called.
        if (!(mHelper instanceof AsyncTask)) {
            mHelper.execute(params);
        } else {
            NBSAsyncTaskInstrumentation.execute(mHelper, params);
        }
    }

    private void sendLocalMsg() {
        Logger.i(TAG, "sendLocalMsg::isConnected=" + mType);
        if (handler != null) {
            // Any pending message 0 is cleared first, so only one status broadcast waits. Example:
            // "unReach" is queued at 0 s for 7 s, the network returns at 3 s, and the queued one
            // is removed while the new one goes out at once.
            handler.removeMessages(0);
            if ("unReach".equals(mType)) {
                handler.sendEmptyMessageDelayed(0, DELAY_TIME);
            } else {
                Logger.i(TAG, "发送有网络广播");
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void setRegisterState(boolean isPass) {
    }

    @Override
    public void onComplete(boolean isPass, int errorCode) {
        // Stored app-wide. Message 0 reads this flag to skip further auth once registration has
        // passed.
        CrashApplication.isRegisterSuccess = isPass;
        if (isPass) {
            if (handler != null) {
                // Clears any pending success message so "3A_OK" is queued once.
                handler.removeMessages(1);
                Logger.i(TAG, "发送注册成功消息");
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void initApplicationParams(HashMap<String, String> map) {
        // The parameters the helper returns are handed to AppInfoHelper for the rest of the app.
        AppInfoHelper.initParameters(map);
    }
}
