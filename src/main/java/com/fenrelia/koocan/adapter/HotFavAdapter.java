/*
 * Shows saved favourite albums as cards with a cover from the EPG server and a title. It can
 * switch every card into a selection mode that shows a checkbox. The check states live in
 * listCheck, a list parallel to the album list that the caller passes in; the adapter only reads
 * it. Taps outside selection mode report the tapped view. Taps in selection mode ask the caller to
 * set the opposite of the current check. Because the adapter never changes listCheck itself, the
 * displayed check only changes once the caller updates that list and the rows are bound again.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.db.Album;

import java.util.ArrayList;

public class HotFavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Album> list;

    /**
     * Indexed by the same positions as list. It must be at least as long as list whenever
     * showCheck is true, since both bind and click read it by position.
     */
    private ArrayList<Boolean> listCheck;
    private boolean showCheck;
    private Context context;
    private OnItemClick mOnItemClick;

    public HotFavAdapter(Context context, ArrayList<Album> mData, ArrayList<Boolean> listCheck) {
        this.context = context;
        this.list = mData;
        this.listCheck = listCheck;
        this.showCheck = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot_fav, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ItemViewHolder vodHolder = (ItemViewHolder) holder;
        Album album = list.get(i);
        // 记录位置
        vodHolder.position = i;
        // 加载封面图
        Glide.with(context).load("http://" + AppInfoHelper.getmEpgServer() + album.getAlbumPic())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(R.drawable.bg_hot_default)
                .placeholder(R.drawable.bg_hot_default).into(vodHolder.mImgCover);

        vodHolder.mTitle.setText(album.getAlbumTitle());

        // The checkbox is an ImageView whose background drawable shows the check state. Outside
        // selection mode it is GONE, so it takes no space.
        if (showCheck) {
            vodHolder.hot_fav_checkbox.setVisibility(View.VISIBLE);
            if (listCheck.get(i)) {

                vodHolder.hot_fav_checkbox.setBackgroundResource(R.drawable.ic_checkbox_check);
            } else {
                vodHolder.hot_fav_checkbox.setBackgroundResource(R.drawable.ic_checkbox_uncheck);
            }

        } else {
            vodHolder.hot_fav_checkbox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NBSInstrumented
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView mImgCover;
        private TextView mTitle;
        private ImageView hot_fav_checkbox, hot_fav_play;
        private LinearLayout ll_centre_replay,ll_centre_share;

        /**
         * Bind-time index of this row, read by onClick to identify the album.
         */
        private int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
            hot_fav_play = (ImageView) itemView.findViewById(R.id.hot_fav_play);
            // The holder itself is the listener for the play icon, the replay and share layouts
            // and the whole row. All four go through onClick and are told apart only by the view
            // passed on.
            hot_fav_play.setOnClickListener(this);
            hot_fav_checkbox = (ImageView) itemView.findViewById(R.id.hot_fav_checkbox);
            mImgCover = (ImageView) itemView.findViewById(R.id.hot_fav_Image);
            mTitle = (TextView) itemView.findViewById(R.id.hot_fav_title);

            ll_centre_replay = (LinearLayout) itemView.findViewById(R.id.ll_centre_replay);
            ll_centre_replay.setOnClickListener(this);
            ll_centre_share = (LinearLayout) itemView.findViewById(R.id.ll_centre_share);
            ll_centre_share.setOnClickListener(this);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            if (mOnItemClick != null){
                if (!showCheck) {
                    mOnItemClick.onItemClick(position, view);
                } else {
                    // Example: a row whose check is true reports false, and an unchecked row
                    // reports true.
                    if (listCheck.get(position)) {
                        mOnItemClick.OnItemCheckedChanged(position, false);
                    } else {
                        mOnItemClick.OnItemCheckedChanged(position, true);
                    }
                }

            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    public void setShowCheck(boolean showCheck) {
        // Rebinds every row so the checkboxes appear or disappear together.
        this.showCheck = showCheck;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClick onItemClickListener) {
        this.mOnItemClick = onItemClickListener;
    }

    public interface OnItemClick {
        void onItemClick(int position, View view);
        void OnItemCheckedChanged(int position, boolean isCheck);
    }
}
