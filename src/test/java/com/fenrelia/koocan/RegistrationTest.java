/*
 * Checks registration with the AAA server started by StandInServers, the notice dialog shown at
 * start, and how the stream module's messages reach the app. Registration must leave the net state
 * "3A_OK", the EPG server address and product code, and encrypted preference entries that
 * KBNetBossUtils.decrypt can read back. A refused serial must leave the error in the static state
 * of KBErrorMessageUtil, which @After clears after every test. The module check plays a URL with
 * no content and expects one message code to arrive as a broadcast, on the JNI handler and on the
 * player handler.
 */
package com.fenrelia.koocan;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.app.CrashApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kb.helper.KBErrorMessageUtil;
import com.kb.helper.KBNetBossUtils;
import com.kb.helper.UserRegisterHelper;
import com.kb.moudle.NewVLCPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Start-up registration with the AAA server, the notice at start, and the stream module's messages. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The key that KBNetBossUtils.decrypt uses to read back the encrypted preference values.
     */
    private static final String KEY = "<DECRYPT_KEY>";

    @After
    public void clearAaaError() {
        KBErrorMessageUtil.setEmptyErrorMsg();
    }

    @Test
    public void registrationStoresTheAnswerAndNamesTheEpgServer() throws IOException {
        AppHost.startRegistered();
        // The address returned by the servers is the one registration must record as the EPG
        // server.
        String address = StandInServers.start();

        assertEquals("3A_OK", AppHost.netState());
        assertTrue(CrashApplication.isRegisterSuccess);
        assertEquals(address, AppInfoHelper.getmEpgServer());
        assertEquals(data("aaa.json").get("productcode").getAsString(), AppInfoHelper.getmProductCode());
        SharedPreferences prefs = AppInfoHelper.getSharedPre();
        // The stored epgip is not the plain address, yet it decrypts with KEY to exactly that
        // address.
        assertNotEquals(address, prefs.getString("epgip", ""));
        assertEquals(address, KBNetBossUtils.decrypt(prefs.getString("epgip", ""), KEY));
        // The decrypted authString carries the EPG address as a "&epgip=…&" field.
        assertTrue(KBNetBossUtils.decrypt(prefs.getString("authString", ""), KEY).contains("&epgip=" + address + "&"));
    }

    @Test
    public void refusedDeviceKeepsTheAaaErrorAndLosesTheStoredRegistration() throws IOException {
        AppHost.startRegistered();
        JsonObject refused = data("aaa.json").getAsJsonArray("refused").get(0).getAsJsonObject();
        final List<Object> outcome = new ArrayList<>();
        UserRegisterHelper helper = new UserRegisterHelper(refused.get("sn").getAsString(),
                RuntimeEnvironment.getApplication().getPackageName(), AppInfoHelper.getSharedPre(), AppInfoHelper.getGroupAAAipList());
        helper.setRegisterListener(new UserRegisterHelper.RegisterListener() {
            @Override
            public void setRegisterState(boolean isPass) {
            }

            @Override
            public void onComplete(boolean isPass, int errorCode) {
                outcome.add(isPass);
                outcome.add(errorCode);
            }

            @Override
            public void initApplicationParams(HashMap<String, String> map) {
            }
        });
        helper.execute();
        // Polls up to 200 × 50 ms = 10 s until onComplete has added both the outcome and the error
        // code.
        for (int i = 0; i < 200 && outcome.isEmpty(); i++) {
            AppHost.idleFor(50);
        }

        assertEquals(false, outcome.get(0));
        assertEquals(refused.get("error_code").getAsInt(), outcome.get(1));
        assertTrue(KBErrorMessageUtil.hasEdErrorCode());
        assertEquals("CA5-", KBErrorMessageUtil.getAuthErrorType());
        assertEquals(refused.get("message").getAsString(), KBErrorMessageUtil.getErrorMsg());
        // A refusal empties the stored authString, so the earlier registration is lost.
        assertEquals("", AppInfoHelper.getSharedPre().getString("authString", null));
    }

    @Test
    public void noticeOfTheNoticeServerShowsAsDialogAtStart() throws IOException {
        // The notice text sits under the package name, then "info", then "en", in notice.json.
        String notice = data("notice.json").getAsJsonObject(RuntimeEnvironment.getApplication().getPackageName())
                .getAsJsonObject("info").get("en").getAsString();
        AppHost.startRegistered();
        AppHost.launch();
        String shown = "";
        // Rebuilds the text of all open dialogs on each 50 ms step, for up to 5 s, until the
        // notice appears.
        for (int i = 0; i < 100 && !shown.contains(notice); i++) {
            AppHost.idleFor(50);
            shown = "";
            for (Dialog dialog : AppHost.dialogs()) {
                shown += AppHost.screenText(dialog.getWindow().getDecorView());
            }
        }

        assertTrue(shown, shown.contains("Notice | " + notice + " | OK"));
    }

    @Test
    public void moduleMessagesReachThePlayerAsBroadcastAndEvent() {
        AppHost.startRegistered();
        Application app = RuntimeEnvironment.getApplication();
        final List<String> broadcasts = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("udp_message"));
            }
        }, new IntentFilter("com.kb.kbmodule.udpmessage"));
        final List<Integer> moduleMessages = new ArrayList<>();
        final List<Integer> playerEvents = new ArrayList<>();
        Handler jniHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                moduleMessages.add(msg.what);
            }
        };
        Handler playerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                playerEvents.add(msg.what);
            }
        };
        // The player posts its own events to playerHandler and the module's messages to
        // jniHandler, so the two lists show which path each message took.
        NewVLCPlayer player = new NewVLCPlayer(app, new SurfaceView(app), playerHandler, jniHandler, 1);

        // A media code that no programme of the EPG data has: the media server has no such content.
        player.playUrl("http://127.0.0.1:10200/nosuchcode.ts");
        // Waits up to 10 s until the JNI handler has received message 21700.
        for (int i = 0; i < 200 && !moduleMessages.contains(21700); i++) {
            AppHost.idleFor(50);
        }
        // Called before the assertions, so the player is shut down even when one of them fails.
        player.onDestory();

        // The module's broadcast carries the message in its "udp_message" extra, beginning
        // "key=21700 ".
        assertTrue(String.valueOf(broadcasts), broadcasts.size() > 0 && broadcasts.get(0).startsWith("key=21700 "));
        assertTrue(String.valueOf(moduleMessages), moduleMessages.contains(21700));
        assertTrue(String.valueOf(playerEvents), playerEvents.contains(21700));
    }

    private static JsonObject data(String name) throws IOException {
        // Reads a JSON object from stubs/data relative to the working directory and lets
        // IOException reach the test.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data", name)), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
