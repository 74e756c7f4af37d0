/*
 * Shows the user's booked live-program reminders as a list grouped by channel: one header row per
 * channel, followed by that channel's orders that have not started yet. The booked channel codes
 * are read from the "&"-joined preference "live_order_chanel", and each channel's orders come from
 * vodDao. Channels that end up with no orders are removed from that preference. Loading only runs
 * when the page is visible and its view is built. It is started by visibility changes, view
 * creation, swipe-to-refresh and a "live_order" broadcast event. Cancelling a row cancels its
 * alarm, deletes its database record and removes the row, together with the header when it was the
 * channel's only order.
 */
package com.fenrelia.koocan.fragment;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.adapter.LiveOrderAdapter;
import com.fenrelia.koocan.bean.event.BroadCastEvent;
import com.fenrelia.koocan.bean.event.RemindPlayEvent;
import com.fenrelia.koocan.bean.live.order.OrderBean;
import com.fenrelia.koocan.db.LiveOrder;
import com.fenrelia.koocan.utils.AlarmUtil;
import com.fenrelia.koocan.utils.DateTimeUtils;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;
import com.fenrelia.koocan.utils.Util;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 直播预约列表
 */

public class LiveOrderFragment extends BaseLiveFragment implements SwipeRefreshLayout.OnRefreshListener,LiveOrderAdapter.OnOrderOnClickListener {
    private final String TAG = "LiveOrderFragment";
    /**
     * Set once initView has bound the views and cleared in onDestroy. While it is false,
     * requestData does nothing.
     */
    private boolean isPrepared=false;
    private RecyclerView live_order_recycleView;
    private LiveOrderAdapter liveOrderAdapter;
    /**
     * Rows backing the adapter. A header OrderBean, built with true, is followed by the order rows
     * of its channel, e.g. [H1, a, b, H2, c].
     */
    private ArrayList<OrderBean> mData;
    /**
     * Read from the "type" argument. Here it is only checked for null before the loading dialog is
     * closed when the page is hidden.
     */
    private String liveType;
    private RelativeLayout no_order_reminder_rl;
    private SwipeRefreshLayout refreshLayout;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This requires the fragment to be created with arguments; getArguments() returning null
        // would throw here.
        liveType=getArguments().getString("type");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can be called before onCreateView. requestData ignores the call until the view is built,
        // and initView loads then.
        if (getUserVisibleHint()) {
            //显示
            if (LiveFragment.isOnClickOrder){
                requestData(false);
                LiveFragment.isOnClickOrder=false;
            }else if (mData==null||mData.size()==0)
                requestData(false);
            // The page subscribes only while visible and unsubscribes when hidden, so the two
            // @Subscribe handlers only act while the page is shown.
            EventBus.getDefault().register(this);
        } else {
           // The dialog is closed only once the fragment has been created and its view built.
           if (liveType!=null&&isPrepared)
                Util.closeLoading();
            if (refreshLayout!=null&&refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
            EventBus.getDefault().unregister(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        live_order_recycleView= (RecyclerView) view.findViewById(R.id.live_order_recycleView);
        live_order_recycleView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        // A new list is made for each built view, so a rebuilt view starts empty and is filled by
        // the requestData call below.
        mData=new ArrayList<>();
        liveOrderAdapter=new LiveOrderAdapter(context,mData);
        liveOrderAdapter.setOnOrderOnClickListener(this);
        live_order_recycleView.setAdapter(liveOrderAdapter);
        refreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        no_order_reminder_rl= (RelativeLayout) view.findViewById(R.id.no_order_reminder_rl);
        isPrepared=true;
        // A page already shown before its view was built loads now.
        requestData(false);
    }

    /**
     * isRefresh is true only for swipe-to-refresh. In that case no loading dialog is shown, and
     * the refresh spinner is stopped at the end. Other callers pass false and get the dialog.
     */
    private void initOrderData(boolean isRefresh){
        // Orders whose start has passed are deleted, so their slot can be ordered again.
        AlarmUtil.getAlarmData(vodDao);
        ArrayList<String> channelData=new ArrayList<>();
        getOrderChannelData(channelData);
        Logger.d(LiveOrderFragment.class.getSimpleName(), "channelData size:" + channelData.size());
        // With an empty preference, "".split("&") gives one empty piece, which getOrderChannelData
        // skips, so this branch shows the empty view.
        if (channelData==null||channelData.size()<=0){
            //隐藏recycle
            liveOrderAdapter.notifyItemRangeRemoved(0,mData.size());
            mData.clear();
            isShowEmptyOrder();
        }else {
            if (!isRefresh)
                Util.showLoading(context);
            if (mData!=null){
                liveOrderAdapter.notifyItemRangeRemoved(0,mData.size());
                mData.clear();
            }
            for (int i=0;i<channelData.size();i++){
                ArrayList<LiveOrder> temList= (ArrayList<LiveOrder>) vodDao.queryLiveOrderDataByCode(channelData.get(i));
                if (temList!= null&&temList.size()>0){
                    // The header is added before the time filter below, and taken out again if
                    // every order of the channel is dropped.
                    mData.add(new OrderBean(true,temList.get(0).getTitle(),temList.get(0).getAlias(),temList.get(0).getChannel_name()));
                    // When a started order is removed, j steps back so the element shifted into
                    // slot j is checked too. For [A started, B upcoming]: A is removed, j goes to
                    // -1 then 0, and B is kept.
                    for (int j=0;j<temList.size();j++){
                        //判断时间是否过期
                        boolean notStarted=DateTimeUtils.currentTimeBeforeTime(temList.get(j).getStart_time());
                        if (notStarted){
                            mData.add(new OrderBean(temList.get(j)));
                        }else {
                            temList.remove(j);
                            j--;
                        }
                    }
                    // With every order dropped, no order row was added after the header, so the
                    // last row is that header and it is removed. Removing the channel only edits
                    // the preference, not channelData, so the loop indexes stay valid.
                    if (temList.size()==0){
                        mData.remove(mData.size()-1);
                        deleteOrderChannel(channelData,i);
                    }
                }else {
                    // A channel with no stored orders is also removed from the preference. This
                    // covers channels left over after their last order was cancelled.
                    deleteOrderChannel(channelData,i);
                }
            }
            isShowEmptyOrder();
            if (!isRefresh)
                Util.closeLoading();
        }
        if (isRefresh)
            refreshLayout.setRefreshing(false);
    }

    public void deleteOrderChannel(ArrayList<String> channelData,int i) {
        // The value is channel codes each followed by "&", e.g. "c1&c2&". Removing "c2&" leaves
        // "c1&"; codes match whole, so removing "1" leaves "c1&" alone.
        String orderChannel= (String) SharedPreferencesUtil.get(context.getApplicationContext(), "live_order_chanel","");
        // Prefixing "&" gives the first code a leading separator too. For "c1&c2&" and code "c1":
        // "&c1&c2&" becomes "&c2&", then substring(1) gives "c2&". replace removes every
        // occurrence, so duplicated codes all go.
        if (("&"+orderChannel).contains("&"+channelData.get(i)+"&")){
            orderChannel = ("&"+orderChannel).replace("&"+channelData.get(i)+"&","&").substring(1);
            SharedPreferencesUtil.put(context.getApplicationContext(),"live_order_chanel",orderChannel);
        }
    }

    /**
     * Toggles between the list and the empty-order view. When rows exist, all of them are reported
     * as inserted from index 0, pairing with the removal reported before each clear.
     */
    private void isShowEmptyOrder() {
        Logger.d(LiveOrderFragment.class.getSimpleName(),"isShowEmptyOrder:" + mData.size());
        if (mData.size()==0){
            refreshLayout.setVisibility(View.GONE);
            no_order_reminder_rl.setVisibility(View.VISIBLE);
        }else {
            no_order_reminder_rl.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            liveOrderAdapter.notifyItemRangeInserted(0, mData.size());
        }
    }

    /**
     * Appends each non-empty code to the given list, e.g. "c1&c2&" gives [c1, c2]. The stored
     * value must be a String for the cast.
     */
    private void getOrderChannelData(ArrayList<String> channelData) {
        String[] orderChannelArr= ((String) SharedPreferencesUtil.get(context.getApplicationContext(),"live_order_chanel","")).split("&");
        if (orderChannelArr!=null){
            for (int i=0;i<orderChannelArr.length;i++){
                if (!"".equals(orderChannelArr[i]))
                    channelData.add(orderChannelArr[i]);
            }
        }
    }

    /**
     * This is the single gate for loading: nothing runs unless the page is visible and the view is
     * built. That makes it safe to call from setUserVisibleHint before onCreateView.
     */
    public void requestData(boolean isRefresh){
        Logger.d(TAG,"requestData");
        if (getUserVisibleHint()&&isPrepared)
            initOrderData(isRefresh);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog so it does not stay up after the screen is left mid-load.
        Util.closeLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isPrepared=false;
        // The page may already have unsubscribed when it was hidden, so the registration is
        // checked first.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        requestData(true);
    }

    @Override
    public void onOrderOnClickListener(int position) {
        cancelLiveOrder(position);
    }

    public void cancelLiveOrder(int position){
        //取消闹钟
        AlarmManager aManager= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is identified by the hashCode of the string formed by the program code
        // followed by the start time.
        AlarmUtil.cancelAlarm(context,aManager,(mData.get(position).getLiveChannel().getProgram_code()+mData.get(position).getLiveChannel().getStart_time()).hashCode());
        synchronized (this) {
            //删除数据库记录
            vodDao.deleteLiveOrderByCodeAndTime(mData.get(position).getLiveChannel().getProgram_code(), mData.get(position).getLiveChannel().getStart_time());
            Logger.d(TAG, "删除预约成功");
            //判断是否删除统一标题下所有
            if (isDeleteTitle(position)){
                //全部删除
                mData.remove(position);
                mData.remove(position - 1);
            }else {
                mData.remove(position);
            }
            liveOrderAdapter.notifyDataSetChanged();
        }
        //判断空列表
        if (mData.size()==0){
            refreshLayout.setVisibility(View.GONE);
            no_order_reminder_rl.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns true when the row above is a header and the row below is a header or there is none,
     * meaning the order is alone under its channel. For [H1, a, H2, b], positions 1 and 3 give
     * true. Position 0 gives false, because there is no row above.
     */
    public boolean isDeleteTitle(int position){
        boolean isDeleteTitle=false;
        if (position-1>=0){
            isDeleteTitle=mData.get(position - 1).isHeader();
            if (isDeleteTitle){
                if (position+1<mData.size()){
                    isDeleteTitle=mData.get(position+1).isHeader();
                }else {
                    isDeleteTitle=true;
                }
            }
        }

        return isDeleteTitle;
    }

    @Subscribe
    public void orderReminderToPlay(RemindPlayEvent remindPlayEvent){
        //删除缓存
        EventBus.getDefault().removeStickyEvent(remindPlayEvent);
        LiveFragment.isReminderToPlay=true;
        // The context must be a MainActivity for this cast. Page 0 of that pager is selected
        // without animation.
        ViewPager viewPager= (ViewPager) ((MainActivity)context).findViewById(R.id.view_pager_live);
        //跳转到直播播放页面
        viewPager.setCurrentItem(0,false);
    }

    @Subscribe
    public void fullScreenOrderUpdate(BroadCastEvent broadCastEvent){
        // Other broadcast types are ignored. A matching event clears its sticky copy and reloads
        // the list, but only if the page is visible and built.
        if ("live_order".equals(broadCastEvent.getType())){
            EventBus.getDefault().removeStickyEvent(broadCastEvent);
            requestData(false);
        }
    }


}
