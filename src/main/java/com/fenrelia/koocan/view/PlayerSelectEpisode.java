/*
 * Episode picker shown inside the player. It inflates a layout that holds two grids, shows one of
 * them based on the programme type, and fills that grid with a ControllerEpisodeAdapter over the
 * episode list. setData must run before clicks or setCurrentPlayIndex do anything, because setData
 * creates the adapter. A tap on either grid marks that position in the adapter and reports the
 * index through VodMessageManager. The selected position is kept in the adapter, while the index
 * goes out to listeners.
 */
package com.fenrelia.koocan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.adapter.ControllerEpisodeAdapter;
import com.fenrelia.koocan.bean.StreamingBean;
import com.fenrelia.koocan.imple.VodMessageManager;

import java.util.List;

/**
 * 播放器中的分集控制器
 */
@NBSInstrumented
public class PlayerSelectEpisode extends FrameLayout
        implements AdapterView.OnItemClickListener {

    /**
     * 影片剧集的布局内容
     */
    private GridView mGridView;
    /**
     * 综艺节目的Grid
     */
    private GridView mTainGridView;
    /**
     * 总的内容View
     */
    private View mContentView;
    /**
     * 专用的类适配器
     */
    private ControllerEpisodeAdapter mAdapter;

    /**
     * 剧集信息数据
     */
    private List<StreamingBean> datas;
    /**
     * 影片类型
     */
    private String vodType;

    public PlayerSelectEpisode(Context context) {
        this(context, null);
    }

    public PlayerSelectEpisode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerSelectEpisode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView must run before setListener, because the listeners are set on grids that
        // initView looks up.
        initView();
        setListener();
    }

    private void initView() {
        // Inflating with attachToRoot true adds the layout as a child of this FrameLayout and
        // returns this view, so both grids are found through it.
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_player_seleteposide, this, true);
        mGridView = (GridView) mContentView.findViewById(R.id.controller_pisode_gv);
        mTainGridView = (GridView) mContentView.findViewById(R.id.controller_tain_gv);
    }

    /**
     * 设置监听事件
     */
    protected void setListener() {
        mGridView.setOnItemClickListener(this);
        mTainGridView.setOnItemClickListener(this);
    }

    /**
     * 设置显示数据
     *
     * @param datas
     * @param vodType
     */
    protected void setData(List<StreamingBean> datas, String vodType) {
        this.datas = datas;
        this.vodType = vodType;
        setGridViewAdapter(vodType);
    }

    /**
     * 根据影片类型设置对应Grid的适配器
     *
     * @param vodType
     */
    private void setGridViewAdapter(String vodType) {
        // Only "variety" and "documentary" use the second grid; null and every other type fall to
        // the episode grid. The grid that is not chosen keeps its visibility untouched. Both
        // branches build the same adapter with this.vodType, which is the argument when called
        // from setData.
        if (vodType != null && (vodType.equals("variety") || vodType.equals("documentary"))) {
            mAdapter = new ControllerEpisodeAdapter(getContext(), datas, this.vodType);
            mTainGridView.setVisibility(View.VISIBLE);
            mTainGridView.setAdapter(mAdapter);
        } else {
            mAdapter = new ControllerEpisodeAdapter(getContext(), datas, this.vodType);
            mGridView.setVisibility(View.VISIBLE);
            mGridView.setAdapter(mAdapter);
        }
    }

    public void setCurrentPlayIndex(int index) {
        // Before setData there is no adapter, so an index set this early is ignored instead of
        // failing.
        if (mAdapter != null) mAdapter.setSelectPosition(index);
    }

    /**
     * 用户点击item 选择剧集时，更新选中位置并通知选中的剧集
     *
     * @param parent   item控件的父控件
     * @param view     当前选中的view
     * @param position 选中的view在父控件中的位置
     * @param id       当前点击项在数据的id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // Both grids share this handler and the single adapter, so position is the index in
        // whichever grid was tapped, which matches the index into datas. A grid only has items
        // once setData has created mAdapter.
        mAdapter.setSelectPosition(position);
        VodMessageManager.getInstance().notifyEpisodeSected(position);
        NBSEventTraceEngine.onItemClickExit();
    }
}
