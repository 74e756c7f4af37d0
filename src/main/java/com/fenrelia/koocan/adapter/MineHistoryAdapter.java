/*
 * Binds a list of Album records to RecyclerView rows, each showing a cover image, an update count,
 * a title and how far the user has watched. onCreateViewHolder inflates a row, and RecordHolder
 * caches its four views. onBindViewHolder fills those views from the album at that position,
 * formatting the text through getVideoUpdate and getVideoWatch. A tap on a row hands its album to
 * the listener given through setOnItemClickListener, if one has been set.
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

public class MineHistoryAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Holds the caller's list by reference, so changes the caller makes show up here; getItemCount
     * and onBindViewHolder index straight into it.
     */
    private List<Album> recordList;
    private OnRecordsItemClick mOnItemClick;

    public MineHistoryAdapter(Context context, List<Album> recordList) {
        this.recordList = recordList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_mine_history_item, parent,false);
        RecordHolder holder = new RecordHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordHolder recordHolder = (RecordHolder)holder;
        // Declared final so the click listener created below can capture the album of this bind.
        final Album album = recordList.get(position);

        // The cover URL is plain http, built from the EPG server host plus the album's picture
        // path; DiskCacheStrategy.RESULT caches the transformed image rather than the source.
        Glide.with(mContext)
                .load("http://" + AppInfoHelper.getmEpgServer() + album.getAlbumPic())
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(recordHolder.mImageCover);
        recordHolder.mTextUpdate.setText(getVideoUpdate(album));
        recordHolder.mTextTitle.setText(album.getAlbumTitle());
        recordHolder.mTextDescribe.setText(getVideoWatch(album));
        // A new listener is set on every bind, so a recycled holder drops the listener that
        // pointed at its previous album.
        recordHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The NBSEventTraceEngine enter and exit calls bracket the handler for click
                // tracing and must stay paired.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (mOnItemClick!=null)
                    mOnItemClick.onItemClick(album);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    /***
     * 获取更新集数
     */
    private String getVideoUpdate(Album album) {

        // Returns empty text when the update count is not positive. Otherwise it returns
        // update_to, then the count, then a unit: qi for variety albums, or sets for any other
        // type, including null. For example, a variety album with an update count of 12 gives
        // update_to + "12" + qi.
        String qi = "";
        if (album.getAlbumUpdate() > 0) {
            if (album.getAlbumType() != null && album.getAlbumType().equals("variety")) {
                qi = mContext.getString(R.string.qi);
            } else {
                qi = mContext.getString(R.string.sets);
            }
            qi = mContext.getString(R.string.update_to) + album.getAlbumUpdate() + qi;
        } else {
            qi = "";
        }
        return qi;
    }

    /***
     * 获取看到的位置
     */
    private String getVideoWatch(Album album) {
        // Movies report elapsed play time in milliseconds, while other types report an episode.
        // For example, a movie at 125000 ms gives watch_to + "2" + minute, at 45000 ms it gives
        // watch_to + "45" + sec, and at 1000 ms or less it gives empty text.
        String type = album.getAlbumType();
        String qi = "";
        if (type == null || type.equals("movie")) {
            // A null type also lands in the outer branch but always yields empty text, because
            // this type check fails.
            if (type != null && album.getPlayTime() > 1000) {        /***精确到秒***/
                if (album.getPlayTime() > 60*1000) {    /***精确到分***/
                    qi = mContext.getString(R.string.watch_to) + album.getPlayTime() / 1000 / 60 + mContext.getString(R.string.minute);
                } else {
                    qi = mContext.getString(R.string.watch_to) + album.getPlayTime() / 1000 + mContext.getString(R.string.sec);
                }
            } else {
                qi = "";
            }
        } else {
            if (type.equals("variety")) {
                qi = mContext.getString(R.string.qi);
            } else {
                qi = mContext.getString(R.string.sets);
            }
            // getPlayIndex is zero-based, so index 0 is shown as 1.
            qi = mContext.getString(R.string.watch_to) + (album.getPlayIndex() + 1) + qi;
        }
        return qi;
    }

    public void setOnItemClickListener(OnRecordsItemClick listener) {
        mOnItemClick = listener;
    }


    @Override
    public int getItemCount() {
        return recordList.size();
    }

    /**
     * Looks up the four row views once, so that binding does not repeat findViewById.
     */
    static class RecordHolder extends RecyclerView.ViewHolder {
        public ImageView mImageCover;
        public TextView mTextUpdate;
        public TextView mTextTitle;
        public TextView mTextDescribe;

        public RecordHolder(View itemView) {
            super(itemView);
            mImageCover = (ImageView) itemView.findViewById(R.id.img_cover);
            mTextUpdate = (TextView) itemView.findViewById(R.id.text_update);
            mTextTitle = (TextView) itemView.findViewById(R.id.text_title);
            mTextDescribe = (TextView) itemView.findViewById(R.id.text_describe);
        }
    }
    public interface OnRecordsItemClick{
       void onItemClick(Album album);
    }
}
