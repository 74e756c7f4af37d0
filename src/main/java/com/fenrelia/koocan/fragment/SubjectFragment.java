/*
 * Lists special-topic subcategories taken from the inherited recommendation bean, with
 * pull-to-refresh, favoriting and a share action. onCreateView only builds the views and the
 * adapter. loadSpecialData copies the data in; it runs when the page becomes visible with a
 * recommendation bean and no rows yet, and on each pull. Favorites are stored in VodDao as topic
 * albums under DB_FAV_TOPIC, keyed by subcategory code, which is the type TopicFavFragment reads
 * back.
 */
package com.fenrelia.koocan.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.SubjectActivity;
import com.fenrelia.koocan.adapter.SubjectAdapter;
import com.fenrelia.koocan.bean.Subcategory;
import com.fenrelia.koocan.bean.WebmediaBean;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.SizeUtil;
import com.fenrelia.koocan.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SubjectFragment extends BaseTypeFragment implements SwipeRefreshLayout.OnRefreshListener,
        SubjectAdapter.OnItemClick, SubjectAdapter.OnItemSaveClick, SubjectAdapter.OnItemShareClick {

    private SubjectAdapter mAdapter;
    /**
     * Shared with the adapter; loadSpecialData changes it in place and sends the matching item
     * notifications.
     */
    private List<Subcategory> mList;

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mEmptyView;

    private VodDao vodDao;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_subject, container, false);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_main);

        mList = new ArrayList<>();
        // The same VodDao goes to the adapter and backs the favorite add and delete in
        // onSaveClick.
        vodDao = new VodDao(getContext());
        mAdapter = new SubjectAdapter(getContext(), mList, vodDao);
        mEmptyView = view.findViewById(R.id.no_net_remind_rl);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemSaveClickListener(this);
        mAdapter.setOnItemShareClickListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds an 8dp gap above every row, the first one included.
                outRect.top = SizeUtil.dp2px(getContext(), 8.0F);
            }
        });

        return view;
    }

    @Override public void onResume() {
        super.onResume();
        // Rebinds all rows on each resume without reloading the list.
        mAdapter.notifyDataSetChanged();
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming hidden only closes any loading dialog. Becoming visible shows the empty view
        // when there is no recommendation bean, does nothing when rows are already loaded, and
        // otherwise loads with the dialog shown.
        if (!isVisibleToUser) {
            Util.closeLoading();
            return;
        } else {
            // 没有推荐数据时显示空白底，不加载
            if (mHomeRecommendItemBean == null) {
                Util.closeLoading();
                mEmptyView.setVisibility(View.VISIBLE);
                return;
            }
            if (mList.size() != 0) {
                return;
            }
        }

        loadSpecialData(true);
    }

    private void loadSpecialData(boolean showDialog) {
        // Pull-to-refresh passes false, since the refresh layout shows its own spinner.
        if(showDialog)Util.showLoading(getContext());
        if (getRecommendBean() != null && getRecommendBean().getSubcategory() != null) {
            List<Subcategory> data = getRecommendBean().getSubcategory();
            // An empty list still replaces the rows, which clears any old ones, while the empty
            // view appears.
            if (data.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }

            // The removed count must be taken before clear and the inserted count after addAll;
            // for 4 old and 6 new rows that is remove(0,4) then insert(0,6).
            mAdapter.notifyItemRangeRemoved(0, mList.size());
            mList.clear();
            mList.addAll(data);
            mAdapter.notifyItemRangeInserted(0, mList.size());
            mRefreshLayout.setRefreshing(false);
            Util.closeLoading();
        } else {
            // Without data the old rows stay, but the empty view, refresh spinner and dialog are
            // settled as in the success path.
            mEmptyView.setVisibility(View.VISIBLE);
            mRefreshLayout.setRefreshing(false);
            Util.closeLoading();
        }
    }

    @Override public void onRefresh() {
        loadSpecialData(false);
    }

    private String getImgBigUrl(Subcategory subcategory, String type) {
        // Returns the image of the first webmedia entry whose media_type equals type, else the
        // first entry's image, else null when there is no webmedia. For entries [poster,
        // special_topic] and type special_topic, the second entry's URL is returned. type must not
        // be null.
        if (subcategory.getWebmedia() != null && subcategory.getWebmedia().size() > 0) {
            for (WebmediaBean webmediaBean : subcategory.getWebmedia()) {
                if (type.equals(webmediaBean.getMedia_type())) {
                    return webmediaBean.getImageurl();
                }
            }
            return subcategory.getWebmedia().get(0).getImageurl();
        } else {
            return null;
        }
    }

    @Override public void onItemClick(Subcategory subcategory) {
        Intent intent = new Intent(getContext(), SubjectActivity.class);
        intent.putExtra("data", subcategory);
        startActivity(intent);
    }

    @Override public void onSaveClick(Subcategory subcategory, boolean isFav) {
        // isFav is the state before the click: false saves a new topic album, true deletes by code
        // under DB_FAV_TOPIC.
        if (!isFav) {
            Album album = new Album();
            album.setAlbumType("topic");
            album.setAlbumCode(subcategory.getCode());
            // The picture is taken from a special_topic entry, so TopicFavFragment.onItemClick can
            // rebuild the subcategory with one entry of that type.
            album.setAlbumPic(getImgBigUrl(subcategory, "special_topic"));
            album.setAlbumTitle(subcategory.getName());
            album.setTypeId(VodDao.DB_FAV_TOPIC);

            vodDao.addAlbums(album);

            Logger.d("SubjectFragment", "fav sucess..");
        } else {
            vodDao.deleteByAlbum(subcategory.getCode(), VodDao.DB_FAV_TOPIC);
            Logger.d("SubjectFragment", "unfav sucess..");
        }
    }

    @Override public void onShareClick(Subcategory bean) {
        notifyUnSupportShare();
    }
}
