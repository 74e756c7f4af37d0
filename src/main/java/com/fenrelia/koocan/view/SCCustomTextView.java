/*
 * TextView subclass whose every constructor calls loadTypeface after the superclass is built. That
 * method is empty, so the view renders like a plain TextView.
 */
package com.fenrelia.koocan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义 字体控件
 */
public class SCCustomTextView extends TextView {
    public SCCustomTextView(Context context) {
        super(context);
        loadTypeface();
    }

    public SCCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTypeface();
    }

    public SCCustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTypeface();
    }

    private void loadTypeface() {
    }
}
