/*
 * Draws the stars in two passes: each star outline is first filled grey, then filled again in
 * amber under a clip that covers only the part the score reaches, so one star can be partly
 * filled. setScore clamps the score and calls invalidate to request a redraw. onDraw works out the
 * star size from the view's actual bounds on every draw, and fills the one shared Path through
 * buildStar once for each star.
 */
package com.fenrelia.koocan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars filled in proportion to a 0..10 score: each star stands for 2 points.
 */
public class StarScoreView extends View {
    private static final int STAR_COUNT = 5;
    private static final float MAX_SCORE = 10f;
    private static final int COLOR_FILL = Color.parseColor("#FFB400");
    private static final int COLOR_EMPTY = Color.parseColor("#D8D8D8");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Starts at 0, so the view shows five empty stars until setScore is called.
     */
    private float score;

    public StarScoreView(Context context) {
        super(context);
    }

    public StarScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Values outside 0..10 are drawn as 0 or 10.
     */
    public void setScore(float score) {
        this.score = Math.max(0f, Math.min(MAX_SCORE, score));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a given size the stars are 14dp high with a 2dp gap.
        float density = getResources().getDisplayMetrics().density;
        int starSize = (int) (14 * density);
        int gap = (int) (2 * density);
        // At density 2 each star is 28px and each gap 4px, giving 5*28 + 4*4 = 156px plus padding;
        // resolveSize keeps an exact size given by the parent and caps the width at an AT_MOST
        // limit.
        int width = resolveSize(STAR_COUNT * starSize + (STAR_COUNT - 1) * gap + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Stars keep their square shape; the gap is a seventh of a star.
        float size = Math.min(contentHeight, contentWidth / (STAR_COUNT + (STAR_COUNT - 1) / 7f));
        float gap = size / 7f;
        // A view not yet laid out, or with padding larger than the view, gets a size of zero or
        // less and draws nothing.
        if (size <= 0) {
            return;
        }
        // This is the number of stars to fill; a score of 7 gives 3.5.
        float fillStars = score / (MAX_SCORE / STAR_COUNT);
        // When the view is taller than one star, the row is centred vertically.
        float top = getPaddingTop() + (contentHeight - size) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            buildStar(left, top, size);
            paint.setColor(COLOR_EMPTY);
            canvas.drawPath(starPath, paint);

            // With fillStars 3.5, stars 0 to 2 get 1, star 3 gets 0.5 and star 4 gets 0, so only
            // part of star 3 is painted amber.
            float fraction = Math.max(0f, Math.min(1f, fillStars - i));
            if (fraction > 0) {
                // save and restore keep this clip from cutting off the next star's grey pass.
                canvas.save();
                canvas.clipRect(left, top, left + size * fraction, top + size);
                paint.setColor(COLOR_FILL);
                canvas.drawPath(starPath, paint);
                canvas.restore();
            }
        }
    }

    /**
     * A five-pointed star inside the square at (left, top) of the given size.
     */
    private void buildStar(float left, float top, float size) {
        float cx = left + size / 2;
        float cy = top + size / 2;
        float outer = size / 2;
        // The inner corners sit at 0.4 of the tip radius, which sets how thin the arms look.
        float inner = outer * 0.4f;
        // The one Path is shared by all stars, so the previous star's outline must be cleared
        // first.
        starPath.reset();
        for (int p = 0; p < 10; p++) {
            // The ten points are 36° apart and start at -90°, which is the top because y grows
            // downwards; even points are tips and odd points are inner corners.
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (p == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
