/*
 * Shows favourite Album entries in a RecyclerView with a cover, a title and an "updated to N"
 * line, plus an edit mode that shows a checkbox on each row. Checkbox state is not kept here; it
 * is read from listCheck, a list owned by the caller and indexed by row position. In edit mode a
 * row click does not change listCheck. It reports the requested new state through
 * OnItemCheckedChanged and leaves the caller to update the list and refresh. Outside edit mode a
 * click passes the album to onItemClick.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.db.Album;

import java.util.List;

/**
 * use：收藏时候的显示页 的适配器
 */
public class VideoFavAdapter extends RecyclerView.Adapter {
    private List<Album> list;
    private Context mContext;
    private boolean showCheck;
    private OnItemClick mOnItemClick;
    /**
     * While showCheck is true, this list must have an entry for every bound position, because each
     * bind and click looks one up here.
     */
    private List<Boolean> listCheck;

    public VideoFavAdapter(Context mContext, List<Album> list, List<Boolean> listCheck) {
        this.list = list;
        this.mContext = mContext;
        this.listCheck = listCheck;
        // Starts outside edit mode, so checkboxes stay hidden until setShowCheck(true) is called.
        this.showCheck = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_fav, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        initItemData(holder, position);
    }

    /**
     * 初始化item 数据
     */
    private void initItemData(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The row position and album are stored on the holder. Its click listener is set only
        // once, in the constructor, and this lets it act on whichever row the holder is bound to
        // now.
        viewHolder.position = position;
        Album album = list.get(position);
        viewHolder.album = album;
        Glide.with(mContext)
                .load("http://" + AppInfoHelper.getmEpgServer() + album.getAlbumPic())
                .error(R.drawable.bg_program_default)
                .placeholder(R.drawable.bg_program_default)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(viewHolder.mImageCover);
        viewHolder.mTextUpdate.setText(getVideoUpdate(album));
        viewHolder.mTextTitle.setText(album.getAlbumTitle());
        if (showCheck) {//显示复选框
            viewHolder.mCheckBox.setVisibility(View.VISIBLE);
            if (listCheck.get(position)) {
                viewHolder.mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_check);
            } else {
                viewHolder.mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_uncheck);
            }
        } else {
            viewHolder.mCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * 设置更新显示
     */
    private String getVideoUpdate(Album album) {
        String text = "";
        // A count of zero or less gives an empty string. Example: a "variety" album with count 12
        // gives update_to + "12" + qi. A null or any other type uses sets instead of qi.
        if (album.getAlbumUpdate() > 0) {
            String s;
            if (album.getAlbumType() != null && album.getAlbumType().equals("variety")) {
                s = mContext.getString(R.string.qi);
            } else {
                s = mContext.getString(R.string.sets);
            }
            text = mContext.getString(R.string.update_to) + album.getAlbumUpdate() + s;
        }
        return text;
    }

    /**
     * 编辑模式改变
     */
    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
        // Redraws every row so checkbox visibility and backgrounds follow the new mode.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * item的点击事件
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageCover;
        public TextView mTextUpdate;
        public TextView mTextTitle;
        public ImageView mCheckBox;
        private Album album;
        private int position;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageCover = (ImageView) itemView.findViewById(R.id.video_fav_img_cover);
            mTextUpdate = (TextView) itemView.findViewById(R.id.video_fav_text_update);
            mTextTitle = (TextView) itemView.findViewById(R.id.video_fav_text_title);
            mCheckBox = (ImageView) itemView.findViewById(R.id.video_fav_checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (mOnItemClick != null) {//跳转到播放页
                        if (!showCheck) {
                            mOnItemClick.onItemClick(album);
                        } else {//如果是编辑模式
                            // The reported state is the inverse of the current listCheck entry;
                            // the entry itself is left unchanged here.
                            if (listCheck.get(position)) {//选中变成非选中状态
                                mOnItemClick.OnItemCheckedChanged(position, false);
                            } else {//非选中变成选中状态
                                mOnItemClick.OnItemCheckedChanged(position, true);
                            }
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    public interface OnItemClick {
        void onItemClick(Album album);

        /**
         * Receives the clicked row's position and the checked state the click asks for.
         */
        void OnItemCheckedChanged(int position, boolean isChecked);
    }

    /**
     * 设置item的点击事件
     */
    public void setOnItemClickListener(OnItemClick onItemClick) {
        // Without a listener, clicks do nothing in either mode.
        mOnItemClick = onItemClick;
    }
}
