/*
 * Popup that lists the upcoming programmes of one live channel so the user can book reminders. The
 * constructor fixes the order: inflate the root layout, configure the window around it with the
 * caller's height, look up the views, then fill them from the LiveProgramBean. When the bean has
 * advance entries, the channel name and a vertical RecyclerView backed by a LivePopOrderAdapter
 * are shown. Otherwise only the no-reminder layout is shown. Tapping the shaded area closes the
 * popup.
 */
package com.fenrelia.koocan.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.adapter.LivePopOrderAdapter;
import com.fenrelia.koocan.bean.live.LiveProgramBean;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.utils.Util;

/**
 * 预告添加预约提醒弹窗
 */
public class ProgramOrderPop extends PopupWindow {
    //上下文对象
    private Context context;
    //根视图
    private View rootView;
    //预约指定频道的节目数据
    private LiveProgramBean liveProgramBean;
    // View(阴影部分）
    private View view_shade;
    //属于标题的layout的容器
    private LinearLayout content_ll;
    //无预告信息的ＲｅｌａｔｉｖｅＬａｙｏｕｔ
    private RelativeLayout no_advance_reminder_rl;
    //频道名称
    private TextView order_channel_name;
    //预告添加预约的适配器
    private LivePopOrderAdapter livePopOrderAdapter;
    //直播预约提醒弹窗的ＲｅｃｙｃｌｅＶｉｅｗ
    private RecyclerView recyclerView_channel_order;
    //直播的类型
    private String liveType;
    //数据库对象
    private VodDao vodDao;

    public ProgramOrderPop(Context mContext, LiveProgramBean liveProgramBean, VodDao vodDao, String liveType, int popHeight) {
        this.context = mContext;
        this.liveProgramBean = liveProgramBean;
        this.vodDao = vodDao;
        this.liveType = liveType;
        initRootView();
        initPop(popHeight);
        initView();
        initData();
    }

    public void initRootView() {
        // Inflated without a parent because the popup window becomes its host through
        // setContentView in initPop.
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_program_order, null);
        initView();
    }

    public void initView() {
        //　点击阴影部分，弹窗消失
        view_shade = rootView.findViewById(R.id.view_shade);
        // The shade fills the space around the content, so a tap anywhere outside the list
        // dismisses the popup.
        view_shade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        //标题的内容父容器
        content_ll = (LinearLayout) rootView.findViewById(R.id.content_ll);
        //当前频道没有预告的Ｌａｙｏｕｔ
        no_advance_reminder_rl = (RelativeLayout) rootView.findViewById(R.id.no_advance_reminder_rl);
        //频道名称
        order_channel_name = (TextView) rootView.findViewById(R.id.order_channel_name);
        //能够做预约的频道列表
        recyclerView_channel_order = (RecyclerView) rootView.findViewById(R.id.recyclerView_channel_order);
        // A RecyclerView lays out nothing without a layout manager, so one is set here before
        // initData attaches the adapter.
        recyclerView_channel_order.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    public void initPop(int popHeight) {
        setContentView(rootView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // Width always fills the screen, while the height comes from the caller so the popup can
        // leave part of the screen uncovered.
        setHeight(popHeight);
        setFocusable(true);
        // PopupWindow needs a background drawable, even an empty one, alongside focusable to close
        // on back press and outside touch.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.OrderPopupAnimation);
    }

    public void initData() {
        // getAdvance() is read without a null check; an empty list shows the no-reminder layout
        // and leaves the adapter unset.
        if (liveProgramBean.getAdvance().size() > 0) {
            no_advance_reminder_rl.setVisibility(View.GONE);
            content_ll.setVisibility(View.VISIBLE);
            // Passing false lets the device language decide which name field is used.
            order_channel_name.setText(getChannelName(false));
            livePopOrderAdapter = new LivePopOrderAdapter(context, liveProgramBean, vodDao, liveType);
            recyclerView_channel_order.setAdapter(livePopOrderAdapter);
        } else {
            content_ll.setVisibility(View.GONE);
            no_advance_reminder_rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据当前语言决定频道的显示名称
     */
    public String getChannelName(boolean isChina) {
        String temFlag;
        // The preferred field falls back to channel_name whenever it is null or empty. Example: on
        // a non-Chinese device with alias "News 1" that alias is shown, and with an empty alias
        // channel_name is shown instead. If isChina is true or the device language is Chinese,
        // title is tried first.
        if (!isChina && !Util.isChinaLanguage()) {
            temFlag = liveProgramBean.getAlias();
            if (temFlag == null || "".equals(temFlag)) {
                temFlag = liveProgramBean.getChannel_name();
            }
        } else {
            temFlag = liveProgramBean.getTitle();
            if (temFlag == null || "".equals(temFlag)) {
                temFlag = liveProgramBean.getChannel_name();
            }
        }
        return temFlag;
    }
}
