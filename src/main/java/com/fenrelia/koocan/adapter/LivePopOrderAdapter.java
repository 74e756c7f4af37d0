/*
 * Lists the advance entries of one channel in a popup, treating entry 0 as the program on air and
 * the later entries as programs that can be reserved. For each later row, bind asks VodDao whether
 * a reservation exists for the channel code and start time, and it styles the order button to
 * match, with a Boolean tag holding that state. A tap negates the tag, and saveLiveOrder adds or
 * deletes the database row and the alarm. The live_order_chanel preference is then updated from
 * the channel's reservation count, and setProgramOrderState flips the button.
 */
package com.fenrelia.koocan.adapter;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.bean.live.AdvanceBean;
import com.fenrelia.koocan.bean.live.LiveProgramBean;
import com.fenrelia.koocan.db.LiveOrder;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.fragment.LiveFragment;
import com.fenrelia.koocan.utils.AlarmUtil;
import com.fenrelia.koocan.utils.DateTimeUtils;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;

/**
 * 频道预约弹窗 适配器
 */
public class LivePopOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "LiveItemFragment";
    /**
     * Stored as the channel type on each new reservation.
     */
    private String liveType;

    private Context context;
    private LiveProgramBean mData;
    private VodDao vodDao;

    public LivePopOrderAdapter(Context context, LiveProgramBean mData, VodDao vodDao, String liveType){
        this.context = context;
        this.mData = mData;
        this.vodDao = vodDao;
        this.liveType = liveType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_live_pop_order_item, parent, false);

        ItemViewHolder vh = new ItemViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Row 0 sets no tag; the click handler skips position 0, so the Boolean cast of the tag
        // runs only for rows whose bind set it.
        if (0 == position) {
            //正在直播的节目设置高亮
            itemViewHolder.tv_program_name.setTextColor(context.getResources().getColor(R.color.color_ff8400));
            itemViewHolder.tv_program_time.setTextColor(context.getResources().getColor(R.color.color_ff8400));
            itemViewHolder.tv_program_order.setBackgroundResource(R.drawable.bg_live_order_living);
            itemViewHolder.tv_program_order.setText(R.string.live_living);
            itemViewHolder.tv_program_order.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        } else {
            // Later rows only reset the name and time colors here; setOrderStatus or
            // setNoOrderStatus below restyle their button fully, which also removes any live
            // styling left from a recycled row 0.
            itemViewHolder.tv_program_name.setTextColor(context.getResources().getColor(R.color.color_969696));
            itemViewHolder.tv_program_time.setTextColor(context.getResources().getColor(R.color.color_969696));
        }
        itemViewHolder.tv_program_name.setText(mData.getAdvance().get(position).getName());

        //当前预约 开始时间
        final String startTime = DateTimeUtils.splitToStartTime(mData.getAdvance().get(position)
                .getRange());
        String curTimeZone = DateTimeUtils.getSystemZoneTime(); //系统时区
        if ("GMT+08:00".equals(curTimeZone)) {
            itemViewHolder.tv_program_time.setText(startTime);
        } else {
            //获取其他时区时间
            itemViewHolder.tv_program_time.setText(DateTimeUtils.getTimeZoneTime(
                    startTime, DateTimeUtils.getSystemZoneTime()));
        }

        if (position != 0) {
            if (isProgramOrder(mData.getProgram_code(), startTime) > 0) {
                setOrderStatus(itemViewHolder.tv_program_order);
            }else{
                setNoOrderStatus(itemViewHolder.tv_program_order);
            }
        }

        itemViewHolder.tv_program_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (position != 0) {
                    //当前进行的节目 不能添加预约
                    String orderChannel = (String) SharedPreferencesUtil.get(context.getApplicationContext(),
                            "live_order_chanel", "");
                    // The tag is the state shown before this tap, so true here means the user is
                    // reserving.
                    boolean toOrder = !(boolean)view.getTag();
                    // true only for an order request; a cancel always returns false. The
                    // live_order_chanel preference holds program codes each followed by '&', and
                    // codes match whole. A code is added when the channel's order count reaches 1.
                    if (saveLiveOrder(mData, position, startTime, liveType,toOrder)) {
                        //预约成功
                        if (!("&" + orderChannel).contains("&" + mData.getProgram_code() + "&")
                                && vodDao.queryLiveOrderSizeByCode(mData.getProgram_code()) == 1) {
                            //记录该频道已有预约
                            SharedPreferencesUtil.put(context.getApplicationContext(),
                                    "live_order_chanel", orderChannel + mData.getProgram_code() + "&");
                        }
                    } else {
                        //取消预约
                        if (("&" + orderChannel).contains("&" + mData.getProgram_code() + "&")
                                && vodDao.queryLiveOrderSizeByCode(mData.getProgram_code()) == 0) {
                            // Example: with orderChannel "A&B&" and code B, "&A&B&" becomes "&A&",
                            // and substring(1) gives "A&". The leading '&' lets the first code
                            // also match whole.
                            orderChannel = ("&" + orderChannel).replace("&" + mData.getProgram_code() + "&", "&").substring(1);
                            SharedPreferencesUtil.put(context.getApplicationContext(),
                                    "live_order_chanel", orderChannel);
                        }
                    }
                    // Flips the button from the tag read before the tap, so the display follows
                    // toOrder even when saveLiveOrder changed nothing in the database.
                    setProgramOrderState((TextView) view);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    /**
     * 有预约状态
     * @param textView
     */
    public void setOrderStatus(TextView textView) {
        textView.setText(R.string.live_has_ordered);
        textView.setTextColor(context.getResources().getColor(R.color.color_ffffff));
        textView.setBackgroundResource(R.drawable.bg_live_has_order);
        // The click handler and setProgramOrderState read this tag, so each status change goes
        // through this method or setNoOrderStatus to keep the text and the tag in step.
        textView.setTag(true);
    }

    /**
     * 无预约状态
     * @param textView
     */
    private void setNoOrderStatus(TextView textView) {
        textView.setText(R.string.live_order);
        textView.setTextColor(context.getResources().getColor(R.color.color_303030));
        textView.setBackgroundResource(R.drawable.bg_live_order);
        textView.setTag(false);
    }

    /**
     * 判断节目是否被预约
     */
    private int isProgramOrder(String program_code, String start_time) {
        // Callers treat 0 as not reserved and any value above 0 as reserved.
        return vodDao.queryLiveOrderByCodeAndTime(program_code, start_time);
    }

    /**
     * 设置节目预约
     */
    private void setProgramOrderState(TextView tv) {
        // Reads the tag as the old state, so a status method must have set the tag first.
        if ((boolean)tv.getTag()) {
            setNoOrderStatus(tv);
        } else {
            setOrderStatus(tv);
        }
    }

    /**
     * 点击预约操作
     */
    public boolean saveLiveOrder(LiveProgramBean live, int position, String startTime, String type,boolean isOrder) {
        boolean isSuc = false;
        // Used by both branches: the add path sets an alarm with it and the delete path cancels
        // one.
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Reserving returns true even when a row already exists and nothing is added; cancelling
        // always returns false.
        if (isOrder) {
            isSuc = true;
            // Prevents a duplicate row and a second alarm when the same slot is reserved again.
            if (isProgramOrder(live.getProgram_code(), startTime) == 0) {
                /***************************************** 添加预约操作 **************************************************/
                //创建预约实体
                LiveOrder liveOrder = new LiveOrder();
                liveOrder.setChannel_type(type);
                liveOrder.setProgram_code(live.getProgram_code());
                //hashCode to requestCode
                liveOrder.setLive_order_id((live.getProgram_code() + startTime).hashCode());
                liveOrder.setStart_time(startTime);
                // position must point to the same advance entry whose range gave startTime.
                liveOrder.setEnd_time(DateTimeUtils.splitToEndTime(live.getAdvance().get(position).getRange()));
                liveOrder.setCHID(live.getCHID());
                liveOrder.setTitle(live.getTitle());
                liveOrder.setAlias(live.getAlias());
                liveOrder.setChannel_name(live.getChannel_name());
                liveOrder.setAdvance_name(live.getAdvance().get(position).getName());
                liveOrder.setSaveTime(DateTimeUtils.getCurTimeByChina());
                //保存到数据库
                vodDao.saveLiveOrder(liveOrder);
                Logger.d(TAG, "添加预约成功");
                //设置闹钟
                AlarmUtil.setAlarm(context, aManager, liveOrder);
                // Set only when a reservation is actually added.
                LiveFragment.isOnClickOrder = true;
            }
        } else {
            /***************************************** 删除预约操作 **************************************************/
            //删除数据库预约
            vodDao.deleteLiveOrderByCodeAndTime(live.getProgram_code(), startTime);
            //取消闹钟
            AlarmUtil.cancelAlarm(context, aManager, (live.getProgram_code() + startTime).hashCode());
            Logger.d(TAG, "删除预约成功");
        }
        return isSuc;
    }

    @Override
    public int getItemCount() {
        // A null advance list shows as empty; bind reads an entry at every counted position.
        return mData.getAdvance() != null ? mData.getAdvance().size() : 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_program_time;
        private TextView tv_program_name;
        private TextView tv_program_order;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_program_time = (TextView)itemView.findViewById(R.id.tv_program_time);
            tv_program_name = (TextView)itemView.findViewById(R.id.tv_program_name);
            tv_program_order = (TextView)itemView.findViewById(R.id.tv_program_order);
        }
    }
}
