/*
 * A RecyclerView episode selector that always uses the entertainment item layout. Each bind sets
 * the label and the highlight color, and attaches a click listener that reports the bound position
 * to the single OnItemClick registered through setOnItemClickListener. setSelectPosition and
 * changData redraw every row.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.bean.StreamingBean;
import com.fenrelia.koocan.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SelectEpisodeTainGvAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<StreamingBean> data;
    private int mSelectPosition = 0;
    private String vodtype;

    public SelectEpisodeTainGvAdapter(Context context,  List<StreamingBean> data, String vodtype) {
        this.context = context;
        this.vodtype = vodtype;
        setData(data);
    }


    /**
     * A null list becomes an empty list so getItemCount never sees null. A non-null list is kept
     * by reference.
     */
    private void setData(List<StreamingBean> data) {
        if (null != data) {
            this.data = data;
        } else {
            this.data = new ArrayList<StreamingBean>();
        }
    }

    public void changData(List<StreamingBean> data) {
        setData(data);
        notifyDataSetChanged();
    }

    public void setSelectPosition(int position) {
        // Skips the redraw when the selection has not changed.
        if(mSelectPosition!=position){
            mSelectPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tainment_select_episode, parent, false);
        EpisodeHolder holder=new EpisodeHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        EpisodeHolder viewHolder = (EpisodeHolder) holder;
        // The label is the value Util.takeNumValue derives from the streaming name, with the full
        // name used when that value is empty.
        String sets = Util.takeNumValue(data.get(position).getStreaming_name());
        if (TextUtils.isEmpty(sets)) {
            sets = data.get(position).getStreaming_name();
        }
        viewHolder.textView.setText(sets);
        // The color is set in both branches, because a rebound holder keeps its previous color.
        if (position == mSelectPosition) {
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.color_18aaf2));
        } else {
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.color_303030));
        }
        // A new listener is created on every bind and captures the final position. The captured
        // value stays current because every data or selection change here goes through
        // notifyDataSetChanged, which rebinds all rows.
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // With no listener registered the click does nothing, though the trace calls still
                // stay paired.
                if(mOnItemClick!=null){
                    mOnItemClick.onItemClick(view,position);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private OnItemClick mOnItemClick;
    public void setOnItemClickListener(OnItemClick onItemClick){
        mOnItemClick=onItemClick;
    }

    public interface OnItemClick{
        void onItemClick(View view,int position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class EpisodeHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public EpisodeHolder(View itemView) {
            super(itemView);
            // Uses the same text view id as the activity item layout, so the entertainment layout
            // must define it.
            textView = (TextView) itemView.findViewById(R.id.item_activity_select_episode_tv);
        }
    }

}
