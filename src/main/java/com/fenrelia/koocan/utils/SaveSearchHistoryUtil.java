/*
 * Stores recent search texts for the search screen in a private SharedPreferences file, as one
 * string under a single key. Each entry is URI-encoded and prefixed by SPLIT_KEY, newest first.
 * insertData reads the list through getData, removes a duplicate of the new text or else drops the
 * oldest entry once QUEUE_LENGTH is reached, and then hands the list to rePutString. rePutString
 * clears the file and writes the new text in front of the remaining entries.
 */
package com.fenrelia.koocan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Keeps recent search texts newest first in one preference string, with each entry URI-encoded
 * (so a text may hold SPLIT_KEY) and prefixed by SPLIT_KEY.
 */
public class SaveSearchHistoryUtil {
    public static final String FILE_NAME = "search_history";
    /**
     * Uri.encode turns "&" into "%26", so a text such as "a&b" is stored as "&a%26b" and never
     * splits on this key.
     */
    public static final String SPLIT_KEY = "&";
    public static final String key = "search_key";
    public static final String TAG = "SaveSearchHistoryUtil";
    public static final int QUEUE_LENGTH = 10;

    public static void putString(Context mContext, String text) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, text);
        editor.commit();
    }

    public static String getString(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void clear(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public static ArrayList<String> getData(Context context) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (getString(context) != null && getString(context).length() != 0) {
            Logger.i(TAG, getString(context));
            // A stored value always starts with SPLIT_KEY, so "&x&y" splits into "", "x" and "y",
            // and the empty first element is skipped below.
            String[] arrString = getString(context).split(SPLIT_KEY);
            for (String ele : arrString) {
                if (!"".equals(ele)) {
                    arrayList.add(Uri.decode(ele));
                }
            }
        }
        Logger.d(TAG, "text size:" + arrayList.size());
        return arrayList;
    }

    /**
     * 插入数据
     *
     * @param text
     */
    public static void insertData(Context context, String text) {
        // With an empty or missing preference this is an empty list, so the new text simply
        // becomes the only entry.
        ArrayList<String> arrayList = getData(context);
        if (arrayList != null && arrayList.size() < QUEUE_LENGTH) {
            if (arrayList.contains(text)) {
                arrayList.remove(text);
            }
        } else if (arrayList.contains(text)) {
            arrayList.remove(text);
        } else {
            // Only reached at ten or more entries with the text not present; removing index 9, the
            // oldest of ten, keeps the total at ten after the new text is prepended.
            arrayList.remove(QUEUE_LENGTH - 1);
        }
        rePutString(context, text, arrayList);
    }

    public static void rePutString(Context context, String text, ArrayList<String> arrayList) {
        StringBuffer stringBuffer = new StringBuffer();
        for (String ele : arrayList) {
            stringBuffer.append(SPLIT_KEY + Uri.encode(ele));
        }
        // Clearing wipes every key in the file, then the full list is written back with a second
        // commit.
        clear(context);
        // The new text goes first, so the stored order is newest first; for example, inserting "c"
        // into ["b","a"] stores "&c&b&a".
        putString(context, SPLIT_KEY + Uri.encode(text) + stringBuffer.toString());
    }

}
