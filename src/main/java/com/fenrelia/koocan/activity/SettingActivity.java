/*
 * Shows the settings page: a switch for the mobile network playback reminder, the app version, and
 * a row that runs an update check. checkUpdate builds the check URL from the EPG server and the
 * package name. It reports progress with a loading spinner, then shows a download dialog or a
 * toast.
 */
package com.fenrelia.koocan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrelia.autoupdate.CheckUpdate;
import com.fenrelia.bean.NoUpdateException;
import com.fenrelia.bean.UpdateBean;
import com.fenrelia.callBack.SimpleCallback;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;
import com.fenrelia.koocan.utils.Util;
import com.fenrelia.koocan.view.OptionDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 设置：移动网络播放提醒开关、当前版本与检查更新
 */
@NBSInstrumented
public class SettingActivity extends BaseActivity {

    private static final String TAG = "SettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.setting_update_rl).setOnClickListener(this);
        ((TextView) findViewById(R.id.setting_version_tv))
                .setText(getString(R.string.setting_version, AppInfoHelper.getVersionName(this)));

        // 移动网络播放提醒，各播放器读取同一个偏好
        CompoundButton netRemind = (CompoundButton) findViewById(R.id.setting_net_remind_switch);
        // Reads as on when the key was never written. Each toggle writes the new value at once, so
        // there is no separate save step.
        netRemind.setChecked((boolean) SharedPreferencesUtil.get(this, "net_remind_switch", true));
        netRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.put(context, "net_remind_switch", isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_update_rl:
                checkUpdate();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 检查更新：更新文档在EPG服务器（地址来自鉴权结果）的 /update/check
     */
    private void checkUpdate() {
        String url = "http://" + AppInfoHelper.getmEpgServer() + "/update/check?pkg=" + getPackageName();
        new CheckUpdate().checkUpdate(this, url, new SimpleCallback<UpdateBean>() {
            @Override
            public void onReady() {
                Util.showLoading(context);
            }

            @Override
            public void onOver(UpdateBean bean) {
                // The spinner closes before the finishing check, so it is dismissed even when no
                // dialog follows. No dialog is built once the page is closing.
                Util.closeLoading();
                if (isFinishing()) {
                    return;
                }
                OptionDialog dialog = new OptionDialog(context);
                dialog.setDownloadUrl(bean.getUrl());
                dialog.show();
            }

            @Override
            public void onError(Throwable e) {
                Util.closeLoading();
                Logger.d(TAG, "checkUpdate:" + e);
                // NoUpdateException means the check answered but found nothing newer; any other
                // error is reported as a failed check.
                if (e instanceof NoUpdateException) {
                    Toast.makeText(context, R.string.setting_no_update, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.setting_update_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
