/*
 * Shows one tab of a live-TV channel list, with each channel's current and upcoming programmes,
 * and highlights and plays the channel played last. Category tabs load their channels from the EPG
 * server over HTTP. The "live_fav" tab instead matches stored favourites against
 * LiveFragment.allChannelData, a map that only the "0" tab fills. Becoming visible registers with
 * EventBus, may load data, and restarts a ten-minute timer that trims ended programmes; becoming
 * invisible clears the highlight, stops the timer and unregisters. Playing a row saves its program
 * code in SharedPreferences and posts UpdateChannelEvent, and bus events can move the highlight,
 * send reminder playback to the "0" tab, close the programme popup or reload favourites.
 */
package com.fenrelia.koocan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.adapter.LiveInfoAdapter;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.bean.event.BroadCastEvent;
import com.fenrelia.koocan.bean.event.RemindPlayEvent;
import com.fenrelia.koocan.bean.event.UpdateChannelEvent;
import com.fenrelia.koocan.bean.event.UpdateHighLightEvent;
import com.fenrelia.koocan.bean.live.AdvanceBean;
import com.fenrelia.koocan.bean.live.LiveProgramBean;
import com.fenrelia.koocan.bean.live.LiveProgramObjectBean;
import com.fenrelia.koocan.db.LiveChannel;
import com.fenrelia.koocan.db.LiveChannelTitle;
import com.fenrelia.koocan.task.Request;
import com.fenrelia.koocan.utils.CheckNetUtil;
import com.fenrelia.koocan.utils.DateTimeUtils;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;
import com.fenrelia.koocan.utils.SizeUtil;
import com.fenrelia.koocan.utils.Util;
import com.fenrelia.koocan.view.LinerItemDecoration;
import com.fenrelia.koocan.view.ProgramOrderPop;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiveItemFragment extends BaseLiveFragment implements LiveInfoAdapter.OnItemOnClickListener, com.fenrelia.koocan.task.Callback, SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = "LiveItemFragment";
    /**
     * liveType value of the tab that loads as soon as its views exist, plays a row by itself, and
     * writes every channel it receives into LiveFragment.allChannelData.
     */
    private final String CHANNEL_ALL_TYPE = "0";
    private TextView live_no_net_hint__top_tv;
    private String liveType;
    /**
     * Set at the end of initView and cleared in onDestroy; requestData and dealUserInvisible check
     * it so they never touch views or the adapter before initView has run.
     */
    private boolean isPrepared = false;
    private LiveInfoAdapter liveInfoAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView_live_info;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout empty_refreshLayout;
    private ArrayList<LiveChannel> favData;
    private RelativeLayout no_fav_reminder_rl;
    /**
     * Row indexes into mData, -1 meaning none; focusPlayIndex shifts the current index into
     * lastPlayIndex so both the old and the new row are redrawn.
     */
    private int lastPlayIndex = -1;
    private int curPlayIndex = -1;
    private ProgramOrderPop programOrderPop;
    private TextView noNetHintTv;
    private ArrayList<LiveProgramBean> mData;
    /**
     * True from onRefresh until closeLoadingAndRefreshing; it picks the swipe spinner over the
     * loading dialog and sends onSuccess down its refresh path.
     */
    private boolean isRefresh = false;
    /**
     * Taken from the arguments; when blank, requestData looks it up in the database by
     * liveChannelName and keeps the result for later requests.
     */
    private String categoryCode = "";
    private String liveChannelName;
    /**
     * Set when a pull refresh arrives while mData is empty, so that refresh focuses and plays a
     * row as a first load would.
     */
    private boolean isRefreshToPlay = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must hold these three keys: "type" becomes liveType, "stream_code" the
        // category code, and "live_channel_name" the name used when the code is blank.
        liveType = getArguments().getString("type");
        categoryCode = getArguments().getString("stream_code");
        liveChannelName = getArguments().getString("live_channel_name");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d(TAG, "liveType:" + liveType + "   setUserVisibleHint:" + isVisibleToUser);
        if (!getUserVisibleHint()) {
            dealUserInvisible();
        } else {
            dealUserVisible();
        }
    }

    /**
     * The favourites tab reloads only when a heart was toggled on another tab, which sets
     * LiveFragment.isOnClickFav; other tabs rebind their rows. Then an empty list is loaded, or,
     * with rows present, a pending reminder playback runs on the "0" tab or the saved channel is
     * highlighted again and the timer restarted. EventBus registration here pairs with unregister
     * in dealUserInvisible and onDestroy, so subscribers run only while the tab is visible.
     */
    public void dealUserVisible() {
        if ("live_fav".equals(liveType)) {
            if (LiveFragment.isOnClickFav) {
                requestData();
                LiveFragment.isOnClickFav = false;
            }
        } else if (null != liveInfoAdapter) {
            liveInfoAdapter.notifyDataSetChanged();
        }

        if (null == mData || mData.size() == 0) {
            requestData();
        } else {
            if (CHANNEL_ALL_TYPE.equals(liveType) && LiveFragment.isReminderToPlay) {
                focusPlayItem();
                LiveFragment.isReminderToPlay = false;
            } else {
                findHighLightView();
                updateAdvance();
            }
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Cancelling first keeps at most one Timer per fragment; the first trimming run comes 600000
     * ms (ten minutes) after the call and then every ten minutes.
     */
    public void updateAdvance() {
        cancelUpdateAdvanceTask();
        timer = new Timer();
        timer.scheduleAtFixedRate(new UpdateAdvanceTask(), 600000, 600000);
    }


    public void cancelUpdateAdvanceTask() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The isPrepared check matters because closeLoadingAndRefreshing reads the refresh layouts.
     * Dropping the highlight is safe: when the tab shows again, findHighLightView finds the row
     * again from the saved program code.
     */
    public void dealUserInvisible() {
        if (null != liveType && isPrepared) {
            closeLoadingAndRefreshing();
        }
        if (curPlayIndex != -1) {
            liveInfoAdapter.setCurPlayIndex(-1);
            liveInfoAdapter.notifyDataSetChanged();
            curPlayIndex = -1;
            lastPlayIndex = -1;
        }
        cancelUpdateAdvanceTask();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_live, container, false);
        initView(view);
        return view;
    }

    /**
     * Only the "0" tab and the favourites tab load here; other category tabs wait for
     * dealUserVisible. mData is created here and handed to the adapter; later code edits mData and
     * then calls the adapter's notify methods.
     */
    public void initView(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(this);
        empty_refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.empty_refreshLayout);
        empty_refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);
        empty_refreshLayout.setOnRefreshListener(this);
        no_fav_reminder_rl = (RelativeLayout) view.findViewById(R.id.no_fav_reminder_rl);
        recyclerView_live_info = (RecyclerView) view.findViewById(R.id.recyclerView_live_info);
        LinerItemDecoration linerItemDecoration = new LinerItemDecoration(SizeUtil.dp2px(getActivity(), 12), 0, true);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView_live_info.setLayoutManager(linearLayoutManager);
        recyclerView_live_info.addItemDecoration(linerItemDecoration);
        noNetHintTv = (TextView) view.findViewById(R.id.live_no_net_hint__below_tv);
        live_no_net_hint__top_tv = (TextView) view.findViewById(R.id.live_no_net_hint__top_tv);
        mData = new ArrayList<>();
        liveInfoAdapter = new LiveInfoAdapter(getActivity(), mData, vodDao);
        liveInfoAdapter.setOnItemOnClickListener(this);
        recyclerView_live_info.setAdapter(liveInfoAdapter);
        isPrepared = true;
        if (CHANNEL_ALL_TYPE.equals(liveType) || "live_fav".equals(liveType)) {
            requestData();
        }
    }


    /**
     * Does nothing unless the tab is visible and its views exist. Favourites are read from the
     * database at once; categories are fetched with an HTTP request whose result comes back to
     * onSuccess or onFailed on this fragment.
     */
    public void requestData() {
        if (getUserVisibleHint() && isPrepared) {
            showLoading();
            if ("live_fav".equals(liveType)) {
                getFavNewestData();
            } else {
                // If no title row matches liveChannelName, categoryCode stays blank and the URL
                // goes out with an empty category segment.
                if ("".equals(categoryCode.trim())) {
                    LiveChannelTitle liveChannelTitle = vodDao.queryLiveChannelTitleByName(liveChannelName);
                    if (null != liveChannelTitle) {
                        categoryCode = liveChannelTitle.getCode();
                    }
                }
                String url = String.format(Locale.US,
                        "http://%s/api/phone/aggregator/epg/live/product/%s/category/%s/program?results_per_page=0&direction=asc",
                        AppInfoHelper.getmEpgServer(), AppInfoHelper.getmProductCode(), categoryCode);
                Request.request(url, LiveProgramObjectBean.class, this, TAG);
            }
        }
    }

    /**
     * No dialog during a pull refresh, because the swipe spinner is already showing, and none when
     * the network state is "unReach".
     */
    public void showLoading() {
        if (!isRefresh && !"unReach".equals(CheckNetUtil.checkNetStates(context))) {
            Util.showLoading(context);
        }
    }

    /**
     * Builds the favourites list in database order, looking each stored program code up in the map
     * the "0" tab fills and skipping codes the map lacks. An empty or null map shows the
     * no-network or no-content view; no stored favourites shows the no-favourites view. The lists
     * are cleared only when favData already exists, meaning on every call after the first.
     */
    public void getFavNewestData() {
        Logger.d(TAG, "getFavNewestData");
        if (null != favData) {
            favData.clear();
            if (null != mData) {
                mData.clear();
            }
        }

        favData = (ArrayList<LiveChannel>) vodDao.queryAllLiveChannel();
        if (null != favData && favData.size() > 0) {
            if (null == LiveFragment.allChannelData || LiveFragment.allChannelData.size() == 0) {
                showNoNetReminder();
            } else {
                showContentView();
                for (LiveChannel ele : favData) {
                    if (null != LiveFragment.allChannelData && LiveFragment.allChannelData.containsKey(ele.getProgram_code())) {
                        mData.add(LiveFragment.allChannelData.get(ele.getProgram_code()));
                    }
                }
                liveInfoAdapter.notifyDataSetChanged();
                findHighLightView();
                updateAdvance();
            }
        } else {
            showNoFavView();
        }
        closeLoadingAndRefreshing();
    }

    @Override
    public void onItemOnClickListener(int position, int type) {
        // TYPE_ORDER opens the programme popup; TYPE_ITEM plays the row unless it is already
        // playing.
        if (type == LiveInfoAdapter.TYPE_ORDER) {
            boolean flag = false;
            // The popup height is the list area plus the shade view found in the activity.
            int popupHeight = refreshLayout.getHeight() + getActivity().findViewById(R.id.shade_live_info_view).getHeight();
            // drop programmes at the head of the list that have already ended
            for (int i = 0; mData.get(position).getAdvance().size() > 0
                    && DateTimeUtils.rangeEnded(mData.get(position).getAdvance().get(i).getRange())
                    ; i++) {
                flag = true;
                // remove(i--) followed by i++ keeps i at 0, so the loop always tests the new head.
                // With advance [A ended, B ended, C running], A and B are removed, the loop stops
                // at C, and flag becomes true.
                mData.get(position).getAdvance().remove(i--);
            }
            // The popup is built after trimming, so it starts from the first programme that has
            // not ended.
            programOrderPop = new ProgramOrderPop(getActivity(), mData.get(position), vodDao, liveType, popupHeight);
            // The live page's own tab strip: the home page's layout uses the same id.
            programOrderPop.showAsDropDown(getParentFragment().getView().findViewById(R.id.tab_layout));
            // Only a row that lost programmes is redrawn and sent to other listeners.
            if (flag) {
                updateSingleChannelData(position);
            }
        } else if (type == LiveInfoAdapter.TYPE_ITEM && curPlayIndex != position) {
            // The focus must come first, because playChannel is passed curPlayIndex.
            focusPlayIndex(position);
            playChannel(mData, curPlayIndex);
        }
    }

    /**
     * The heart's tag holds its current Boolean state, so the negated tag is the new state to
     * save. On the favourites tab the row is also removed and the playing index shifted to match.
     * For example, with row 3 playing, removing row 1 makes row 2 the playing row, removing row 3
     * leaves none, and removing row 5 leaves row 3. On other tabs only the icon flips, and
     * isOnClickFav makes the favourites tab reload when it is next shown.
     */
    @Override
    public void onFavOnClickListener(int position, ImageView view) {
        if (position < mData.size()) {
            saveLiveChannel(mData.get(position), liveType, !(boolean) view.getTag());
        }
        if ("live_fav".equals(liveType)) {
            mData.remove(position);
            if (liveInfoAdapter.getCurPlayIndex() != -1) {
                if (position < liveInfoAdapter.getCurPlayIndex()) {
                    liveInfoAdapter.setCurPlayIndex(liveInfoAdapter.getCurPlayIndex() - 1);
                } else if (position == liveInfoAdapter.getCurPlayIndex()) {
                    liveInfoAdapter.setCurPlayIndex(-1);
                }
            }
            curPlayIndex = liveInfoAdapter.getCurPlayIndex();
            liveInfoAdapter.notifyDataSetChanged();
            if (mData.size() == 0) {
                showNoFavView();
            }
        } else {
            setChannelFavState(view);
            LiveFragment.isOnClickFav = true;
        }
    }

    /**
     * Returns false only when asked to add a channel that is already stored; deletion always
     * returns true. A new LiveChannel copies the bean's identifying fields and records the tab
     * type and the current time.
     */
    public boolean saveLiveChannel(LiveProgramBean bean, String channelType, boolean isFav) {
        boolean isSaveSuc = true;
        if (isFav) {
            if (!isChannelFav(bean.getProgram_code())) {
                LiveChannel liveChannel = new LiveChannel();
                liveChannel.setChannel_type(channelType);
                liveChannel.setProgram_code(bean.getProgram_code());
                liveChannel.setCHID(bean.getCHID());
                liveChannel.setTitle(bean.getTitle());
                liveChannel.setAlias(bean.getAlias());
                liveChannel.setMediacode(bean.getMediacode());
                liveChannel.setSequence(bean.getSequence());
                liveChannel.setSaveTime(DateTimeUtils.getCurTime());
                vodDao.saveLiveChannel(liveChannel);
                Logger.d(TAG, "添加收藏成功");
            } else {
                Logger.d(TAG, "收藏已经添加");
                isSaveSuc = false;
            }

        } else {
            vodDao.deleteLiveChannelByCode(bean.getProgram_code());
            Logger.d(TAG, "删除收藏成功");
        }
        return isSaveSuc;
    }

    private boolean isChannelFav(String code) {
        return vodDao.queryLiveChannelByCode(code);
    }

    /**
     * The casts need the tag to hold a Boolean; icon and tag flip together, so the next tap reads
     * the state now shown.
     */
    private void setChannelFavState(ImageView imageView) {
        if ((boolean) imageView.getTag()) {
            imageView.setImageResource(R.drawable.live_no_fav);
            imageView.setTag(false);
        } else {
            imageView.setImageResource(R.drawable.live_has_fav);
            imageView.setTag(true);
        }
    }

    /**
     * Fresh data replaces any rows already held, and on the "0" tab it is copied into the shared
     * map first. A first load always calls focusPlayItem. A refresh over existing rows only posts
     * UpdateChannelEvent with play set to false, so listeners get the new list without a replay.
     * For example, a refresh over 20 rows clears them, refills the list, posts the event and plays
     * nothing.
     */
    @Override
    public void onSuccess(Object data) {
        Logger.d(TAG, "onSuccess");
        if (data instanceof LiveProgramObjectBean) {
            if (null != mData && mData.size() > 0) {
                mData.clear();
            } else if (isRefresh) {
                isRefreshToPlay = true;
            }
            LiveProgramObjectBean liveProgramObjectBean = (LiveProgramObjectBean) data;
            if (null != liveProgramObjectBean && liveProgramObjectBean.getChannel_list().size() > 0) {
                showContentView();
                saveAllChannelData((ArrayList<LiveProgramBean>) liveProgramObjectBean.getChannel_list());
                mData.addAll(liveProgramObjectBean.getChannel_list());
                liveInfoAdapter.notifyDataSetChanged();
            } else {
                // With no rows, the focusPlayItem call below does nothing, since both of its
                // branches require a non-empty mData.
                showNoContentView();
            }
            if (!isRefresh) {
                focusPlayItem();
            } else {
                if (isRefreshToPlay) {
                    focusPlayItem();
                    isRefreshToPlay = false;
                }
                EventBus.getDefault().post(new UpdateChannelEvent(mData, curPlayIndex, false, liveType));
            }
        }
        closeLoadingAndRefreshing();
    }

    /**
     * refreshLayout (the list), empty_refreshLayout (empty or no network, still pull-to-refresh)
     * and no_fav_reminder_rl are shown one at a time by these view methods.
     */
    public void showContentView() {
        empty_refreshLayout.setVisibility(View.GONE);
        no_fav_reminder_rl.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The lower hint is made INVISIBLE rather than GONE, so it keeps its space; only
     * showNoNetReminder makes it visible.
     */
    public void showNoContentView() {
        refreshLayout.setVisibility(View.GONE);
        no_fav_reminder_rl.setVisibility(View.GONE);
        empty_refreshLayout.setVisibility(View.VISIBLE);
        live_no_net_hint__top_tv.setVisibility(View.VISIBLE);
        noNetHintTv.setVisibility(View.INVISIBLE);
    }

    public void showNoFavView() {
        Logger.d(TAG, "showNoFavView");
        empty_refreshLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        no_fav_reminder_rl.setVisibility(View.VISIBLE);
    }

    /**
     * Ends whichever indicator showLoading chose and resets isRefresh, so every load path calls it
     * once: onSuccess, onFailed and getFavNewestData.
     */
    public void closeLoadingAndRefreshing() {
        if (!isRefresh) {
            Util.closeLoading();
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (empty_refreshLayout.isRefreshing()) {
                empty_refreshLayout.setRefreshing(false);
            }
            isRefresh = false;
        }
    }

    /**
     * With no saved channel, only the "0" tab scrolls to the top and plays the first row. With a
     * saved channel, it is highlighted, and the "0" tab plays whatever curPlayIndex holds after
     * that search, or the first row when no row is highlighted.
     */
    public void focusPlayItem() {
        // Re-read from preferences because another tab or the player may have saved a newer
        // channel.
        LiveFragment.lastPlayLiveChannel = (String) SharedPreferencesUtil.get(context.getApplicationContext(), "live_last_play_chanel", "");
        if ("".equals(LiveFragment.lastPlayLiveChannel)) {
            if (CHANNEL_ALL_TYPE.equals(liveType) && mData.size() > 0) {
                // With nothing saved, the list scrolls back to the top and the first row plays.
                linearLayoutManager.scrollToPositionWithOffset(0, 0);
                focusPlayIndex(0);
                playChannel(mData, curPlayIndex);
                updateAdvance();
            }
        } else {
            if (mData.size() > 0) {
                findHighLightView();
                // Other tabs only highlight and never start playback on their own.
                if (CHANNEL_ALL_TYPE.equals(liveType)) {
                    // A saved channel no longer listed highlights no row, so the first row plays.
                    if (curPlayIndex == -1) {
                        focusPlayIndex(0);
                    }
                    playChannel(mData, curPlayIndex);
                }
                updateAdvance();
            }
        }

    }

    /**
     * Scrolls the first row whose program code matches to the top and highlights it. When nothing
     * matches, curPlayIndex stays as it was, which is -1 after dealUserInvisible.
     */
    public void findHighLightView() {
        LiveFragment.lastPlayLiveChannel = (String) SharedPreferencesUtil.get(context.getApplicationContext(), "live_last_play_chanel", "");
        for (int i = 0; i < mData.size(); i++) {
            if (LiveFragment.lastPlayLiveChannel.equals(mData.get(i).getProgram_code())) {
                linearLayoutManager.scrollToPositionWithOffset(i, 0);
                focusPlayIndex(i);
                break;
            }
        }
    }

    /**
     * Both indexes go to showHighLight, so the old row loses its highlight and the new row gains
     * it.
     */
    private void focusPlayIndex(int i) {
        lastPlayIndex = curPlayIndex;
        curPlayIndex = i;
        showHighLight(lastPlayIndex, curPlayIndex);
    }

    /**
     * position must be a valid index into listChannel. The saved code is what later loads and
     * other tabs highlight; the event is posted with play set to true.
     */
    public void playChannel(List<LiveProgramBean> listChannel, int position) {
        LiveFragment.lastPlayLiveChannel = listChannel.get(position).getProgram_code();
        SharedPreferencesUtil.put(context.getApplicationContext(), "live_last_play_chanel", LiveFragment.lastPlayLiveChannel);
        EventBus.getDefault().post(new UpdateChannelEvent(listChannel, position, true, liveType));
    }

    /**
     * Rows already shown stay after a failure; only an empty list switches to the reminder view.
     */
    @Override
    public void onFailed(VolleyError e) {
        Logger.d(TAG, "onFailed:" + e.toString());
        closeLoadingAndRefreshing();
        if (null == mData || mData.size() == 0) {
            showNoNetReminder();
        }
    }

    /**
     * "unReach" shows both no-network hints; any other network state falls back to the plain
     * no-content view.
     */
    public void showNoNetReminder() {
        if ("unReach".equals(CheckNetUtil.checkNetStates(context))) {
            refreshLayout.setVisibility(View.GONE);
            no_fav_reminder_rl.setVisibility(View.GONE);
            empty_refreshLayout.setVisibility(View.VISIBLE);
            noNetHintTv.setVisibility(View.VISIBLE);
            live_no_net_hint__top_tv.setVisibility(View.VISIBLE);
        } else {
            showNoContentView();
        }
    }

    /**
     * Only the "0" tab writes; put replaces an earlier entry with the same program code, and
     * nothing is stored while the map is null.
     */
    public void saveAllChannelData(ArrayList<LiveProgramBean> liveProgramBeen) {
        if (CHANNEL_ALL_TYPE.equals(liveType)) {
            for (LiveProgramBean ele : liveProgramBeen) {
                if (null != LiveFragment.allChannelData) {
                    LiveFragment.allChannelData.put(ele.getProgram_code(), ele);
                }
            }
        }
    }

    /**
     * The adapter's index is set before the two notifyItemChanged calls so the rebound rows draw
     * the new state; -1 means no row to redraw.
     */
    public void showHighLight(int lastIndex, int curIndex) {
        liveInfoAdapter.setCurPlayIndex(curIndex);
        if (lastIndex != -1) {
            liveInfoAdapter.notifyItemChanged(lastIndex);
        }
        if (curIndex != -1) {
            liveInfoAdapter.notifyItemChanged(curIndex);
        }
    }

    /**
     * Besides the one redrawn row, it sends the whole list with play set to false and writes it
     * back to the shared map, a write that only the "0" tab performs, so the favourites tab sees
     * the trimmed programmes.
     */
    public void updateSingleChannelData(int position) {
        Logger.d(TAG, "updateSingleChannelData");
        if (position != -1) {
            liveInfoAdapter.notifyItemChanged(position);
        }
        EventBus.getDefault().post(new UpdateChannelEvent(mData, curPlayIndex, false, liveType));
        saveAllChannelData(mData);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     * UpdateAdvanceTask is posted here from the Timer's own thread and sends MSG_UPDATE_ADVANCE
     * here, so the lists are changed and the adapter is redrawn on this handler's thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MSG_UPDATE_ADVANCE is sent by UpdateAdvanceTask once a trimming pass has finished.
            if (MSG_UPDATE_ADVANCE == msg.what) {
                Logger.d(TAG, "mData size:" + mData.size());
                updateChannelData();
            }
        }
    };

    /**
     * Any row may have lost programmes, so the whole list is redrawn, sent with play set to false,
     * and saved to the shared map.
     */
    public void updateChannelData() {
        Logger.d(TAG, "updateChannelData");
        liveInfoAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new UpdateChannelEvent(mData, curPlayIndex, false, liveType));
        saveAllChannelData(mData);
    }

    class UpdateAdvanceTask extends TimerTask {
        @Override
        public void run() {
            // The Timer's thread hands the task to the handler's thread, which owns mData and
            // the adapter.
            if (Looper.myLooper() != handler.getLooper()) {
                handler.post(this);
                return;
            }
            // Current time and programme ranges go through the same "HH:mm" formatter in GMT+08,
            // so they compare as times of day only, with no date. For example, at 21:30 a range
            // ending at 21:00 is removed. A range ending before it starts runs past midnight:
            // 23:30-00:30 is removed at 00:40, not at 23:50.
            SimpleDateFormat dff = new SimpleDateFormat("HH:mm");
            dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            Calendar currentTime;
            Calendar beforeTime;
            Calendar afterTime;
            try {
                currentTime = Calendar.getInstance();
                beforeTime = Calendar.getInstance();
                afterTime = Calendar.getInstance();
                // Formatting and then parsing keeps only the time of day, so the current time
                // lands on the same base date as the parsed ranges.
                currentTime.setTime(dff.parse(dff.format(new Date())));
                for (int i = 0; i < mData.size(); i++) {
                    ArrayList<AdvanceBean> temList = (ArrayList) mData.get(i).getAdvance();
                    if (temList.size() > 0) {
                        for (int j = 0; j < temList.size(); ) {
                            // The loop moves on only by removal, so j stays 0 and each row loses
                            // ended programmes from its head until one is still running. For
                            // example, at 20:30 a head range 20:00-21:00 is kept and ends the scan
                            // for that row.
                            beforeTime.setTime(dff.parse(DateTimeUtils.splitToStartTime(temList.get(j).getRange())));
                            afterTime.setTime(dff.parse(DateTimeUtils.splitToEndTime(temList.get(j).getRange())));
                            // Removes when now is at or past the end and either the range does not
                            // wrap (end not before start) or now is before the start, which for a
                            // wrapping range means the clock is past midnight.
                            if (currentTime.compareTo(afterTime) >= 0 && (afterTime.compareTo(beforeTime) >= 0
                                    || currentTime.compareTo(beforeTime) < 0)) {
                                mData.get(i).getAdvance().remove(j);
                            } else {
                                break;
                            }
                        }
                    }
                }
                Message message = new Message();
                message.what = MSG_UPDATE_ADVANCE;
                handler.sendMessage(message);
                Logger.i(TAG, "UpdateAdvanceTask over");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // The timer starts again only when updateAdvance is called, from dealUserVisible,
        // focusPlayItem or getFavNewestData.
        super.onStop();
        Util.closeLoading();
        cancelUpdateAdvanceTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        // Clearing isPrepared makes later requestData calls do nothing.
        isPrepared = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onRefresh() {
        // The timer is cancelled before the new request goes out; isRefresh makes the result take
        // the refresh path in onSuccess.
        isRefresh = true;
        cancelUpdateAdvanceTask();
        requestData();
    }

    @Subscribe
    public void readyHighLightItem(UpdateHighLightEvent event) {
        updateHighLightItem(event.getProgram_code());
    }

    /**
     * The code is saved even when no row matches; the highlight then stays put. No play event is
     * posted here.
     */
    public void updateHighLightItem(String code) {
        LiveFragment.lastPlayLiveChannel = code;
        SharedPreferencesUtil.put(context.getApplicationContext(), "live_last_play_chanel", LiveFragment.lastPlayLiveChannel);
        for (int i = 0; i < mData.size(); i++) {
            if (code.equals(mData.get(i).getProgram_code())) {
                linearLayoutManager.scrollToPositionWithOffset(i, 0);
                focusPlayIndex(i);
                break;
            }
        }
    }

    @Subscribe
    public void orderReminderToPlay(RemindPlayEvent remindPlayEvent) {
        // Removing the sticky event stops it from being delivered again. Other tabs set
        // isReminderToPlay and jump the pager to page 0, where dealUserVisible sees the flag and
        // calls focusPlayItem. The cast requires context to be a MainActivity.
        EventBus.getDefault().removeStickyEvent(remindPlayEvent);
        if (!CHANNEL_ALL_TYPE.equals(liveType)) {
            LiveFragment.isReminderToPlay = true;
            ViewPager viewPager = (ViewPager) ((MainActivity) context).findViewById(R.id.view_pager_live);
            viewPager.setCurrentItem(0, false);
        } else {
            focusPlayItem();
        }
    }

    @Subscribe
    public void fullScreenFavUpdate(BroadCastEvent broadCastEvent) {
        Logger.d(TAG, "fullScreenFavUpdate:" + broadCastEvent.getType());
        // A "cancel_pop" event is removed only when it closed an open popup. A "live_fav" event is
        // always removed, and only the favourites tab reloads, after which the adapter shows no
        // playing row.
        if ("cancel_pop".equals(broadCastEvent.getType())) {
            if (null != programOrderPop && programOrderPop.isShowing()) {
                programOrderPop.dismiss();
                EventBus.getDefault().removeStickyEvent(broadCastEvent);
            }
        } else if ("live_fav".equals(broadCastEvent.getType())) {
            EventBus.getDefault().removeStickyEvent(broadCastEvent);
            if ("live_fav".equals(liveType)) {
                getFavNewestData();
                liveInfoAdapter.setCurPlayIndex(-1);
            }
        }
    }

}
