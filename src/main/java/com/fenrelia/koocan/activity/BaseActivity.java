/*
 * Base activity that keeps a context reference, reports analytics on resume and pause, and plays
 * the next-screen transition on request. While the activity is in the foreground, a broadcast
 * receiver registered in onResume and unregistered in onPause turns live-alarm reminder broadcasts
 * into a single reminder dialog. checkNotice runs a reactive chain that builds a notice URL,
 * fetches and parses it, and shows a dialog only for an active notice. A static helper clears
 * input-method-manager fields that still point at views of a given context.
 */
package com.fenrelia.koocan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.utils.AppUtil;
import com.fenrelia.koocan.utils.DateTimeUtils;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.view.LiveOrderDialog;
import com.fenrelia.utils.RxSchedulerHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Locale;

import org.model.notice.NoteInfo;
import org.model.utils.HttpUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

@NBSInstrumented
public abstract class BaseActivity extends AppCompatActivity implements android.view.View.OnClickListener {
    /**
     * Set to this in onCreate; onResume and onPause use it to register and unregister the
     * receiver, so subclasses must call super.onCreate first.
     */
    protected Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * Applies the next-screen enter and exit animations; call it right after startActivity or
     * finish for it to take effect.
     */
    protected void executeTransition() {
        overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
    }

    /**
     * Only reports click enter and exit to the trace engine; subclasses override it and wrap their
     * own handling in the same pair.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Registered on every resume and removed on every pause, so reminder dialogs appear only
        // over the visible activity.
        registerLiveOrderBroadCast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Relies on the registration made in onResume; the two calls must stay paired.
        context.unregisterReceiver(mReceiver);
    }

    public String getProgramRequestUrl(String programCode) {
        String address = AppInfoHelper.getmEpgServer();
        String pCode = AppInfoHelper.getmProductCode();
        return String.format(Locale.US, "http://%s/api/epg/product/%s/category/%s/program", address, pCode, programCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads three private fields of the input method manager by reflection and sets each to null
     * when it holds a View whose context is destContext. A null or non-View value moves on to the
     * next field, a View from another context stops the scan, and any reflection failure is
     * printed and the next field is tried.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];

            try {
                f = imm.getClass().getDeclaredField(param);
                // The fields are private, so access must be enabled before get and set.
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) {
                        f.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Rebuilt on every registration in registerLiveOrderBroadCast.
     */
    private IntentFilter mIntentFilter;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Holds the one reminder dialog this activity shows; it is replaced on each new broadcast.
        LiveOrderDialog liveOrderDialog;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("live_alarm_reminder".equals(action)) {
                String startTime = intent.getStringExtra("live_alarm_start_time");
                String advanceName = intent.getStringExtra("live_alarm_advance_name");
                // The program code is read from the extra named live_alarm_program_time.
                String programCode = intent.getStringExtra("live_alarm_program_time");
                String channelName = intent.getStringExtra("live_alarm_channel_name");
                Logger.d("order", "startTime:" + startTime + "  channelName: " + channelName);
                // Any earlier dialog is dismissed and dropped first, so only the latest reminder
                // stays on screen.
                if (liveOrderDialog != null) {
                    if (liveOrderDialog.isShowing()) {
                        liveOrderDialog.dismiss();
                    }
                    liveOrderDialog = null;
                }
                // In zone GMT+08:00 the start time is shown as received; in any other zone it is
                // converted to the system zone for display, while the dialog still receives the
                // raw startTime.
                if ("GMT+08:00".equals(DateTimeUtils.getSystemZoneTime())) {
                    liveOrderDialog = new LiveOrderDialog(context, String.format(getResources().getString(R.string.live_order_alarm_content), channelName, startTime, advanceName), programCode, startTime);
                } else {
                    liveOrderDialog = new LiveOrderDialog(context, String.format(getResources().getString(R.string.live_order_alarm_content), channelName, DateTimeUtils.getTimeZoneTime(startTime, DateTimeUtils.getSystemZoneTime()), advanceName), programCode, startTime);
                }
                liveOrderDialog.show();
            }
        }
    };

    private void registerLiveOrderBroadCast() {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("live_alarm_reminder");
        context.registerReceiver(mReceiver, mIntentFilter);
    }

    /**
     * 检查公告
     */
    public void checkNotice() {
        // A default language of zh selects the URL without a language parameter; any other
        // language appends language=en.
        String address;
        if (Locale.getDefault().getLanguage().equals("zh")) {
            address = "http://%s/notice/api/get_notice?pkg=%s&v=%s";
        } else {
            address = "http://%s/notice/api/get_notice?pkg=%s&v=%s&language=en";
        }
        // Errors from formatting, fetching or parsing skip the dialog and go to the error action;
        // the io2main transformer from RxSchedulerHelper is applied just before subscribing.
        Observable.just(address)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // Fills the three placeholders in order: notice host, package name, app
                        // version code.
                        return String.format(Locale.US, s, "notice.example:8000",
                                getPackageName(), AppUtil.getAppVersionCode(BaseActivity.this));
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String url) {
                        Logger.d("notice", "notice request url");
                        return HttpUtils.doGet(url);
                    }
                })
                .map(new Func1<String, NoteInfo>() {
                    @Override
                    public NoteInfo call(String s) {
                        Gson gson = new Gson();
                        return NBSGsonInstrumentation.fromJson(gson, s, NoteInfo.class);
                    }
                })
                .filter(new Func1<NoteInfo, Boolean>() {
                    @Override
                    public Boolean call(NoteInfo noteInfo) {
                        // Only status "1" passes; any other value, or a null status, completes
                        // without a dialog or an error.
                        return "1".equals(noteInfo.getStatus());
                    }
                })
                .compose(RxSchedulerHelper.<NoteInfo>io2main())
                .subscribe(new Action1<NoteInfo>() {
                    @Override
                    public void call(NoteInfo noteInfo) {
                        // The positive button has a null listener, so pressing it only dismisses
                        // the dialog.
                        new AlertDialog.Builder(BaseActivity.this)
                                .setMessage(noteInfo.getInfo())
                                .setTitle(R.string.notice)
                                .setPositiveButton(R.string.sure, null)
                                .show();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only printed; the user sees nothing.
                        throwable.printStackTrace();
                    }
                });
    }
}
