/*
 * Lists the upcoming schedule of one live channel and lets the user book or cancel a reminder for
 * each entry. The host calls setLiveBean before rows are bound and setLiveType before a booking
 * tap, because the channel's program code, type and schedule are read from them. Row 0 is the
 * entry on air and is shown as live. Every other row shows its booked state from VodDao, keyed by
 * program code and start time. A booking tap saves or deletes the LiveOrder, sets or cancels its
 * alarm, keeps a preference listing channels with bookings, flips the button and posts a sticky
 * live_order event.
 */
package com.fenrelia.koocan.adapter;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.CrashApplication;
import com.fenrelia.koocan.bean.event.BroadCastEvent;
import com.fenrelia.koocan.bean.live.AdvanceBean;
import com.fenrelia.koocan.bean.live.LiveProgramBean;
import com.fenrelia.koocan.db.LiveOrder;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.fragment.LiveFragment;
import com.fenrelia.koocan.utils.AlarmUtil;
import com.fenrelia.koocan.utils.DateTimeUtils;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;

public class LiveForeshowItemAdapter extends BaseQuickAdapter<AdvanceBean, BaseViewHolder> {
    private String programCode;
    private String liveType;
    private LiveProgramBean liveBean;
    /**
     * Both fields use the application context held by CrashApplication, not the context of any
     * screen.
     */
    private VodDao vodDao = new VodDao(CrashApplication.mContext);
    private Context mContext = CrashApplication.mContext;

    public LiveForeshowItemAdapter() {
        super(R.layout.adapter_live_foreshow_item, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, AdvanceBean item) {
        final int position = helper.getLayoutPosition();
        // beginTime stays in the form taken from the range; only the shown text is converted.
        // Bookings are therefore stored and looked up by the unconverted start time.
        final String beginTime = DateTimeUtils.splitToStartTime(item.getRange());
        String title = item.getName();
        // The time is converted only when the system zone string is not exactly GMT+08:00.
        if ("GMT+08:00".equals(DateTimeUtils.getSystemZoneTime())) {
            helper.setText(R.id.text_time, beginTime)
                    .setText(R.id.text_title, title);
        } else {
            helper.setText(R.id.text_time, DateTimeUtils.getTimeZoneTime(beginTime, DateTimeUtils.getSystemZoneTime()))
                    .setText(R.id.text_title, title);
        }
        // Row 0 gets the live label and no Boolean tag on its button; its click path below never
        // reads the tag.
        if (position == 0) {
            helper.setTextColor(R.id.text_time, mContext.getResources().getColor(R.color.color_ff8400))
                    .setTextColor(R.id.text_title, mContext.getResources().getColor(R.color.color_ff8400))
                    .setTextColor(R.id.text_order, mContext.getResources().getColor(R.color.white))
                    .setText(R.id.text_order, R.string.live_living)
                    .setBackgroundRes(R.id.text_order, R.drawable.bg_live_order_living);
        } else {
            helper.setTextColor(R.id.text_title, mContext.getResources().getColor(R.color.white))
                    .setTextColor(R.id.text_time, mContext.getResources().getColor(R.color.white));
            // isProgramOrder returns a count from VodDao, and any value above 0 counts as booked.
            if (isProgramOrder(programCode, beginTime) > 0) {
                setOrderStatus((TextView) helper.getView(R.id.text_order), true);
            } else {
                setOrderStatus((TextView) helper.getView(R.id.text_order), false);
            }
        }

        helper.getView(R.id.text_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // 正在直播的节目不可预约
                if (position != 0){
                    // This preference holds program codes each followed by "&", for example
                    // "A&B&". A code is added when a save leaves exactly one order for it, and
                    // removed when no orders remain. Codes match whole, not as part of another.
                    String orderChannel = (String) SharedPreferencesUtil.get(mContext, "live_order_chanel", "");
                    // The tag holds the booked state before the tap, so its negation asks to book
                    // an unbooked entry or cancel a booked one. The save runs before the count
                    // query, so the count already includes or excludes this entry.
                    if (saveLiveOrder(liveBean, position, beginTime, liveType, !(boolean) v.getTag())) {
                        if (!("&" + orderChannel).contains("&" + programCode + "&")) {
                            if (vodDao.queryLiveOrderSizeByCode(programCode) == 1) {
                                SharedPreferencesUtil.put(mContext, "live_order_chanel", orderChannel + programCode + "&");
                            }
                        }
                    } else {
                        if (("&" + orderChannel).contains("&" + programCode + "&")) {
                            if (vodDao.queryLiveOrderSizeByCode(programCode) == 0) {
                                // Example: orderChannel "A&B&" with code B becomes "&A&B&", then
                                // "&A&" after the replace, and "A&" once the leading "&" is
                                // dropped.
                                orderChannel = ("&" + orderChannel).replace("&" + programCode + "&", "&").substring(1);
                                SharedPreferencesUtil.put(mContext, "live_order_chanel", orderChannel);
                            }
                        }
                    }
                    // Flips from the tag, which still holds the state before the tap.
                    setProgramOrderState((TextView) v);
                    // 预约改变发出广播
                    EventBus.getDefault().postSticky(new BroadCastEvent("live_order"));
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void setProgramOrderState(TextView textView) {
        if ((boolean) textView.getTag()) {
            setOrderStatus(textView, false);
        } else {
            setOrderStatus(textView, true);
        }
    }

    /**
     * Sets the label, colors and background, and writes the Boolean tag that click handling reads.
     * It is the only place in this adapter that sets that tag.
     */
    public void setOrderStatus(TextView textView, boolean isOrder) {
        if (isOrder) {
            textView.setText(R.string.live_has_ordered);
            textView.setTextColor(mContext.getResources().getColor(R.color.white));
            textView.setBackgroundResource(R.drawable.bg_live_has_order);
            textView.setTag(true);
        } else {
            textView.setText(R.string.live_order);
            textView.setTextColor(mContext.getResources().getColor(R.color.color_303030));
            textView.setBackgroundResource(R.drawable.bg_live_order);
            textView.setTag(false);
        }
    }

    private int isProgramOrder(String programId, String startTime) {
        return vodDao.queryLiveOrderByCodeAndTime(programId, startTime);
    }

    /**
     * position must index liveBean's advance list, since the end time and entry name are read from
     * it. Booking returns true even when an order already exists for that start time, and no
     * duplicate is saved. Cancelling always returns false.
     */
    public boolean saveLiveOrder(LiveProgramBean liveBean, int position, String beginTime, String liveType, boolean isOrder) {
        boolean saveState = false;
        if (isOrder) {// 点击预约
            if (isProgramOrder(liveBean.getProgram_code(), beginTime) == 0) {
                LiveOrder liveOrder = new LiveOrder();
                liveOrder.setChannel_type(liveType);
                liveOrder.setProgram_code(liveBean.getProgram_code());
                // The order id is the hash of program code plus start time, the same value
                // cancelAlarm receives below, so the alarm set here is the one cancelled later.
                liveOrder.setLive_order_id((liveBean.getProgram_code() + beginTime).hashCode());
                liveOrder.setStart_time(beginTime);
                String endTime = DateTimeUtils.splitToEndTime(liveBean.getAdvance().get(position).getRange());
                liveOrder.setEnd_time(endTime);
                liveOrder.setCHID(liveBean.getCHID());
                liveOrder.setTitle(liveBean.getTitle());
                liveOrder.setAlias(liveBean.getAlias());
                liveOrder.setChannel_name(liveBean.getChannel_name());
                liveOrder.setAdvance_name(liveBean.getAdvance().get(position).getName());
                liveOrder.setSaveTime(DateTimeUtils.getCurTimeByChina());
                vodDao.saveLiveOrder(liveOrder);
                AlarmUtil.setAlarm(mContext, (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE), liveOrder);
                // The static flag on LiveFragment is raised only when a new order was actually
                // saved.
                LiveFragment.isOnClickOrder = true;
            }
            saveState = true;
        } else {// 点击取消
            saveState = false;
            // 取消为了仅去除当前某一个选择的多条预约中的指定一条预约，所以需要判断startTime
            vodDao.deleteLiveOrderByCodeAndTime(liveBean.getProgram_code(), beginTime);
            AlarmUtil.cancelAlarm(mContext, (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE), (liveBean.getProgram_code() + beginTime).hashCode());
        }
        return saveState;
    }

    public void setLiveBean(LiveProgramBean liveBean) {
        this.liveBean = liveBean;
        // programCode is taken from the bean here, so convert and the click handler use the code
        // of the bean last set.
        this.programCode = liveBean.getProgram_code();
    }

    public void setLiveType(String liveType) {
        this.liveType = liveType;
    }
}
