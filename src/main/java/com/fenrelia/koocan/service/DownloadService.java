/*
 * Downloads an update file from the intent's "url" extra and shows its progress in one
 * notification with a custom RemoteViews layout. onHandleIntent builds the Notification once and
 * passes callbacks to CheckUpdate.downloadSync. Each callback changes that same object's
 * contentView, flags and intents and posts it again under KOOCAN_UPDATE_ID, so each post replaces
 * the one before. When the download ends, tapping opens the installer. When it fails, tapping
 * starts this service again with the same url.
 */
package com.fenrelia.koocan.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.autoupdate.CheckUpdate;
import com.fenrelia.callBack.SimpleCallback;
import com.fenrelia.koocan.R;

import java.io.File;

/**
 * 文件下载服务
 */
@NBSInstrumented
public class DownloadService extends IntentService {
    /*更新服务的id*/
    public static final int KOOCAN_UPDATE_ID = 1008600113 / 10;
    /*注册服务所必须的类路径属性*/
    public final static String DOWNLOAD_SERVICE_NAME = "com.fenrelia.koocan.service.DownloadService";
    /**
     * Used for the channel on API 26 and up and for the builder on all versions.
     */
    private static final String CHANNEL_ID = "update";
    private CheckUpdate mCheckUpdate;

    /**
     * The system creates services through this no-argument constructor. The name passed up becomes
     * the name of the IntentService worker thread.
     */
    public DownloadService() {
        super("update service");
        mCheckUpdate = new CheckUpdate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent runs on the worker thread, one intent at a time, so a retry intent waits
        // for any current download.
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        /*得到下载链接*/
        final String downloadUrl = intent.getStringExtra("url");
        // From Android 8 a notification shows only in a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling this on every intent with the same id is allowed, because an existing
            // channel is kept. Low importance means the progress posts make no sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.setting_check_update), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // setContent installs this layout as notification.contentView, which every callback below
        // edits by view id.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_update_remote_view);
        builder.setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.ic_launcher_alpha))
                .setSmallIcon(R.mipmap.ic_launcher_alpha)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContent(contentView);
        // Built only once. The callbacks mutate this instance and call notify again instead of
        // rebuilding it.
        final Notification notification = builder.build();
        mCheckUpdate.downloadSync(getApplicationContext(), downloadUrl, new SimpleCallback<File>() {
            @Override
            public void onReady() {
                /*准备开始*/
                notification.contentView.setTextViewText(R.id.text_title, getString(R.string.begin_download));
                // Keeps the notification from being swiped away while the download runs.
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                manager.notify(KOOCAN_UPDATE_ID, notification);
            }

            @Override
            public void onOver(File file) {
                /*安装状态*/
                notification.contentView.setTextViewText(R.id.text_title, getString(R.string.download_over_install));
                // Resets the bar to 0 of 100 once the file is complete, so the title text shows
                // the state.
                notification.contentView.setProgressBar(R.id.progress_download, 100, 0, false);
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                PendingIntent intent = getInstallerIntent(file);
                // The installer intent serves as both the full-screen and the tap intent.
                notification.fullScreenIntent = intent;
                notification.contentIntent = intent;
                manager.notify(KOOCAN_UPDATE_ID, notification);
            }

            @Override
            public void onError(Throwable e) {
                /*下载失败状态*/
                notification.contentView.setTextViewText(R.id.text_title, getString(R.string.download_failed_retry));
                notification.contentView.setProgressBar(R.id.progress_download, 100, 0, false);
                PendingIntent intent = getRetryIntent(downloadUrl);
                notification.contentIntent = intent;
                // Clears the ongoing flag that the other states set, so the failed notification
                // can be dismissed.
                notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
                manager.notify(KOOCAN_UPDATE_ID, notification);
            }

            @Override
            public void onPercent(int percent) {
                // The percent is formatted into the string resource and then "%" is appended. For
                // example, 42 gives the formatted text followed by "%".
                notification.contentView.setTextViewText(R.id.text_title,
                        getString(R.string.download_percent, percent) + "%");
                // Determinate bar with max 100: a percent of 42 fills 42 of the 100 steps.
                notification.contentView.setProgressBar(R.id.progress_download, 100, percent, false);
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                manager.notify(KOOCAN_UPDATE_ID, notification);
            }
        });
    }

    private PendingIntent getInstallerIntent(File file) {
        Intent mIntent = mCheckUpdate.getInstallIntent(file.getPath());
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from outside an activity context.
        // With request code 111 and FLAG_UPDATE_CURRENT, a later file path replaces the extras in
        // an existing PendingIntent.
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplication(), 111, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mPendingIntent;
    }

    /*
     重新下载的意图*/
    private PendingIntent getRetryIntent(String url) {
        // Starts this service again with the same url, so a tap on the failure notification
        // repeats the whole download. Request code 100 keeps it apart from the installer intent.
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("url", url);
        return PendingIntent.getService(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
