/*
 * Shows favourited albums as cover tiles, each with an optional checkbox badge for multi-select.
 * listCheck is a list of check states at the same indices as mList; the caller supplies it, and
 * the adapter only reads it. A tap either opens the album through onItemClick or, in check mode,
 * reports the flipped state for that index. The badge changes only after the caller updates
 * listCheck and the adapter redraws.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.db.Album;

import java.util.List;

public class SpecialFavAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private List<Album>mList;
    /**
     * Starts as false. setShowCheck switches it and redraws every tile.
     */
    private boolean showCheck;
    private List<Boolean>listCheck;
    private OnItemClick mOnItemClick;
    public interface OnItemClick{
        void OnItemCheckedChanged(int position, boolean checked);
        void onItemClick(Album album);
    }
    public SpecialFavAdapter(Context context,List<Album>list,List<Boolean>listCheck){
        this.mContext=context;
        this.mList=list;
        this.listCheck=listCheck;
        showCheck=false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_topic_fav,parent,false);
        TopicFavHolder holder=new TopicFavHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TopicFavHolder specialHolder=(TopicFavHolder)holder;
        // Position and album are stored on the holder because the click listener, attached once in
        // the holder's constructor, reads them when the tile is tapped.
        specialHolder.position=position;
        Album album=mList.get(position);
        specialHolder.album=album;
        if(showCheck){
            specialHolder.mCheckBox.setVisibility(View.VISIBLE);
            // In check mode listCheck must have an entry for every position in mList.
            if(listCheck.get(position)){
                specialHolder.mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_check);
            }else {
                specialHolder.mCheckBox.setBackgroundResource(R.drawable.ic_checkbox_uncheck);
            }
        }else {
            specialHolder.mCheckBox.setVisibility(View.GONE);
        }
        //图片
        Glide.with(mContext).load("http://"+ AppInfoHelper.getmEpgServer()+album.getAlbumPic()).diskCacheStrategy(DiskCacheStrategy.RESULT).into(specialHolder.imgCover);

    }

    public void setShowCheck(boolean show){
        showCheck=show;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class TopicFavHolder extends RecyclerView.ViewHolder{
        public ImageView imgCover;
        public ImageView mCheckBox;
        private Album album;
        private int position;
        public TopicFavHolder(View itemView){
            super(itemView);
            imgCover=(ImageView)itemView.findViewById(R.id.topic_fav_item_img);
            mCheckBox=(ImageView)itemView.findViewById(R.id.topic_fav_checkbox);
            // One listener is created per holder, and it uses whatever the latest bind stored on
            // that holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if(mOnItemClick!=null){
                        if(!showCheck){
                            mOnItemClick.onItemClick(album);
                        }else {
                            // Reports the opposite of the current state: checked gives false,
                            // unchecked gives true. listCheck itself is not changed here.
                            if(listCheck.get(position)){
                                mOnItemClick.OnItemCheckedChanged(position,false);
                            }else {
                                mOnItemClick.OnItemCheckedChanged(position,true);
                            }
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClick onItemClickListener){
        this.mOnItemClick=onItemClickListener;
    }
}
