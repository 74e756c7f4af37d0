/*
 * Holds auth parameters and server addresses in static fields. Values are decrypted with
 * KBNetBossUtils either from the map given to initParameters or, when a field is empty, from the
 * "kbSharedPreferences" store. Getters return the in-memory value if one is present and otherwise
 * fall back to the stored encrypted entry, and the list getters also keep what they parse. The EPG
 * server comes from a comma-separated list: setmEpgServer and getmEpgServer take the first entry,
 * setmEpgServerNext moves to the next one and wraps around, and isLastServer compares the current
 * server with mLastEpgServer. The constructor must run before any fallback, because it is the only
 * place sharedPre is assigned.
 */
package com.fenrelia.koocan.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.kb.helper.KBNetBossUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 版本、参数等信息的获取类 集中资源 方便拿取 统一化处理
 */
public class AppInfoHelper {

    private static final String TAG = "AppInfoHelper";

    /**
     * EPG服务器
     */
    private static String mEpgServer = "";
    /**
     * Server recorded by setmEpgServer; isLastServer reports true once mEpgServer equals it again.
     */
    private static String mLastEpgServer = "";
    private static List<String> mEpgServerList;
    /**
     * 计费服务ip
     */
    private static List<String> mGroupAAAipList;
    /**
     * 产品包码
     */
    private static String mProductCode = "";
    private static String mVod = "";
    private static String mLive = "";

    /**
     * 用户鉴权session编码
     */
    private static String mSessionId = "";


    private static String mAuth_time = "";
    private static String mToken = "";
    private static SharedPreferences sharedPre;

    /**
     * An instance exists only to set the static preference store, and each fallback reads
     * sharedPre, which stays null until this runs.
     */
    public AppInfoHelper(Context context) {
        sharedPre = context.getSharedPreferences("kbSharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * 解密并保存鉴权参数
     */
    public static void initParameters(HashMap<String, String> authParams) {

        // Each field is decrypted from the map entry with the matching key. Nothing is written to
        // the preference store here.
        mToken = KBNetBossUtils.decrypt(authParams.get("token"), "<DECRYPT_KEY>");
        mSessionId = KBNetBossUtils.decrypt(authParams.get("userid"), "<DECRYPT_KEY>");
        mEpgServerList = parseIpList(KBNetBossUtils.decrypt(authParams.get("epgip"), "<DECRYPT_KEY>"));
        mGroupAAAipList = parseIpList(KBNetBossUtils.decrypt(authParams.get("aaaip"), "<DECRYPT_KEY>"));
        mProductCode = KBNetBossUtils.decrypt(authParams.get("productcode"), "<DECRYPT_KEY>");
        mAuth_time = KBNetBossUtils.decrypt(authParams.get("auth_time"), "<DECRYPT_KEY>");
        mVod = KBNetBossUtils.decrypt(authParams.get("vod"), "<DECRYPT_KEY>");
        mLive = KBNetBossUtils.decrypt(authParams.get("live"), "<DECRYPT_KEY>");
    }

    public static String getmAuthTime() {
        if (mAuth_time != null && !TextUtils.isEmpty(mAuth_time)) {
            return mAuth_time;
        }
        // The decrypted fallback is not cached, so each call made while the field is empty
        // decrypts again; the other string getters behave the same way.
        return KBNetBossUtils.decrypt(sharedPre.getString("auth_time", ""), "<DECRYPT_KEY>");
    }

    public static SharedPreferences getSharedPre() {
        return sharedPre;
    }


    public static String getmProductCode() {
        if (mProductCode != null && !TextUtils.isEmpty(mProductCode)) {
            return mProductCode;
        }
        return KBNetBossUtils.decrypt(sharedPre.getString("productcode", ""), "<DECRYPT_KEY>");
    }

    public static String getmSessionId() {
        if (mSessionId != null && !TextUtils.isEmpty(mSessionId)) {
            return mSessionId;
        }
        return KBNetBossUtils.decrypt(sharedPre.getString("userid", ""), "<DECRYPT_KEY>");
    }

    public static List<String> getGroupAAAipList() {
        if (mGroupAAAipList != null && mGroupAAAipList.size() > 0) {
            return mGroupAAAipList;
        }

        // Unlike the string getters, this keeps the parsed list. If parsing returns null, the next
        // call reads the store again.
        mGroupAAAipList = parseIpList(KBNetBossUtils.decrypt(sharedPre.getString("aaaip", ""), "<DECRYPT_KEY>"));
        return mGroupAAAipList;
    }

    public static List<String> getmEpgServerList() {
        if (mEpgServerList != null && mEpgServerList.size() > 0) {
            return mEpgServerList;
        }

        mEpgServerList = parseIpList(KBNetBossUtils.decrypt(sharedPre.getString("epgip", ""), "<DECRYPT_KEY>"));
        return mEpgServerList;
    }

    public static List<String> parseIpList(String mIpStr) {
        if (mIpStr == null || mIpStr.isEmpty())
            return null;

        String[] arrResponse = mIpStr.split(",");
        List<String> strIpList = null;
        //ip的长度不少于7位，如 1.1.1.1 ，更短的ip肯定不存在
        if (arrResponse != null && arrResponse.length > 0) {
            strIpList = new ArrayList<String>();
            for (String content : arrResponse) {
                if (content.length() < 7)
                    continue;
                strIpList.add(content);
            }
        }
        return strIpList;
    }

    public static void setmEpgServer() {
        // If a server is already chosen, it is only recorded as the last one. Otherwise the first
        // entry of the held list, or failing that of the stored list, becomes both current and
        // last.
        if (mEpgServer != null && !TextUtils.isEmpty(mEpgServer)) { //当前服务器记为最后一级服务器
            mLastEpgServer = mEpgServer;
        } else if (mEpgServerList != null && mEpgServerList.size() > 0) {
            mEpgServer = mEpgServerList.get(0);
            mLastEpgServer = mEpgServer;
        } else {
            mEpgServerList = parseIpList(KBNetBossUtils.decrypt(sharedPre.getString("epgip", ""), "<DECRYPT_KEY>"));
            if (mEpgServerList != null && mEpgServerList.size() > 0) {
                mEpgServer = mEpgServerList.get(0);
                mLastEpgServer = mEpgServer;
            }
        }
    }

    /**
     * Looks in this order: current server, then the first entry of the held list, then the first
     * entry of the stored list, and otherwise returns "". Whichever entry it finds becomes the
     * current server.
     */
    public static String getmEpgServer() {
        if (mEpgServer != null && !TextUtils.isEmpty(mEpgServer)) {
            return mEpgServer;
        }

        if (mEpgServerList != null && mEpgServerList.size() > 0) {
            mEpgServer = mEpgServerList.get(0);
            return mEpgServer;
        }

        mEpgServerList = parseIpList(KBNetBossUtils.decrypt(sharedPre.getString("epgip", ""), "<DECRYPT_KEY>"));
        if (mEpgServerList != null && mEpgServerList.size() > 0) {
            mEpgServer = mEpgServerList.get(0);
            return mEpgServer;
        }

        return "";
    }

    //是否已切换到最后一级服务器，如果是  那么就不能够切换ip了
    public static boolean isLastServer() {
        // With no last server recorded, no server counts as the last one.
        if (mLastEpgServer == null || TextUtils.isEmpty(mLastEpgServer)) {
            return false;
        }
        // With one entry or no list there is nothing to switch to, so the answer is true.
        if (mEpgServerList == null || mEpgServerList.size() <= 1) { //只有一个服务器  就是最后一级服务器
            return true;
        } else if (mLastEpgServer.equals(mEpgServer)) { //当前服务器就是最后一级服务器
            return true;
        } else {
            return false;
        }
    }

    public static void setmEpgServerNext() {
        if (mEpgServerList == null || mEpgServerList.size() == 0) {
            mEpgServerList = parseIpList(KBNetBossUtils.decrypt(sharedPre.getString("epgip", ""), "<DECRYPT_KEY>"));
        }
        if (mEpgServerList != null) {
            // lastIndexOf returns -1 when the current server is not in the list, so index becomes
            // 0. Example: for the list [A,B,C] with current C, index is 3, which wraps to 0 and
            // selects A.
            int index = mEpgServerList.lastIndexOf(mEpgServer) + 1;
            if (index >= mEpgServerList.size()) {
                index = 0;
            } else {
                index = mEpgServerList.lastIndexOf(mEpgServer) + 1;
            }
            mEpgServer = mEpgServerList.get(index);
        }
    }

    public static String getmVod() {
        if (mVod != null && !TextUtils.isEmpty(mVod)) {
            return mVod;
        }

        return KBNetBossUtils.decrypt(sharedPre.getString("vod", ""), "<DECRYPT_KEY>");
    }

    public static String getmLive() {
        if (mLive != null && !TextUtils.isEmpty(mLive)) {
            return mLive;
        }

        return KBNetBossUtils.decrypt(sharedPre.getString("live", ""), "<DECRYPT_KEY>");
    }

    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;

        try {
            // Looks up this application's own package with no extra flags, then reads versionName
            // from the result.
            packInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        return version;
    }

}
