package com.fenrelia.koocan.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * RecyclerView that reports each change of its visibility, with its own id, to an OnVisibility
 * listener. setVisibilityAnimate slides it in from or out to the right.
 */
public class CustomRecyclerView extends RecyclerView {
    private static final int ANIMATE_DURATION = 200;
    private OnVisibility onVisibility;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnVisibilityListener(OnVisibility listener) {
        this.onVisibility = listener;
    }

    /**
     * The new visibility applies at once; the slide only plays while the parent draws it.
     */
    public void setVisibilityAnimate(int visibility) {
        if (visibility != getVisibility()) {
            float from = visibility == VISIBLE ? 1f : 0f;
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 1f - from,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(ANIMATE_DURATION);
            startAnimation(animation);
        }
        setVisibility(visibility);
    }

    /**
     * The listener hears only real changes, from plain and animated calls alike.
     */
    @Override
    public void setVisibility(int visibility) {
        int old = getVisibility();
        super.setVisibility(visibility);
        if (old != visibility && onVisibility != null) {
            onVisibility.onVisibility(visibility, getId());
        }
    }

    public interface OnVisibility {
        void onVisibility(int visibility, int viewId);
    }
}
