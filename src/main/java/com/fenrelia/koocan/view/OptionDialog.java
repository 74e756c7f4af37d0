/*
 * App update prompt built on the shared dialog_option layout and filled with update strings.
 * Cancel only dismisses the dialog. Update dismisses it and then starts DownloadService with the
 * URL given to setDownloadUrl, unless that service is already running or no URL has been set. The
 * text views are public so callers can change the wording after construction. Outside touches do
 * not close the dialog.
 */
package com.fenrelia.koocan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.service.DownloadService;
import com.fenrelia.koocan.utils.AppUtil;

public class OptionDialog extends Dialog {
    public TextView dialog_title;
    public TextView dialog_content;
    public TextView dialog_cancel;
    public TextView dialog_submit;
    private String downloadUrl;

    public OptionDialog(Context context) {
        super(context, R.style.OptionDialog);
        setContentView(R.layout.dialog_option);

        getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_content = (TextView) findViewById(R.id.dialog_content);
        dialog_cancel = (TextView) findViewById(R.id.dialog_cancel);
        dialog_submit = (TextView) findViewById(R.id.dialog_submit);

        dialog_title.setText(R.string.mine_setting_update_title);
        dialog_content.setText(R.string.mine_setting_update_content);
        dialog_cancel.setText(R.string.mine_setting_update_neg);
        dialog_submit.setText(R.string.mine_setting_update_pos);

        super.setCanceledOnTouchOutside(false);

        // 取消
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The isShowing check avoids dismissing a dialog that is already closed.
                if (isShowing()) {
                    dismiss();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // 更新
        dialog_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (isShowing()) {
                    dismiss();
                }
                downloadNewVersion();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Dialog's default back handling calls cancel(), which notifies an OnCancelListener;
        // dismiss() here closes the dialog without that cancel callback.
        dismiss();
    }

    public void setDownloadUrl(String url) {
        downloadUrl = url;
    }

    /**
     * 下载最新版本apk
     */
    private void downloadNewVersion() {
        //防止打开多个下载任务
        if (!AppUtil.isServiceRunning(this.getContext(), "com.fenrelia.koocan.service.DownloadService")
                && downloadUrl != null) {
            // The running-service check matches by the class-name string, so that string must stay
            // equal to DownloadService's fully qualified name. If the URL is null, tapping update
            // just closes the dialog.
            Intent intent = new Intent(this.getContext(), DownloadService.class);
            intent.putExtra("url", downloadUrl);
            this.getContext().startService(intent);
        }
    }

}
