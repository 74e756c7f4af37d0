/*
 * A ViewPager is built in the constructor and fills the frame. build copies the list, installs a
 * fresh adapter and arms the timer. The timer is a single Runnable on a Handler that moves to the
 * next page and then posts itself again. The pager's scroll-state listener removes that post
 * during a drag and arms it again on idle. Both the adapter and the Runnable read the same mList
 * field.
 */
package com.fenrelia.koocan.view.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelia.koocan.R;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.utils.ImageLoad;
import com.fenrelia.koocan.utils.ImageSequenceHelper;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Banner carousel: one page per program with its banner image and title. The pages advance on
 * their own until destroy(), pausing while the user drags; a tap goes to the OnItemClick listener.
 */
public class BannerView extends FrameLayout {
    private static final long AUTO_PLAY_DELAY = 4000;

    private ViewPager mViewPager;
    private List<ProgramBean> mList = new ArrayList<>();
    private OnItemClick mOnItemClick;
    /**
     * A Handler made without a Looper argument runs its posts on the thread that constructed the
     * view.
     */
    private Handler mHandler = new Handler();

    private Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            // With zero or one page the Runnable neither advances nor posts again, so the chain
            // ends.
            if (mList.size() > 1) {
                // The modulo wraps back to the start: with 3 pages, page 2 moves to (2 + 1) % 3 =
                // 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mList.size());
                // Each run schedules the next one, which keeps the chain going.
                mHandler.postDelayed(this, AUTO_PLAY_DELAY);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag holds the auto-advance; it starts again from the page the drag ends on.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeCallbacks(mAutoPlay);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Idle is also reached when an automatic move settles, so the 4-second wait
                    // restarts from that moment.
                    startAutoPlay();
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClick listener) {
        mOnItemClick = listener;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Shows the given programs from the first page and starts the auto-advance. The list is
     * copied, so the caller may change its own afterwards.
     */
    public void build(List<ProgramBean> list) {
        // Removing the pending advance first keeps an old countdown from moving the new pages
        // early.
        mHandler.removeCallbacks(mAutoPlay);
        mList = list != null ? new ArrayList<>(list) : new ArrayList<ProgramBean>();
        // A new adapter instance makes the pager drop the pages of the old list and create them
        // again from mList.
        mViewPager.setAdapter(new BannerAdapter());
        mViewPager.setCurrentItem(0);
        startAutoPlay();
    }

    /**
     * Stops the auto-advance; build starts it again.
     */
    public void destroy() {
        mHandler.removeCallbacks(mAutoPlay);
    }

    private void startAutoPlay() {
        // Removing before posting keeps at most one advance pending, however often this is called.
        mHandler.removeCallbacks(mAutoPlay);
        if (mList.size() > 1) {
            mHandler.postDelayed(mAutoPlay, AUTO_PLAY_DELAY);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // bean is final so the click listener below reports this page's program.
            final ProgramBean bean = mList.get(position);
            Context context = container.getContext();
            FrameLayout page = new FrameLayout(context);

            final ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The image address arrives through a subscription; each value it emits is loaded into
            // this page's ImageView, with the default program drawable as the fallback.
            ImageSequenceHelper.loadImageType(bean, ImageSequenceHelper.ImageType.TYPE_BANNER)
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            ImageLoad.load(getContext(), s, image, R.drawable.bg_program_default);
                        }
                    }, new Action1<Throwable>() {
                        // Image lookup errors are ignored, and the page then shows no image.
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });

            TextView title = new TextView(context);
            title.setText(bean.getTitle());
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            // Half-transparent black behind the title keeps the white text readable over any
            // image.
            title.setBackgroundColor(0x80000000);
            // 8dp in pixels is 16px at density 2, giving 16px at the sides and 8px at the top and
            // bottom.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            title.setPadding(padding, padding / 2, padding, padding / 2);
            page.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after build still gets the
                    // taps; with none set, the tap is ignored.
                    if (mOnItemClick != null) {
                        mOnItemClick.onItemClick(bean);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }
    }

    public interface OnItemClick {
        void onItemClick(ProgramBean entity);
    }
}
