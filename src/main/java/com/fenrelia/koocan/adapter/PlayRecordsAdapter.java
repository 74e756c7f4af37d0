/*
 * Fills a list of played Album records in which each row can show a checkbox for multi-select.
 * getView reuses a RecordHolder stored in the row's tag and binds the cover, update text, title
 * and watched position. It also sets the checkbox from the listCheck entry at the same position.
 * setShowCheck switches between normal mode, where tapping a cover opens the album through the
 * listener, and select mode, where the tap toggles the checkbox. Each checkbox change is reported
 * with the recordTimeRange given at construction and the row position.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.db.Album;

import java.util.List;

public class PlayRecordsAdapter extends BaseAdapter {
    private List<Album> recordList;
    private Context mContext;
    private boolean showCheck;
    private OnRecordsItemClick mOnItemClick;
    /**
     * Parallel to recordList: getView reads the entry at each position, so this list must be at
     * least as long as recordList. This class only reads it; changes go out to the listener
     * instead.
     */
    private List<Boolean> listCheck;
    /**
     * Passed back unchanged with every checkbox callback.
     */
    private int recordTimeRange;

    public PlayRecordsAdapter(Context context, List<Album> recordList, List<Boolean> listCheck, int recordTimeRange) {
        this.mContext = context;
        this.recordList = recordList;
        this.listCheck=listCheck;
        this.recordTimeRange=recordTimeRange;
        showCheck = false;
    }

    @Override
    public int getCount() {
        return recordList.size();
    }

    @Override
    public Object getItem(int position) {
        return recordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows the row's place, not the album.
        return position;
    }

    public void setOnItemClickListener(OnRecordsItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordHolder holder;
        // A fresh row gets a holder kept in its tag; a recycled row reuses that holder and the
        // listeners set in its constructor.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_play_records, parent, false);
            holder = new RecordHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }
        final Album album = recordList.get(position);

        // position and album must be set before setChecked below, because setChecked can fire
        // onCheckedChanged on this holder, and that callback reports holder.position.
        holder.position=position;
        holder.album=album;

        // error and placeholder both show the default program image, so a recycled row never keeps
        // the old cover while loading or after a failed load.
        Glide.with(mContext)
                .load("http://" + AppInfoHelper.getmEpgServer() + album.getAlbumPic())
                .error(R.drawable.bg_program_default)
                .placeholder(R.drawable.bg_program_default)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.mImageCover);
        holder.mTextUpdate.setText(getVideoUpdate(album));
        holder.mTextTitle.setText(album.getAlbumTitle());
        holder.mTextDescribe.setText(getVideoWatch(album));
        // When the stored value differs from the recycled row's state, this call fires the
        // checkbox listener, which then hears a change for this position carrying the value it
        // already holds.
        holder.mCheckBox.setChecked(listCheck.get(position));
        // GONE rather than INVISIBLE, so the checkbox takes no space outside select mode.
        if (showCheck)
            holder.mCheckBox.setVisibility(View.VISIBLE);
        else
            holder.mCheckBox.setVisibility(View.GONE);
        return convertView;
    }

    /***
     * 获取更新集数
     */
    private String getVideoUpdate(Album album) {
        String qi = "";
        // Same format as in MineHistoryAdapter: empty when the update count is not positive,
        // otherwise update_to, the count, and qi for variety or sets for any other type.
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
        // Same rules as in MineHistoryAdapter: play time is in milliseconds, so 90000 gives 1
        // minute and 30000 gives 30 seconds, while episodes are shown one-based.
        String type = album.getAlbumType();
        String qi = "";
        if (type == null || type.equals("movie")) {
            if (type != null && album.getPlayTime() > 1000) {
                if (album.getPlayTime() > 60*1000) {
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
            qi = mContext.getString(R.string.watch_to) + (album.getPlayIndex() + 1) + qi;
        }
        return qi;
    }



    public boolean getShowCheck() {
        return showCheck;
    }

    public void setShowCheck(boolean showCheck) {
        // notifyDataSetChanged rebinds the visible rows so that their checkboxes appear or hide.
        this.showCheck = showCheck;
        notifyDataSetChanged();
    }

    /**
     * Listens to the cover image only, not the whole row, plus the checkbox; one holder serves its
     * row for as long as the view is reused.
     */
    @NBSInstrumented
    public class RecordHolder implements View.OnClickListener, CheckBox.OnCheckedChangeListener {
        public ImageView mImageCover;
        public CheckBox mCheckBox;
        public TextView mTextUpdate;
        public TextView mTextTitle;
        public TextView mTextDescribe;
        public   int position;
        public  Album album;

        public RecordHolder(View itemView) {
            mImageCover = (ImageView) itemView.findViewById(R.id.record_img_cover);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.record_checkbox);
            mTextUpdate = (TextView) itemView.findViewById(R.id.record_text_update);
            mTextTitle = (TextView) itemView.findViewById(R.id.record_text_title);
            mTextDescribe = (TextView) itemView.findViewById(R.id.record_describe);
            mImageCover.setOnClickListener(this);
            mCheckBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Without a listener nothing happens, not even the toggle.
            if (mOnItemClick != null) {
                if (!showCheck)
                    mOnItemClick.onItemClick(album);
                else {
                    // The toggle goes through setChecked, which triggers onCheckedChanged and so
                    // reaches the listener with the new state.
                    if (mCheckBox.isChecked()) {
                        mCheckBox.setChecked(false);
                    } else
                        mCheckBox.setChecked(true);

                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mOnItemClick!= null)
                mOnItemClick.OnItemCheckedChanged(recordTimeRange,position,isChecked);
        }
    }

    public interface OnRecordsItemClick {
        void onItemClick(Album album);

        /**
         * Receives recordTimeRange, the row position and the new checked state.
         */
        void OnItemCheckedChanged(int recordTimeRange,int position, boolean checked);
    }

}
