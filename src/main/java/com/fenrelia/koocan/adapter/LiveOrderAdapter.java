/*
 * Shows the user's reservations as one flat list. Header entries, where isHeader is true, render
 * as channel-name rows, and the other entries render as program rows. getItemViewType and
 * onBindViewHolder both read isHeader, so the holder type and the cast at bind agree for each
 * position. Program rows show the reserved start time, converted when the device zone differs, and
 * a cancel button that reports its position to onOrderOnClickListener.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.bean.live.order.OrderBean;
import com.fenrelia.koocan.utils.DateTimeUtils;
import com.fenrelia.koocan.utils.Util;

import java.util.ArrayList;

/**
 * “我的预约”列表
 */
public class LiveOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "LiveItemFragment";

    private Context context;
    private ArrayList<OrderBean> mData;
    private OnOrderOnClickListener onOrderOnClickListener = null;

    /**
     * Returned by getItemViewType and compared in onCreateViewHolder; the two values only need to
     * differ.
     */
    private static final int PARENT_TYPE = 1;

    private static final int CHILD_TYPE = 0;

    public LiveOrderAdapter(Context context, ArrayList<OrderBean> mData){
        this.context = context;
        this.mData = mData;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the same check in onBindViewHolder, which casts the holder on this flag.
        boolean isParent = mData.get(position).isHeader();
        if (isParent) {
            return PARENT_TYPE;
        } else {
            return CHILD_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (PARENT_TYPE == viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_order_group_item, parent, false);
            holder = new ParentViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_order_child_item, parent, false);
            holder = new ChildViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        boolean isParent = mData.get(position).isHeader();

        if (isParent) {
            final ParentViewHolder itemViewHolder = (ParentViewHolder) holder;
            // Headers use OrderBean's own title, alias and channel_name, while child rows read
            // from getLiveChannel().
            itemViewHolder.tv_channel_name.setText(getChannelName(false,position));

        } else {

            final ChildViewHolder itemViewHolder = (ChildViewHolder) holder;
            itemViewHolder.tv_program_name.setText(mData.get(position).getLiveChannel().getAdvance_name());
            //当前预约 开始时间
            final String startTime = mData.get(position).getLiveChannel().getStart_time();
            String curTimeZone = DateTimeUtils.getSystemZoneTime(); //系统时区
            // Only the exact string GMT+08:00 shows the stored time unchanged; any other zone
            // string goes through getTimeZoneTime with the system zone.
            if ("GMT+08:00".equals(curTimeZone)) {
                itemViewHolder.tv_program_time.setText(startTime);
            } else {
                itemViewHolder.tv_program_time.setText(DateTimeUtils.getTimeZoneTime(
                        startTime, DateTimeUtils.getSystemZoneTime()));
            }

            // Set again on each bind, so a recycled row reports the position it was last bound to;
            // with no listener set, the tap is ignored.
            itemViewHolder.tv_program_cancel_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if (onOrderOnClickListener!=null){
                        onOrderOnClickListener.onOrderOnClickListener(position);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Unlike LiveInfoAdapter's version, this one does not trim: a title of "  " is not empty and
     * is returned as it is, and only null or "" falls back to channel_name.
     */
    public String getChannelName(boolean isMustChina, int position) {
        String channelName = "";
        if (isMustChina) {
            channelName = mData.get(position).getTitle();
            if (channelName == null || "".equals(channelName)) {
                channelName = mData.get(position).getChannel_name();
            }
        } else {
            if (Util.isChinaLanguage()) {
                channelName = mData.get(position).getTitle();
                if (channelName == null || "".equals(channelName)) {
                    channelName = mData.get(position).getChannel_name();
                }
            } else {
                channelName = mData.get(position).getAlias();
                if (channelName == null || "".equals(channelName)) {
                    channelName = mData.get(position).getChannel_name();
                }
            }
        }
        return channelName;
    }

    public class ChildViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_program_time;
        private TextView tv_program_name;
        private TextView tv_program_cancel_order;

        public ChildViewHolder(View itemView) {
            super(itemView);
            tv_program_time = (TextView)itemView.findViewById(R.id.tv_program_time);
            tv_program_name = (TextView)itemView.findViewById(R.id.tv_program_name);
            tv_program_cancel_order = (TextView)itemView.findViewById(R.id.tv_program_cancel_order);
        }
    }

    public class ParentViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_channel_name;

        public ParentViewHolder(View itemView) {
            super(itemView);
            tv_channel_name = (TextView)itemView.findViewById(R.id.tv_channel_name);
        }
    }

    public void setOnOrderOnClickListener(OnOrderOnClickListener onOrderOnClickListener){
        this.onOrderOnClickListener = onOrderOnClickListener;
    }


    public interface OnOrderOnClickListener{
        /**
         * Receives the adapter position of the child row whose cancel button was tapped; the
         * listener looks up the entry in its own data.
         */
        void onOrderOnClickListener(int position);
    }
}
