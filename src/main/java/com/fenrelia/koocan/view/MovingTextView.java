/*
 * A TextView that always reports itself as selected, so marquee scrolling set through ellipsize
 * runs without the view needing focus.
 */
package com.fenrelia.koocan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MovingTextView extends TextView {

    public MovingTextView(Context context) {
        super(context);
    }

    public MovingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isSelected() {
        return true;
    }
}
