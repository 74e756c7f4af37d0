// Stand-in for AutoLayout's AutoLayoutConifg (the library's own spelling): written from this app's callers.
package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Holds the design size (manifest meta-data design_width / design_height, in design pixels) and
 * the screen size it is scaled to. {@link #init(Context)} must run once, from the Application.
 */
public class AutoLayoutConifg {

    private static final String KEY_DESIGN_WIDTH = "design_width";
    private static final String KEY_DESIGN_HEIGHT = "design_height";

    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    private int designWidth;
    private int designHeight;
    private int screenWidth;
    private int screenHeight;

    private AutoLayoutConifg() {
    }

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Bundle meta;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (meta == null || meta.getInt(KEY_DESIGN_WIDTH) <= 0 || meta.getInt(KEY_DESIGN_HEIGHT) <= 0) {
            throw new IllegalStateException("you must set design_width and design_height in your manifest file.");
        }
        designWidth = meta.getInt(KEY_DESIGN_WIDTH);
        designHeight = meta.getInt(KEY_DESIGN_HEIGHT);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The design is portrait or landscape as a whole; match the screen's sides to it.
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        boolean portraitDesign = designWidth <= designHeight;
        screenWidth = portraitDesign ? shortSide : longSide;
        screenHeight = portraitDesign ? longSide : shortSide;
    }

    private void checkInit() {
        if (designWidth == 0) {
            throw new IllegalStateException("AutoLayoutConifg.getInstance().init(Context) has not been called.");
        }
    }

    public int getDesignWidth() {
        checkInit();
        return designWidth;
    }

    public int getDesignHeight() {
        checkInit();
        return designHeight;
    }

    public int getScreenWidth() {
        checkInit();
        return screenWidth;
    }

    public int getScreenHeight() {
        checkInit();
        return screenHeight;
    }
}
