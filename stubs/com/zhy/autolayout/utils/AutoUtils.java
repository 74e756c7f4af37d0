// Stand-in for AutoLayout's AutoUtils: written from this app's callers.
package com.zhy.autolayout.utils;

import android.view.View;
import android.view.ViewGroup;

import com.zhy.autolayout.config.AutoLayoutConifg;

/**
 * Scales sizes given in design pixels (the manifest's design_width x design_height) to this
 * screen: widths by screen width / design width, heights by screen height / design height.
 */
public class AutoUtils {

    private AutoUtils() {
    }

    public static int getPercentWidthSize(int designSize) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return scale(designSize, config.getScreenWidth(), config.getDesignWidth());
    }

    public static int getPercentHeightSize(int designSize) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return scale(designSize, config.getScreenHeight(), config.getDesignHeight());
    }

    private static int scale(int designSize, int screen, int design) {
        long scaled = (long) designSize * screen / design;
        // A small non-zero size stays visible instead of rounding away.
        return scaled == 0 && designSize != 0 ? Integer.signum(designSize) : (int) scaled;
    }

    /**
     * Treats the view's layout width/height, padding and margins as design pixels and scales
     * them to the screen. MATCH_PARENT and WRAP_CONTENT are left as they are.
     */
    public static void autoSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) {
                lp.width = getPercentWidthSize(lp.width);
            }
            if (lp.height > 0) {
                lp.height = getPercentHeightSize(lp.height);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = getPercentWidthSize(mlp.leftMargin);
                mlp.rightMargin = getPercentWidthSize(mlp.rightMargin);
                mlp.topMargin = getPercentHeightSize(mlp.topMargin);
                mlp.bottomMargin = getPercentHeightSize(mlp.bottomMargin);
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(getPercentWidthSize(view.getPaddingLeft()), getPercentHeightSize(view.getPaddingTop()),
                getPercentWidthSize(view.getPaddingRight()), getPercentHeightSize(view.getPaddingBottom()));
    }
}
