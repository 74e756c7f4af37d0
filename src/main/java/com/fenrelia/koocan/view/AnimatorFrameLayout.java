package com.fenrelia.koocan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * FrameLayout that slides in from or out to the right on every change of its visibility and
 * reports the change, with its own id, to a CustomRecyclerView.OnVisibility listener.
 */
public class AnimatorFrameLayout extends FrameLayout {
    private static final int ANIMATE_DURATION = 200;
    private CustomRecyclerView.OnVisibility onVisibility;

    public AnimatorFrameLayout(Context context) {
        super(context);
    }

    public AnimatorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatorFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnVisibilityListener(CustomRecyclerView.OnVisibility listener) {
        this.onVisibility = listener;
    }

    /**
     * The new visibility applies at once; the slide only plays while the parent draws it.
     */
    @Override
    public void setVisibility(int visibility) {
        int old = getVisibility();
        if (old != visibility) {
            float from = visibility == VISIBLE ? 1f : 0f;
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 1f - from,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(ANIMATE_DURATION);
            startAnimation(animation);
        }
        super.setVisibility(visibility);
        if (old != visibility && onVisibility != null) {
            onVisibility.onVisibility(visibility, getId());
        }
    }
}
