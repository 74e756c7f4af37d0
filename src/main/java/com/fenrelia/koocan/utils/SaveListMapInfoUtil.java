package com.fenrelia.koocan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrelia.koocan.bean.ProgramObjectBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Keeps the last home lists (banner, recommend, each type tab) as Gson JSON, one preference per
 * key, so the home page shows them before the network answers.
 */
public class SaveListMapInfoUtil {

    public static final String FILE_NAME = "recommend_cache";
    private static final String TAG = "SaveListMapInfoUtil";
    private final Gson gson = new Gson();

    public void saveRecommendInfo(Context context, String key, ProgramObjectBean bean) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, gson.toJson(bean)).apply();
    }

    /**
     * Null when nothing is stored under key or the stored text no longer parses.
     */
    public ProgramObjectBean getRecommendInfo(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String json = sp.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, ProgramObjectBean.class);
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, "getRecommendInfo " + key + ":" + e.getMessage());
            return null;
        }
    }
}
