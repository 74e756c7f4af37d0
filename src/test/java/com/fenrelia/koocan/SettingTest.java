/*
 * Robolectric tests of the settings page: checking for an update, downloading it, a failed
 * download and the mobile-network switch. The check and the download use the server at the address
 * returned by standin.StandInServers.start(). runDownload runs DownloadService synchronously in
 * place of the system and returns the notification it posted. textsShown then reads back every
 * text that notification's view was given, so each step of the progress can be asserted in order.
 */
package com.fenrelia.koocan;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.RemoteViews;

import com.fenrelia.koocan.activity.SettingActivity;
import com.fenrelia.koocan.service.DownloadService;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;
import com.fenrelia.koocan.view.OptionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Idles in 50 ms steps, at most 100 times (5 s), until either an OptionDialog is shown or any
     * toast has appeared, so a slow reply is waited for and a quick one costs only a step.
     */
    private static void checkForUpdates() {
        AppHost.tap("Check for updates");
        for (int i = 0; i < 100 && !(AppHost.dialog() instanceof OptionDialog) && ShadowToast.getLatestToast() == null; i++) {
            AppHost.idleFor(50);
        }
    }

    /** Runs the download service the app started, as the system would; returns its update notification. */
    private static Notification runDownload(Intent started) {
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // create then handleIntent runs the service's work on the test thread, so the notification
        // holds its final state when the method returns.
        Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(DownloadService.KOOCAN_UPDATE_ID);
    }

    /** Every text the notification's view was given, in order. */
    private static List<String> textsShown(RemoteViews views) throws Exception {
        // Reads the framework's private action list and field names by reflection; if the Android
        // version Robolectric runs names them otherwise, this throws NoSuchFieldException. Only
        // setText reflection actions are kept, in the order they were added.
        Field actions = RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<String> texts = new ArrayList<>();
        for (Object action : (List<?>) actions.get(views)) {
            if (action.getClass().getSimpleName().equals("ReflectionAction")) {
                Field method = action.getClass().getSuperclass().getDeclaredField("mMethodName");
                Field value = action.getClass().getDeclaredField("mValue");
                method.setAccessible(true);
                value.setAccessible(true);
                if ("setText".equals(method.get(action))) {
                    texts.add(String.valueOf(value.get(action)));
                }
            }
        }
        return texts;
    }

    @Test
    public void settingsFindTheNewerVersionAndDownloadIt() throws Exception {
        AppHost.startRegistered();
        AppHost.launch();
        AppHost.tap("Mine");
        AppHost.tap("Settings");
        assertTrue(AppHost.screen(), AppHost.screen().contains("Check for updates | Version 1.0"));

        checkForUpdates();
        Dialog dialog = AppHost.dialog();
        assertNotNull("no update dialog", dialog);
        // The trailing " |" comes from how screenText joins the dialog's texts.
        assertEquals("New version | A new version is available. Update now? | Later | Update |",
                AppHost.screenText(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.dialog_submit).performClick();
        assertFalse(dialog.isShowing());

        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        // The update service is started with the download address of version 1.1 on the same
        // server.
        assertEquals("http://" + standin.StandInServers.start() + "/update/koocan-1.1.apk", started.getStringExtra("url"));
        Notification notification = runDownload(started);
        List<String> texts = textsShown(notification.contentView);
        assertEquals("Starting download…", texts.get(0));
        // Texts accumulate on one view, so the first and last entries are the start and end of the
        // download and the percentages lie between them.
        assertTrue(texts.toString(), texts.contains("Downloading 50%") && texts.contains("Downloading 100%"));
        assertEquals("Download complete, tap to install", texts.get(texts.size() - 1));

        File apk = new File(app.getExternalCacheDir(), "update.apk");
        // 1048576 bytes is exactly 1 MiB, the full file saved as update.apk in the external cache.
        assertEquals(1048576, apk.length());
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT, shadowOf(notification.contentIntent).getFlags());
        Intent install = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the file through the app's FileProvider authority, under
        // the path name update_external.
        assertEquals("content://com.fenrelia.koocan.fileprovider/update_external/update.apk", install.getData().toString());
    }

    @Test
    public void checkSaysWhenTheNewestVersionIsInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        // Raising the installed version code to 2 before launch makes the check answer with a
        // toast instead of the update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        AppHost.startRegistered();
        AppHost.launch();
        // The settings page is opened directly here rather than through the Mine tab.
        AppHost.start(new Intent(AppHost.current(), SettingActivity.class));
        checkForUpdates();
        assertEquals("You have the newest version", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.dialog() instanceof OptionDialog);
    }

    @Test
    public void failedDownloadOffersARetry() throws Exception {
        String address = standin.StandInServers.start();
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://" + address + "/update/missing.apk";
        // The intent is built by hand with a URL the server has no file for, so the download is
        // tried without the update dialog.
        Intent started = new Intent(app, DownloadService.class).putExtra("url", url);
        Notification notification = runDownload(started);

        List<String> texts = textsShown(notification.contentView);
        assertEquals("Download failed, tap to retry", texts.get(texts.size() - 1));
        // Without FLAG_ONGOING_EVENT, the failure notification can be dismissed.
        assertEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
        Intent retry = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DownloadService.class.getName(), retry.getComponent().getClassName());
        assertEquals(url, retry.getStringExtra("url"));
        // A failed download leaves no update.apk behind.
        assertFalse(new File(app.getExternalCacheDir(), "update.apk").exists());
    }

    @Test
    public void mobileNetworkSwitchWritesThePlayersSetting() {
        AppHost.launch();
        AppHost.start(new Intent(AppHost.current(), SettingActivity.class));
        CompoundButton remind = (CompoundButton) AppHost.current().findViewById(R.id.setting_net_remind_switch);
        assertTrue(remind.isChecked());
        AppHost.tap("@setting_net_remind_switch");
        // The switch writes net_remind_switch, whose default true matches the switch starting
        // checked.
        assertFalse((Boolean) SharedPreferencesUtil.get(AppHost.current(), "net_remind_switch", true));

        AppHost.tap("Back");
        AppHost.start(new Intent(AppHost.current(), SettingActivity.class));
        remind = (CompoundButton) AppHost.current().findViewById(R.id.setting_net_remind_switch);
        // Reopening the page shows the switch off, so the page reads the saved value rather than a
        // fixed default.
        assertFalse(remind.isChecked());
    }
}
