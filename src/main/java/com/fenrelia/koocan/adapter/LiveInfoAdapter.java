/*
 * Lists live channels as rows showing a display name, a favourite icon whose state comes from a
 * VodDao lookup, and the name of the first entry in the channel's advance list. The row at
 * curPlayIndex is drawn highlighted, with a scrolling program name and an on-air icon; the other
 * rows use normal colors and end ellipsis. Taps on the row or on the order icon go through
 * dealOnClick with TYPE_ITEM or TYPE_ORDER. Taps on the favourite icon go straight to
 * onFavOnClickListener. With no listener set, taps reach no one.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.bean.live.AdvanceBean;
import com.fenrelia.koocan.bean.live.LiveProgramBean;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.utils.Util;

import java.util.ArrayList;

/**
 * 直播频道列表
 */
public class LiveInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this list with the caller's own list rather than a copy, so the
     * caller's later changes to that list show once rows are refreshed.
     */
    private ArrayList<LiveProgramBean> mData = new ArrayList<LiveProgramBean>();
    private Context context;
    /**
     * Index of the highlighted row; -1 matches no position, so by default no row is highlighted.
     */
    private int curPlayIndex = -1;
    private OnItemOnClickListener onItemOnClickListener = null;
    /**
     * Queried once for each bound row to choose the favourite icon.
     */
    private VodDao vodDao;  //数据库操作

    public static final int TYPE_ITEM = 1;
    public static final int TYPE_ORDER = 3;

    public LiveInfoAdapter(Context context, ArrayList<LiveProgramBean> mData, VodDao vodDao){
        this.context = context;
        this.mData = mData;
        this.vodDao = vodDao;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.adapter_live_info_item, parent, false);
        ItemViewHolder vh = new ItemViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Both branches set the name color, the ellipsis mode and the status icon, so a recycled
        // row does not keep the look of the position it showed before.
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        //实现数据填充
        if (position == curPlayIndex) {
            //设置高亮
            showHighLight(itemViewHolder.itemView);
        }else{
            //设置正常显示
            showLowLight(itemViewHolder.itemView);
        }

        // Passing false lets the device language choose between title and alias.
        itemViewHolder.tv_channel_name.setText(getChannelName(false,position));
        //设置收藏状态
        if (isChannelFav(mData.get(position).getProgram_code())) {
            itemViewHolder.iv_live_fav.setImageResource(R.drawable.live_has_fav);
            // The tag carries the favourite state that is shown, on the same ImageView that
            // onFavOnClickListener receives.
            itemViewHolder.iv_live_fav.setTag(true);
        } else {
            itemViewHolder.iv_live_fav.setImageResource(R.drawable.live_no_fav);
            itemViewHolder.iv_live_fav.setTag(false);
        }

        // Listeners are set again on each bind and replace the recycled row's old ones; each
        // listener reports the position captured at this bind.
        itemViewHolder.iv_live_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (onItemOnClickListener!=null){
                    onItemOnClickListener.onFavOnClickListener(position,(ImageView) view);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Expects getAdvance() to be non-null; an empty list clears the text, so a recycled row
        // does not show another channel's program.
        if (mData.get(position).getAdvance().size() > 0) {
            // Entry 0 of the advance list is the entry that LivePopOrderAdapter styles as live.
            itemViewHolder.tv_channel_program_name.setText(mData.get(position).getAdvance().get(0).getName());
        } else {
            itemViewHolder.tv_channel_program_name.setText("");
        }

        itemViewHolder.live_info_item_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (onItemOnClickListener!=null){
                    // dealOnClick repeats the null check, so calling it from elsewhere without a
                    // listener does nothing.
                    dealOnClick(position,TYPE_ITEM);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        itemViewHolder.iv_live_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (onItemOnClickListener!=null){
                    dealOnClick(position,TYPE_ORDER);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    /**
     * 低亮显示item
     * @param itemView
     */
    private void showLowLight(View itemView) {
        ((TextView) itemView.findViewById(R.id.tv_channel_name)).setTextColor(context.getResources().getColor(R.color.color_303030));
        ((TextView) itemView.findViewById(R.id.tv_channel_program_name)).setEllipsize(TextUtils.TruncateAt.END);
        ((ImageView) itemView.findViewById(R.id.iv_live_status)).setImageResource(R.drawable.live_off);
    }

    /**
     * 高亮显示选中item信息
     * @param itemView
     */
    private void showHighLight(View itemView) {
        ((TextView) itemView.findViewById(R.id.tv_channel_name)).setTextColor(context.getResources().getColor(R.color.color_ff8400));
        ((TextView) itemView.findViewById(R.id.tv_channel_program_name)).setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A MARQUEE TextView scrolls only while it is selected, so this line is what starts the
        // program name moving.
        itemView.findViewById(R.id.tv_channel_program_name).setSelected(true);
        ((ImageView) itemView.findViewById(R.id.iv_live_status)).setImageResource(R.drawable.live_on);
    }

    /**
     * Uses the title when isMustChina is true or the language is Chinese, otherwise the alias. A
     * value that is absent or empty after trim falls back to channel_name. The method only reads
     * data.
     */
    public String getChannelName(boolean isMustChina, int position) {
        String channelName = "";
        if (isMustChina) {
            // Example: the title "  News  " gives "News"; the title "   " trims to empty and falls
            // back to channel_name.
            channelName = mData.get(position).getTitle() == null ? "" : mData.get(position).getTitle().trim();
            if (channelName == null || "".equals(channelName)) {
                channelName = mData.get(position).getChannel_name();
            }
        } else {
            if (Util.isChinaLanguage()) {
                channelName = mData.get(position).getTitle() == null ? "" : mData.get(position).getTitle().trim();
                if (channelName == null || "".equals(channelName)) {
                    channelName = mData.get(position).getChannel_name();
                }
            } else {
                channelName = mData.get(position).getAlias() == null ? "" : mData.get(position).getAlias().trim();
                if (channelName == null || "".equals(channelName)) {
                    channelName = mData.get(position).getChannel_name();
                }
            }
        }
        return channelName;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound against it.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Looks up the row's views once per holder; showHighLight and showLowLight still find them on
     * itemView.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_channel_name;
        private TextView tv_channel_program_name;
        private ImageView iv_live_order;
        private ImageView iv_live_fav;
        private RelativeLayout live_info_item_rl;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_channel_name = (TextView)itemView.findViewById(R.id.tv_channel_name);
            tv_channel_program_name = (TextView)itemView.findViewById(R.id.tv_channel_program_name);
            iv_live_order = (ImageView)itemView.findViewById(R.id.iv_live_order);
            iv_live_fav = (ImageView)itemView.findViewById(R.id.iv_live_fav);
            live_info_item_rl = (RelativeLayout)itemView.findViewById(R.id.live_info_item_rl);
        }
    }


    /**
     * type is TYPE_ITEM for a row tap and TYPE_ORDER for the order icon.
     */
    public void dealOnClick(int position, int type){
        if (onItemOnClickListener!=null){
            onItemOnClickListener.onItemOnClickListener(position,type);
        }
    }

    /**
     * 是否收藏
     */
    private boolean isChannelFav(String code) {
        return vodDao.queryLiveChannelByCode(code);
    }

    public void setOnItemOnClickListener(OnItemOnClickListener onItemOnClickListener){
        this.onItemOnClickListener = onItemOnClickListener;
    }

    public void setCurPlayIndex(int curPlayIndex){
        // Only stores the index; a row shows the new state when it is next bound, so the caller
        // must refresh both the old and the new position.
        this.curPlayIndex = curPlayIndex;
    }

    public int getCurPlayIndex() {
        return curPlayIndex;
    }

    public interface OnItemOnClickListener{
        void onItemOnClickListener(int position,int type);
        /**
         * Receives the tapped icon itself; its tag holds the favourite state set at bind.
         */
        void onFavOnClickListener(int position,ImageView iv_live_fav);
    }
}
