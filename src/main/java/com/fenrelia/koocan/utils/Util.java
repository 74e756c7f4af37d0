package com.fenrelia.koocan.utils;

import android.content.Context;

import com.fenrelia.koocan.view.LoadingDialog;

import java.util.Locale;

public class Util {

    private static final String TAG = "Util";
    /**
     * One loading dialog at a time; showLoading replaces the one still open.
     */
    private static LoadingDialog loadingDialog;

    public static void showLoading(Context context) {
        closeLoading();
        try {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
        } catch (Exception e) {
            // A context whose window is gone cannot show a dialog.
            Logger.e(TAG, "showLoading:" + e.getMessage());
            loadingDialog = null;
        }
    }

    public static void closeLoading() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.e(TAG, "closeLoading:" + e.getMessage());
            }
            loadingDialog = null;
        }
    }

    /**
     * 系统语言是否为中文
     */
    public static boolean isChinaLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * The digits of an episode name, e.g. "第12集" gives "12" and "2017-08-05期" gives "20170805";
     * "" when it has none.
     */
    public static String takeNumValue(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder num = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') {
                num.append(c);
            }
        }
        return num.toString();
    }
}
