/*
 * Binds program cards in a RecyclerView feed. Each card shows a title, a cover image fetched from
 * the EPG server, and a favourite heart whose state comes from VodDao. Taps on play, replay, share
 * and the heart are forwarded to the two listener interfaces, which the host registers through the
 * setters; with no listener set, taps only run the trace calls. The heart keeps its current
 * favourite state as a Boolean view tag, written at bind time and flipped by setHotSate after each
 * forwarded tap, so the icon changes without querying the database again.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.WebmediaBean;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:热点Fragment适配器
 */
public class HotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "HotFragment";
    private ArrayList<ProgramBean> mData;
    private LayoutInflater mLayoutInflater;
    /**
     * Null until the host registers one; every tap checks for null before forwarding.
     */
    private OnItemPlayListener onItemPlayListener = null;
    private OnItemOnClickListener onItemOnClickListener = null;
    /**
     * Read on every bind to decide the heart state, so binding does one database query per row.
     */
    private VodDao vodDao;
    private Context context;

    public HotAdapter(Context context, ArrayList<ProgramBean> mData, VodDao vodDao) {
        this.context = context;
        this.mData = mData;
        mLayoutInflater = LayoutInflater.from(context);
        this.vodDao = vodDao;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same layout; viewType is not used.
        return new ItemViewHolder(mLayoutInflater.inflate(R.layout.adapter_hot_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Logger.d(TAG, "onBindViewHolder:" + position);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // position is the bind-time index. The click handlers below capture it, so they report the
        // index the row had when it was last bound.
        final ProgramBean programBean = mData.get(position);
        itemViewHolder.hotVideoTitle.setText(programBean.getTitle());
        // 加载图片: 优先icon, 其次poster
        String bannerUrl = "";
        if (programBean.getWebmedia() != null) {
            List<WebmediaBean> picData = programBean.getWebmedia();
            // An icon ends the search at once, while a poster is only kept until a later entry
            // replaces it. Example: [poster P1, poster P2] yields P2; [poster P1, icon I, poster
            // P3] yields I.
            for (int i = 0; i < picData.size(); i++) {
                if (picData.get(i).getMedia_type().equals("icon")) {
                    bannerUrl = picData.get(i).getImageurl();
                    break;
                } else if (picData.get(i).getMedia_type().equals("poster")) {
                    bannerUrl = picData.get(i).getImageurl();
                }
            }
        }
        // bannerUrl starts as an empty string, so it is never null here. A whitespace-only path
        // also counts as no image.
        if (!TextUtils.isEmpty(bannerUrl.trim())) {
            // 读取网络图片
            String topImageUrl = "http://" + AppInfoHelper.getmEpgServer() + bannerUrl;
            Glide.with(context).load(topImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.bg_hot_default)
                    .placeholder(R.drawable.bg_hot_default)
                    .into(((ItemViewHolder) holder).hotImage);

        } else {
            // 使用默认图片
            // A load still pending for the recycled row is cancelled, or it would cover the default.
            Glide.clear(itemViewHolder.hotImage);
            itemViewHolder.hotImage.setImageResource(R.drawable.bg_hot_default);

        }
        // Each handler brackets its body with the trace engine's enter and exit calls, so exit
        // runs even when no listener is set.
        itemViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (onItemPlayListener != null) {
                    onItemPlayListener.onItemPlayClick(position, itemViewHolder.playButton);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // 点击播放
        itemViewHolder.ll_centre_replay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (onItemPlayListener != null) {
                    onItemPlayListener.onItemPlayClick(position, itemViewHolder.ll_centre_replay);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // 点击分享
        itemViewHolder.ll_centre_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (onItemOnClickListener != null) {
                    onItemOnClickListener.onShareOnClickListener(position);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        //判断当前vod是否已收藏
        if (isHotFav(programBean.getProgram_code())) {
            // The Boolean tag is written on both branches, false included, because the heart click
            // casts getTag to boolean. A recycled view would otherwise carry another row's state.
            itemViewHolder.collectionImageView.setImageResource(R.drawable.hot_collect_seleted);
            itemViewHolder.collectionImageView.setTag(true);
        } else {
            itemViewHolder.collectionImageView.setImageResource(R.drawable.hot_collect_normal);
            itemViewHolder.collectionImageView.setTag(false);

        }
        // 点击心形
        itemViewHolder.collectionImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (onItemOnClickListener != null) {
                    // The listener receives the state before the tap, where true means it was a
                    // favourite, and only then is the icon flipped. Without a listener the icon
                    // stays as it is.
                    onItemOnClickListener.onSaveFavClick(programBean, (boolean) v.getTag());
                    setHotSate((ImageView) v);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // 点击分享
        itemViewHolder.shareImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (onItemOnClickListener != null) {
                    onItemOnClickListener.onShareOnClickListener(position);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        Logger.d(TAG, "onBindViewHolder after:" + position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Looks up each child view once at creation, so binds only set content.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView hotImage, playButton, collectionImageView, shareImageView;
        private TextView hotVideoTitle;
        public LinearLayout play_control_centre_ll, ll_centre_replay, ll_centre_share;


        public ItemViewHolder(View itemView) {
            super(itemView);
            hotImage = (ImageView) itemView.findViewById(R.id.hotImage);
            playButton = (ImageView) itemView.findViewById(R.id.playButton);
            hotVideoTitle = (TextView) itemView.findViewById(R.id.hotVideoTitle);
            shareImageView = (ImageView) itemView.findViewById(R.id.shareImageView);
            play_control_centre_ll = (LinearLayout) itemView.findViewById(R.id.play_control_centre_ll);
            collectionImageView = (ImageView) itemView.findViewById(R.id.collectionImageView);
            shareImageView = (ImageView) itemView.findViewById(R.id.shareImageView);

            ll_centre_replay = (LinearLayout) itemView.findViewById(R.id.ll_centre_replay);
            ll_centre_share = (LinearLayout) itemView.findViewById(R.id.ll_centre_share);
        }
    }

    // 查询当前Hot是否已经收藏
    private boolean isHotFav(String code) {
        // Passes the program code with the constant 2 as second argument to VodDao and returns its
        // answer unchanged.
        boolean isVodFav = vodDao.queryZJByAlbumCode(code, 2);
        return isVodFav;
    }

    /**
     * Flips the Boolean tag and swaps the icon to the one bind shows for the new state. It assumes
     * the tag was set during bind.
     */
    private void setHotSate(ImageView imageView) {
        if ((boolean) imageView.getTag()) {
            imageView.setImageResource(R.drawable.hot_collect_normal);
            imageView.setTag(false);
        } else {
            imageView.setImageResource(R.drawable.hot_collect_seleted);
            imageView.setTag(true);
        }
    }

    public void setOnItemPlayListener(OnItemPlayListener onItemPlayLitener) {
        this.onItemPlayListener = onItemPlayLitener;
    }

    public interface OnItemPlayListener {

        /**
         * v is the view that was tapped, either the play icon or the replay layout, so the host
         * can tell which one.
         */
        public void onItemPlayClick(int position, View v);

    }

    public void setOnItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.onItemOnClickListener = onItemOnClickListener;
    }

    public interface OnItemOnClickListener {

        public void onShareOnClickListener(int position);

        /**
         * isFav is the state before the tap. The adapter flips its own icon afterwards but never
         * writes to VodDao itself.
         */
        void onSaveFavClick(ProgramBean bean, boolean isFav);

    }

}
