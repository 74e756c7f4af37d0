/*
 * A RelativeLayout that reports each setVisibility call to a single optional listener. The one-
 * and two-argument constructors pass null attributes and style 0 down to the three-argument one.
 */
package com.fenrelia.koocan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ObserveVisiableLayout extends RelativeLayout {

    private OnVisibleChangedListener onVisibleChangedListener;

    public ObserveVisiableLayout(Context context) {
        this(context, null);
    }

    public ObserveVisiableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObserveVisiableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener runs after the change is applied, so it sees the new state. It is called
        // even when the value is unchanged, and it is not called when an ancestor's visibility
        // changes.
        super.setVisibility(visibility);
        if (onVisibleChangedListener != null) {
            onVisibleChangedListener.onVisibleChanged(visibility);
        }
    }

    /**
     * Setting a new listener replaces the previous one, and passing null stops the notifications.
     */
    public void setOnVisibleChangedListener(OnVisibleChangedListener listener) {
        this.onVisibleChangedListener = listener;
    }

    public interface OnVisibleChangedListener {
        void onVisibleChanged(int visibility);
    }
}
