/*
 * Shows a paged list of hot programs fetched from the EPG server, and plays one row at a time in
 * an embedded HotPlayer. A pull on the list prepends newer items, and scrolling to the end appends
 * the next page; sequence numbers drop items the list already holds. Player events come in through
 * mKbPlayerHandler and drive the player's progress, buffering and controller state. A
 * configuration change switches the playing row between its normal size and full screen.
 * Favourites are saved to and removed from VodDao, and a sticky BroadCastEvent makes the adapter
 * rebind.
 */
package com.fenrelia.koocan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kb.helper.KBErrorMessageUtil;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.adapter.HotAdapter;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.app.MyVolley;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.ProgramObjectBean;
import com.fenrelia.koocan.bean.WebmediaBean;
import com.fenrelia.koocan.bean.event.BroadCastEvent;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.task.RequestHotTask;
import com.fenrelia.koocan.utils.CheckNetUtil;
import com.fenrelia.koocan.utils.DateTimeUtils;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;
import com.fenrelia.koocan.utils.SizeUtil;
import com.fenrelia.koocan.utils.Util;
import com.fenrelia.koocan.view.CustomLinearLayoutManager;
import com.fenrelia.koocan.view.HotPlayer;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.videolan.libvlc.MediaPlayer;

/**
 * The interfaces are answered by separate groups of methods: request results, row taps, pull
 * refresh, the full-screen favourite icon and the row favourite icon.
 */
public class HotFragment extends BaseTypeFragment implements RequestHotTask.OnHotVideoInfoListener,
        HotAdapter.OnItemPlayListener, SwipeRefreshLayout.OnRefreshListener, HotPlayer.OnImageViewOnClickListener,
        HotAdapter.OnItemOnClickListener {
    private final String TAG = "HotFragment";
    /**
     * SharedPreferences key under which the hot category code is read before each first-page
     * request.
     */
    public static final String HOT_CODE = "hotCode";
    /**
     * Album type written with every favourite saved from this screen.
     */
    private static final String TYPE = "news";
    /**
     * Passed to the adapter in initView; every change made here is followed by an adapter notify
     * call.
     */
    private ArrayList<ProgramBean> mData = null;
    /**
     * Number of results asked for per page, both for the first page and for each later page.
     */
    private final int DEFAULT_DATA_SIZE = 20;
    private RecyclerView recyclerView_hot;
    private CustomLinearLayoutManager linearLayoutManager;
    /**
     * Refreshed on every scroll and compared with the adapter count once scrolling stops, to
     * detect reaching the end.
     */
    private int lastVisibleItem = 0;
    /**
     * An empty code means no category is configured: no first-page request is sent, and
     * getMoreHotData does nothing.
     */
    private String hotProgramCode = "";
    /**
     * The first-page URL carries no page parameter; getMoreHotData advances this counter before
     * building each later-page URL.
     */
    private int currentPage = 1;
    /**
     * Taken from each successful response; while it is 0, no later page is requested.
     */
    private int totalPage = 0;
    private HotAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Sequences of the first and last list items, used to keep only items newer than the head or
     * older than the tail.
     */
    private int itemNewestSequence = 0;
    private int itemOldestSequence = 0;
    private Context context;
    private VodDao vodDao;
    private RelativeLayout no_net_remind_rl;
    private SwipeRefreshLayout empty_refreshLayout;//加载错误后所用的刷新控件
    /**
     * Row that was last started successfully, or -1 after teardown; onClickPlay compares against
     * it to avoid restarting a running player.
     */
    private int lastPosition = -1;
    /**
     * Row that hosts the player, even when playback was refused; it is used by the detach
     * listener, rotation handling and the full-screen favourite icon.
     */
    private int curPosition = -1;
    private String playUrl = "";
    private HotPlayer hotPlay;
    /**
     * Divisor for the progress bar; it starts at 1 and is replaced by the player's length on each
     * Playing event.
     */
    private long mLength = 1;
    /**
     * Set only at the end of initView, so a visibility change that arrives before the views exist
     * requests nothing.
     */
    private boolean isPrepared = false;
    /**
     * The overlay hidden when play is tapped; EndReached makes it visible again.
     */
    private View hotLayout;
    /**
     * Handed to each HotPlayer. It turns player events into controller states: 0 on Opening, 1
     * while buffering, 2 from setVideoLength and setCurrentPosition, and 3 on Paused.
     */
    private Handler mKbPlayerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case MediaPlayer.Event.MediaChanged:
                    Logger.d(TAG, "MediaChanged..");
                    break;

                case MediaPlayer.Event.Opening:
                    Logger.d(TAG, "Opening..");
                    setPlayerState(0);
                    break;

                case MediaPlayer.Event.Buffering:
                    Logger.d(TAG, "Buffering..");
                    setPlayerBuffer(msg);
                    break;

                case MediaPlayer.Event.Playing:
                    Logger.d(TAG, "Playing");
                    if (null != hotPlay) {
                        // The total length is only known once playback runs, so it is read here
                        // rather than when the URL is set.
                        setVideoLength(hotPlay.getLength());
                    }
                    break;

                case MediaPlayer.Event.Paused:
                    Logger.d(TAG, "Paused..");
                    setPlayerState(3);
                    break;

                case MediaPlayer.Event.Stopped:
                    Logger.d(TAG, "Stopped..");
                    break;

                case MediaPlayer.Event.EndReached:
                    Logger.d(TAG, "EndReached..");
                    // Shows the row overlay again with the play button hidden and the centre
                    // control visible; that control's replay button leads to onClickRePlay.
                    if (null != hotLayout) {
                        hotLayout.setVisibility(View.VISIBLE);
                        ImageView hotImage = (ImageView) hotLayout.findViewById(R.id.playButton);
                        if (hotImage != null) {
                            hotImage.setVisibility(View.GONE);
                        }
                        LinearLayout linearLayout = (LinearLayout) hotLayout.findViewById(R.id.play_control_centre_ll);
                        if (linearLayout != null) {
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    if (hotPlay != null) {
                        // A clip that ends in full screen asks the activity for portrait
                        // orientation.
                        if (hotPlay.isFullScreen()) {
                            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    break;

                case MediaPlayer.Event.EncounteredError:
                    Logger.d(TAG, "EncounteredError..");
                    break;

                case MediaPlayer.Event.TimeChanged:
                    Logger.d(TAG, "TimeChanged");
                    if (hotPlay != null) {
                        Logger.d(TAG, "length:" + hotPlay.getLength());
                        // Each time update moves the elapsed-time text and the progress bar.
                        setCurrentPosition(hotPlay.getTime());
                    }
                    break;

                // The remaining numeric codes are only logged.
                case 268:
                    if (hotPlay != null) {
                        Logger.d(TAG, "PositionChanged.. = " + hotPlay.getPosition());
                    }
                    break;

                case 269:
                    Logger.d(TAG, "SeekableChanged..");
                    break;

                case 276:
                    Logger.d(TAG, "ESAdded..");
                    break;

                case 277:
                    Logger.d(TAG, "ESDeleted");
                    break;

                case 274:
                    Logger.d(TAG, "Vout..");
                    break;
                default:
                    break;
            }

        }
    };
    private TextView hot_title;
    private LinearLayout ll_menu_below;
    private MainActivity activity;

    /**
     * Registers for events as soon as the fragment is created; onDestroy unregisters.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_hot, container, false);
        // The host activity must be a MainActivity; initView looks up its bottom menu.
        activity = (MainActivity) context;
        initView(view);
        return view;
    }

    /**
     * On hide, it stops the player, restores its row controls and drops it. On show, it loads data
     * only when the list is still empty, so switching back to the tab keeps what was loaded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d(TAG, "setUserVisibleHint:" + isVisibleToUser);
        if (!getUserVisibleHint()) {
            Util.closeLoading();
            if (null != hotPlay) {
                hotPlay.onPause();
                hotPlay.onStop();
                hotPlay.showView(R.id.adapter_player_control, R.id.playButton, R.id.play_control_centre_ll);
                // Resetting lastPosition lets a later tap on the same row start a fresh player.
                lastPosition = -1;
                hotPlay = null;
            }

        } else {
            if (mData == null || mData.size() == 0) {
                firstRequestHotData();
            }
        }
    }

    /**
     * Wires both refresh layouts to onRefresh and the scroll listener to paging, then marks the
     * fragment prepared and tries the first load.
     */
    private void initView(View view) {
        vodDao = new VodDao(context);
        hot_title = (TextView) view.findViewById(R.id.hot_title);
        ll_menu_below = (LinearLayout) activity.findViewById(R.id.ll_menu_below);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(this);
        empty_refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.empty_refreshLayout);
        empty_refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark);
        empty_refreshLayout.setOnRefreshListener(this);

        recyclerView_hot = (RecyclerView) view.findViewById(R.id.recyclerView_hot);
        linearLayoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setScrollEnabled(true);
        recyclerView_hot.setLayoutManager(linearLayoutManager);
        mData = new ArrayList<>();
        adapter = new HotAdapter(context, mData, vodDao);
        adapter.setOnItemOnClickListener(this);
        adapter.setOnItemPlayListener(this);
        recyclerView_hot.setAdapter(adapter);
        recyclerView_hot.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With 20 items loaded, scrolling stops with lastVisibleItem 19; 19 + 1 equals the
                // count of 20, so the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    getMoreHotData(DEFAULT_DATA_SIZE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        no_net_remind_rl = (RelativeLayout) view.findViewById(R.id.no_net_remind_rl);
        initListening();
        isPrepared = true;
        firstRequestHotData();
    }

    /**
     * Does nothing until the tab is visible and initView has run, whichever happens last.
     */
    private void firstRequestHotData() {
        if (getUserVisibleHint() && isPrepared) {
            String state = CheckNetUtil.checkNetStates(context);
            if (!"unReach".equals(state)) {
                hideNoNetReminder();
                Util.showLoading(context);
            }
            // The request is sent even when the network is unreachable; the failure then reaches
            // hotVideoInfoError, which shows the reminder on an empty list.
            getHotVideoData(DEFAULT_DATA_SIZE);
        }
    }

    /**
     * Rereads the category code on each call, so a code stored after start-up is picked up on the
     * next refresh.
     */
    private void getHotVideoData(int num_result) {
        hotProgramCode = (String) SharedPreferencesUtil.get(context.getApplicationContext(), HOT_CODE, "");
        Logger.d(TAG, "hotProgramCode" + hotProgramCode);
        // Without a code there is nothing to request, so the spinners stop and the no-network view
        // is shown instead.
        if ("".equals(hotProgramCode)) {
            Util.closeLoading();
            refreshLayout.setRefreshing(false);
            empty_refreshLayout.setRefreshing(false);
            showNoNetReminder();
        } else {
            String url;
            url = String.format(Locale.US,
                    "http://%s/api/epg/product/%s/category/%s/program?results_per_page=%d", AppInfoHelper.getmEpgServer(),
                    AppInfoHelper.getmProductCode(), hotProgramCode, num_result);
            // Built with false here and with true in getMoreHotData; the callbacks treat type true
            // as a tail page.
            RequestHotTask hotVideoRequest = new RequestHotTask(url, false);
            hotVideoRequest.setHotVideoInfoListener(this);
            hotVideoRequest.starRequest();
        }
    }

    private void showNoNetReminder() {
        refreshLayout.setVisibility(View.GONE);
        empty_refreshLayout.setVisibility(View.VISIBLE);
        no_net_remind_rl.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the page after currentPage, but only once totalPage is known and the new page lies
     * within it.
     */
    private void getMoreHotData(int num_result) {
        if (!"".equals(hotProgramCode)) {
            currentPage++;
            if (totalPage == 0 || currentPage > totalPage) {
                return;
            }
            String url;

            url = String.format(Locale.US,
                    "http://%s/api/epg/product/%s/category/%s/program?page=%d&results_per_page=%d", AppInfoHelper.getmEpgServer(),
                    AppInfoHelper.getmProductCode(), hotProgramCode, currentPage, num_result);
            RequestHotTask hotVideoRequest = new RequestHotTask(url, true);
            hotVideoRequest.setHotVideoInfoListener(this);
            hotVideoRequest.starRequest();
        }
    }

    /**
     * Stops the loading dialog and hides the reminder, then routes the items by request kind and
     * by which spinner is running.
     */
    @Override
    public void hotVideoInfoSuccess(ProgramObjectBean hotProgramObjectBean, boolean type) {
        Logger.d(TAG, "hotVideoInfoSuccess:");
        Util.closeLoading();
        hideNoNetReminder();
        totalPage = hotProgramObjectBean.getTotal_pages();
        // A missing or empty page changes nothing except totalPage, and ends a pull's spinner.
        if (hotProgramObjectBean == null || (hotProgramObjectBean != null && (hotProgramObjectBean.getObjects() == null || (hotProgramObjectBean.getObjects() != null && hotProgramObjectBean.getObjects().size() <= 0)))) {
            refreshLayout.setRefreshing(false);
            empty_refreshLayout.setRefreshing(false);
            return;
        }
        // A head response with the list spinner running is a pull refresh and is merged at the
        // top. Any other head response, such as the first load or a refresh from the empty view,
        // replaces the list.
        if (!type) {
            if (refreshLayout.isRefreshing()) {
                addMoreHeadItem(hotProgramObjectBean);
            } else {
                if (empty_refreshLayout.isRefreshing()) {
                    empty_refreshLayout.setRefreshing(false);
                }
                addDefaultItem(hotProgramObjectBean);
            }
        } else {
            addMoreEndItem(hotProgramObjectBean);
        }
    }

    public void hideNoNetReminder() {
        empty_refreshLayout.setVisibility(View.GONE);
        no_net_remind_rl.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The caller has already checked that the response holds items, so reading its first and last
     * entries is valid.
     */
    public void addDefaultItem(ProgramObjectBean hotProgramObjectBean) {
        if (mData != null) {
            mData.clear();
        }
        mData.addAll(hotProgramObjectBean.getObjects());
        adapter.notifyItemRangeChanged(0, mData.size());
        itemNewestSequence = mData.get(0).getSequence();
        itemOldestSequence = mData.get(mData.size() - 1).getSequence();
    }

    /**
     * Appends only the response items older than the current tail, assuming the response is sorted
     * by descending sequence.
     */
    public void addMoreEndItem(ProgramObjectBean hotProgramObjectBean) {
        ArrayList<ProgramBean> temData = new ArrayList<>();
        Logger.d(TAG, "addMoreEndItem:size" + hotProgramObjectBean.getObjects().size());
        if (hotProgramObjectBean.getObjects().size() > 0) {
            for (int i = 0; i < hotProgramObjectBean.getObjects().size(); i++) {
                // With oldest 30 and sequences 32, 31, 30, 29, 28, the first match is at index 3,
                // so 29 and 28 are appended.
                if (hotProgramObjectBean.getObjects().get(i).getSequence() < itemOldestSequence) {
                    temData.addAll(hotProgramObjectBean.getObjects().subList(i, hotProgramObjectBean.getObjects().size()));
                    break;
                }
            }
        } else {
            currentPage--;
        }
        if (mData != null) {
            mData.addAll(temData);
        }
        adapter.notifyItemRangeChanged(mData.size() - temData.size(), mData.size());
        itemOldestSequence = mData.get(mData.size() - 1).getSequence();
    }

    /**
     * Stops the pull spinner, then prepends only the items newer than the current head, assuming
     * descending sequence order.
     */
    public void addMoreHeadItem(ProgramObjectBean hotProgramObjectBean) {
        refreshLayout.setRefreshing(false);
        ArrayList<ProgramBean> temData = new ArrayList<>();
        // With newest 50 and sequences 53, 52, 51, 50, 49, the backward scan first matches 51 at
        // index 2, so 53, 52 and 51 are prepended.
        for (int i = hotProgramObjectBean.getObjects().size() - 1; i >= 0; i--) {
            if (hotProgramObjectBean.getObjects().get(i).getSequence() > itemNewestSequence) {
                temData.addAll(hotProgramObjectBean.getObjects().subList(0, i + 1));
                break;
            }
        }
        if (temData.size() > 0) {
            int changSize = mData.size() + temData.size();
            mData.addAll(0, temData);
            adapter.notifyItemRangeChanged(0, changSize);
        }
        // Read again even when nothing was added; the list must hold items, as after an earlier
        // successful load.
        itemNewestSequence = mData.get(0).getSequence();
    }


    /**
     * Stops every spinner and the loading dialog whatever kind of request failed.
     */
    @Override
    public void hotVideoInfoError(String errorInfo, boolean type) {
        Util.closeLoading();
        Logger.d(TAG, "hotVideoInfoError:" + errorInfo);
        // A failed tail page is asked for again on the next scroll to the end.
        if (type) {
            currentPage--;
        }
        refreshLayout.setRefreshing(false);
        empty_refreshLayout.setRefreshing(false);
        // A list that already has items stays on screen after a failed refresh; only an empty list
        // gives way to the reminder.
        if (mData == null || (mData != null && mData.size() <= 0)) {
            showNoNetReminder();
        }
    }

    /**
     * The play button hides its parent overlay and starts that row; the replay button restarts the
     * row from scratch.
     */
    @Override
    public void onItemPlayClick(int position, View paraView) {
        switch (paraView.getId()) {
            case R.id.playButton:
                if (paraView.getParent() != null) {
                    ((View) paraView.getParent()).setVisibility(View.GONE);
                    // Kept so EndReached can show the same overlay again.
                    hotLayout = (View) paraView.getParent();
                    onClickPlay(position);
                }
                break;
            case R.id.ll_centre_replay:
                onClickRePlay(position);
                break;
        }
    }

    /**
     * A tap on the row that is already playing is ignored. Moving to another row first restores
     * the old row's controls and destroys its player.
     */
    public void onClickPlay(int position) {
        if (lastPosition == position) {
            if (hotPlay != null && hotPlay.isPlaying()) {
                return;
            }
        } else {
            if (hotPlay != null) {
                hotPlay.showView(R.id.adapter_player_control, R.id.playButton, R.id.play_control_centre_ll);
                hotPlay.onDestroy();
            }
        }
        play(position);
    }

    /**
     * Creates a new player and puts it in the row's video frame, replacing whatever the frame
     * held. The row must be bound in the RecyclerView, or the view-holder lookup returns null.
     */
    private void play(int position) {
        hotPlay = new HotPlayer(context, null, 0, mKbPlayerHandler, knJniHandler, 1);
        hotPlay.initPlay();
        hotPlay.setOnImageViewOnClickListener(this);
        curPosition = position;

        //获取用于承载播放器的FrameLayout
        FrameLayout frameLayout = (FrameLayout) (recyclerView_hot.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.adapter_super_video));
        frameLayout.removeAllViews();
        if (hotPlay != null){
            frameLayout.addView(hotPlay);
        }
        if (null != mData) {
            if (null != mData.get(position) && null != mData.get(position).getStreaming() &&
                    null != mData.get(position).getStreaming().get(0)) {
                String code = (mData.get(position).getStreaming()).get(0).getMediacode();
                // The stream is read through a local endpoint keyed by the first streaming entry's
                // media code.
                playUrl = "http://127.0.0.1:10200/" + code + ".ts";
            }
        }

        if (!TextUtils.isEmpty(playUrl)) {
            // When the helper reports an error code, a toast is shown and nothing plays;
            // lastPosition then stays unchanged.
            if (!checkHasEdError()) {
                hotPlay.playUrl(playUrl);
                lastPosition = position;
            } else {
                showAuthErrorInfo();
            }
        }
    }

    private boolean checkHasEdError() {
        return KBErrorMessageUtil.hasEdErrorCode();
    }

    private void showAuthErrorInfo() {
        Toast.makeText(context, KBErrorMessageUtil.getAuthErrorType() + context.getString(R.string.product_cannot_use),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike onClickPlay, it hides the row controls and always rebuilds the player, even on the
     * same row.
     */
    public void onClickRePlay(int position) {
        if (hotPlay != null) {
            hotPlay.hideView(R.id.adapter_player_control, R.id.playButton, R.id.play_control_centre_ll);
            hotPlay.onDestroy();
        }
        play(position);
    }
    @Override
    public void onShareOnClickListener(int  position) {
        Toast.makeText(context.getApplicationContext(), getString(R.string.no_share), Toast.LENGTH_SHORT).show();
    }

    /**
     * isFav is the row's current state, so it is inverted to toggle it.
     */
    @Override
    public void onSaveFavClick(ProgramBean programBean, boolean isFav) {
        setHotFavState(programBean, TYPE, !isFav);
    }


    /**
     * True when this program code is already stored as a news favourite.
     */
    public boolean queryAlbumHotFav(ProgramBean bean) {
        return vodDao.queryZJByAlbumCode(bean.getProgram_code(), VodDao.DB_FAV_NEWS);
    }

    /**
     * Returns true when a favourite was added or a delete was issued, and false when it already
     * existed.
     */
    public boolean setHotFavState(ProgramBean bean, String vodType, boolean isFav) {
        boolean result = false;
        if (isFav) {
            if (!queryAlbumHotFav(bean)) {
                Album album = new Album();
                album.setAlbumType(vodType);
                // A program without streaming entries cannot be saved, because the first entry's
                // media code is read unguarded.
                album.setStreamCode((bean.getStreaming()).get(0).getMediacode());
                album.setAlbumCode(bean.getProgram_code());
                album.setAlbumPic(getImgBigUrl(bean));
                album.setMovieRate(bean.getMovierate());
                Logger.d(TAG, "标题：" + bean.getTitle());
                album.setAlbumTitle(bean.getTitle());
                album.setSaveTime(DateTimeUtils.getCurTime());
                album.setTypeId(VodDao.DB_FAV_NEWS);
                vodDao.addAlbums(album);
                Logger.d(TAG, "添加收藏成功");
                result = true;
            } else {
                Logger.d(TAG, "收藏已经添加");
            }
        } else {
            // The delete is issued without checking whether a matching row existed.
            vodDao.deleteByAlbum(bean.getProgram_code(), VodDao.DB_FAV_NEWS);
            Logger.d(TAG, "删除收藏成功");
            result = true;
        }
        return result;
    }

    /**
     * Prefers a poster over an icon, in either order of the list: icon A then poster B gives B. It
     * returns null when there is no media or neither type is present.
     */
    private String getImgBigUrl(ProgramBean vodInfo) {

        if (vodInfo.getWebmedia() == null || vodInfo.getWebmedia().size() <= 0) {
            return null;
        }

        for (WebmediaBean webmedia : vodInfo.getWebmedia()) {
            if ("poster".equals(webmedia.getMedia_type())) {
                return webmedia.getImageurl();
            }
        }

        for (WebmediaBean webmedia : vodInfo.getWebmedia()) {
            if ("icon".equals(webmedia.getMedia_type())) {
                return webmedia.getImageurl();
            }
        }

        return null;
    }

    /**
     * Serves both the list and the empty-view refresh layouts; either way only the first page is
     * requested again.
     */
    @Override
    public void onRefresh() {
        getHotVideoData(DEFAULT_DATA_SIZE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only pauses, keeping the player so it can be resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != hotPlay) {
            hotPlay.onPause();
        }
    }

    /**
     * Tears the player down the same way as hiding the tab, so returning shows the row's play
     * controls again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != hotPlay) {
            hotPlay.onStop();
            hotPlay.showView(R.id.adapter_player_control, R.id.playButton, R.id.play_control_centre_ll);
            lastPosition = -1;
            hotPlay = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Drops any pending requests tagged with this name from the shared Volley queue, so no
        // callback arrives after destruction.
        MyVolley.getRequestQueue().cancelAll("RequestHotTask");
    }

    /**
     * Destroys the player once its row scrolls out of view, which also keeps later lookups by
     * curPosition from reaching a recycled row's frame.
     */
    public void initListening() {
        recyclerView_hot.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {


            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                //当View被分离时，俩种情况
                //（1）向上滑动 顶部的不可见
                //（2）向下滑动 底部的不可见
                int index = recyclerView_hot.getChildAdapterPosition(view);
                // Positions of other rows are ignored; lastPosition is left as it is, and
                // onClickPlay still works because hotPlay is now null.
                if (index == curPosition) {
                    if (hotPlay != null) {
                        hotPlay.showView(R.id.adapter_player_control, R.id.playButton, R.id.play_control_centre_ll);
                        hotPlay.onDestroy();
                        hotPlay = null;
                    }
                }
            }
        });
    }

    /**
     * Handed to each HotPlayer with the event handler; it logs the codes it knows and ignores
     * others, without changing player state.
     */
    private Handler knJniHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20600:
                    Logger.d(TAG, "盒子与EMS超时");
                    break;
                case 20700:
                    Logger.d(TAG, "盒子与EMS失联");
                    break;
                case 20800:
                    Logger.d(TAG, "EMS服务器资源不足连接更多用户");
                    break;
                case 20900:
                    Logger.d(TAG, "GSLB未查询到系统存在该节目");
                    break;
                case 21000:
                    Logger.d(TAG, "中间件分配内存失败");
                    break;
                case 21010:
                    Logger.d(TAG, "中间件异常");
                    break;
                case 21100:
                    Logger.d(TAG, "用户上行带宽不足，与EMS服务器失联");
                    break;
                case 21500:
                    Logger.d(TAG, "KBMSG_UNAUTH_ERROR");
                    break;
                case 21600:
                    Logger.d(TAG, "KBMSG_LICENSE_EXPIRED");
                    break;
                case 21700:
                    Logger.d(TAG, "资源未找到");
                    break;
            }
        }
    };

    /**
     * May return null when no row is playing.
     */
    public HotPlayer getHotPlay() {
        return hotPlay;
    }

    /**
     * @param length 获取到的播放视频的总长度
     *               <p>
     *               设置播放视频的总长度
     */
    private void setVideoLength(long length) {
        Logger.d(TAG, "length:" + length);
        // Stored for setCurrentPosition, which divides by it.
        mLength = length;
        hotPlay.setStreamLength(mLength);
        hotPlay.setTotalTime(DateTimeUtils.showTime(mLength));
        hotPlay.setControllerState(2);
    }

    /**
     * @param time 当前播放时间
     *             <p>
     *             设置播放视频的当前进度
     */
    private void setCurrentPosition(long time) {
        Logger.d(TAG, "setCurrentPosition..length = " + time);
        hotPlay.setControllerState(2);
        hotPlay.setCurrentTime(DateTimeUtils.showTime(time));
        int progress = 0;
        if (mLength != 0) {
            // The multiplication happens in long before dividing: time 30000 of length 120000
            // gives a quarter of MAX_PROGRESS.
            progress = (int) (time * HotPlayer.MAX_PROGRESS / mLength);
        }
        hotPlay.setProgress(progress);
    }

    /**
     * @param state 播放器的状态
     *              <p></p>
     *              设置显示播放器的状态View
     */
    private void setPlayerState(int state) {
        if (null != hotPlay) {
            hotPlay.setControllerState(state);
        }
    }

    /**
     * @param msg 返回类型为Event的消息，获取到当前的视频缓存进度
     *            <p></p>
     *            设置播放器的视频缓冲显示
     */
    private void setPlayerBuffer(Message msg) {
        // Buffering messages must carry a MediaPlayer.Event; its percentage is rounded to a whole
        // number for the controller.
        MediaPlayer.Event event = (MediaPlayer.Event) msg.obj;
        int bufferingProgress = Math.round(event.getBuffering());
        Logger.d(TAG, "Buffering..% = " + bufferingProgress);
        if (null != hotPlay) {
            hotPlay.setControllerState(1);
            hotPlay.setBufferingProgress(bufferingProgress);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d(TAG, "onConfigurationChanged");
        // Only the visible tab with a player reacts. The order matters: toggle the full-screen
        // flag, scroll to the playing row so its view holder exists, then resize.
        if (!getUserVisibleHint() || null == hotPlay) {
            return;
        }
        //处理播放器横竖屏切换逻辑
        setFullScreenFlag();
        initRecycleViewBySize();
        dealConfigChanged(newConfig);
    }


    /**
     * Relies on initRecycleViewBySize having scrolled curPosition into view, since the row's view
     * holder is read without a null check.
     */
    public void dealConfigChanged(Configuration newConfig) {
        // Portrait restores the row to screen width and the layout_203 height and leaves
        // full-screen mode. Landscape stretches the row, hides the chrome and copies the favourite
        // state into the player.
        View view = recyclerView_hot.findViewHolderForAdapterPosition(curPosition).itemView;
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.adapter_super_video);
        RelativeLayout viewGroup = (RelativeLayout) frameLayout.getParent();

        if (hotPlay != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                showTitleView();
                if (null != viewGroup) {
                    linearLayoutManager.setScrollEnabled(true);
                    viewGroup.setLayoutParams(new RelativeLayout.LayoutParams(SizeUtil.getScreenWidth(context), getResources().getDimensionPixelOffset(R.dimen.layout_203)));
                    windowFullScreen(false);
                    hotPlay.setFullScreenTopRlVisibility(View.GONE);
                    //改变为默认大小
                    hotPlay.changeToHalfScreenSize();
                }
            } else {
                hideTitleView();
                if (null != hotPlay) {
                    // List scrolling is locked in landscape so the full-screen row stays in place.
                    linearLayoutManager.setScrollEnabled(false);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    viewGroup.setLayoutParams(layoutParams);
                    windowFullScreen(true);
                    hotPlay.setFullScreenTopRlVisibility(View.VISIBLE);
                    ImageView collectImageView = (ImageView) view.findViewById(R.id.collectionImageView);
                    if (collectImageView != null) {
                        // The icon's tag must hold a Boolean; collectByFullScreen keeps it in step
                        // with the icon.
                        boolean isCollect = (boolean) collectImageView.getTag();
                        if (isCollect) {
                            hotPlay.setFullScreenCollBg(R.drawable.hot_collect_seleted, true);
                        } else {
                            hotPlay.setFullScreenCollBg(R.drawable.hot_collect_normal, false);
                        }
                    }
                    hotPlay.changeToFullScreenSize();
                }
            }
        }
    }

    /**
     * Sets or clears FLAG_FULLSCREEN on the activity window, hiding or showing the status bar.
     */
    private void windowFullScreen(boolean flag) {
        if (flag) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(lp);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
            attr.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attr);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 根据之前是否记录过全屏标志切换当前播放器的全屏标志
     */
    public void setFullScreenFlag() {
        // Flips the flag rather than reading the new orientation, so it stays in step only while
        // every change handled here is a rotation.
        if (null != hotPlay) {
            if (hotPlay.isFullScreen()) {
                hotPlay.setFullScreen(false);
            } else {
                hotPlay.setFullScreen(true);
            }
        }
    }

    /**
     * 滑动RecycleView至当前播放条目，并根据横竖屏切换还原RecycleView可滑性
     */
    public void initRecycleViewBySize() {
        // Scrolling is turned on before the jump; dealConfigChanged then sets it for the new
        // orientation.
        if (!linearLayoutManager.isScrollEnabled()) {
            linearLayoutManager.setScrollEnabled(true);
        }
        linearLayoutManager.scrollToPositionWithOffset(curPosition, 0);
    }

    private void showTitleView() {
        // Pull refresh is enabled again only in portrait; in landscape a swipe on the player must
        // not reload the list.
        refreshLayout.setEnabled(true);
        if (null != hot_title) {
            hot_title.setVisibility(View.VISIBLE);
        }
        if (null != ll_menu_below) {
            ll_menu_below.setVisibility(View.VISIBLE);
        }
    }

    private void hideTitleView() {
        // The title and the activity's bottom menu are hidden so the row can fill the screen.
        refreshLayout.setEnabled(false);
        if (null != hot_title) {
            hot_title.setVisibility(View.GONE);
        }
        if (null != ll_menu_below) {
            ll_menu_below.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the favourite state and the row's icon and tag. Adding always switches them; removing
     * switches them only when setHotFavState reports success. The row must be bound.
     */
    public void collectByFullScreen(boolean isTag, int position) {
        if (isTag) {
            //收藏
            setHotFavState(mData.get(position), TYPE, true);
            //修改显示状态
            ImageView mCollectionImageView = (ImageView) (recyclerView_hot.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.collectionImageView));
            mCollectionImageView.setImageResource(R.drawable.hot_collect_seleted);
            // The tag set here is what dealConfigChanged reads the next time the screen goes full
            // screen.
            mCollectionImageView.setTag(true);
        } else {
            //取消收藏
            boolean res = setHotFavState(mData.get(position), TYPE, false);
            if (res) {
                ImageView mCollectionImageView = (ImageView) (recyclerView_hot.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.collectionImageView));
                mCollectionImageView.setImageResource(R.drawable.hot_collect_normal);
                mCollectionImageView.setTag(false);
            }
        }
    }

    /**
     * isTag is the current favourite state, so true removes the favourite and false adds it for
     * the playing row.
     */
    @Override
    public void onImageViewOnClickListener(boolean isTag) {
        if (isTag) {
            //取消收藏
            collectByFullScreen(false, curPosition);
        } else {
            //收藏
            collectByFullScreen(true, curPosition);
        }

    }

    /**
     * As a sticky subscription, it can be called during registration in onCreate, before the
     * adapter exists, hence the null check.
     */
    @Subscribe(sticky = true)
    public void UpdateHotPlayFav(BroadCastEvent broadCastEvent) {
        Logger.d(TAG, "UpdateHotPlayFav");
        if ("hot_fav_update".equals(broadCastEvent.getType())) {
            // The event is removed so it is not delivered again on a later registration; events of
            // other types remain sticky.
            EventBus.getDefault().removeStickyEvent(broadCastEvent);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
