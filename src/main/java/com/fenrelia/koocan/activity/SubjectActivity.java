/*
 * Shows one topic page: a header with the topic image and description, above a three-column grid
 * of the programs in the topic's category. Buttons go back, share, or toggle the topic in the
 * favourites. onCreate opens a loading spinner and sends one request by topic code, and the reply
 * arrives in onSuccess or onFailed. The favourite state lives in VodDao under DB_FAV_TOPIC and is
 * re-read after every toggle. Static nested listener classes hold the activity and forward each
 * click to its package-private methods.
 */
package com.fenrelia.koocan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.adapter.ProgramAdapter;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.ProgramObjectBean;
import com.fenrelia.koocan.bean.Subcategory;
import com.fenrelia.koocan.bean.WebmediaBean;
import com.fenrelia.koocan.db.Album;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.task.Callback;
import com.fenrelia.koocan.task.RequestCache;
import com.fenrelia.koocan.utils.ImageLoad;
import com.fenrelia.koocan.utils.ImageSequenceHelper;
import com.fenrelia.koocan.utils.Logger;
import com.fenrelia.koocan.utils.Util;

import rx.functions.Action1;

/**
 * One topic: its image, name and description over the programs of the topic's category. The topic
 * comes as extra "data"; from the favourites it carries only code, name and its "special_topic"
 * image, so the programs are always loaded by code.
 */
@NBSInstrumented
public class SubjectActivity extends BaseActivity implements Callback<ProgramObjectBean> {

    private static final String TAG = "SubjectActivity";

    private Subcategory mSubject;
    private VodDao vodDao;
    private ProgramAdapter mAdapter;
    private ImageView mImgSave;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        // Must hold a Subcategory, because getCode and getName are used without a null check.
        mSubject = (Subcategory) getIntent().getSerializableExtra("data");
        vodDao = new VodDao(this);

        findViewById(R.id.subject_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.subject_share).setOnClickListener(new ShareClickListener(this));
        mImgSave = (ImageView) findViewById(R.id.subject_save);
        mImgSave.setOnClickListener(new SaveClickListener(this));
        mEmptyView = findViewById(R.id.no_net_remind_rl);
        ((TextView) findViewById(R.id.subject_title)).setText(mSubject.getName());
        showFavState();

        View header = getLayoutInflater().inflate(R.layout.layout_subject_header, null);
        final ImageView imgSubject = (ImageView) header.findViewById(R.id.subject_img);
        // The URL arrives through an rx Action1, and R.drawable.bg_subject_default is passed to
        // ImageLoad along with it.
        ImageSequenceHelper.loadImageType(mSubject, "special_topic").subscribe(new Action1<String>() {
            @Override
            public void call(String url) {
                ImageLoad.load(SubjectActivity.this, url, imgSubject, R.drawable.bg_subject_default);
            }
        });
        TextView textDescribe = (TextView) header.findViewById(R.id.subject_describe);
        // A topic without a description hides the line instead of leaving an empty text view.
        if (mSubject.getDescription() != null) {
            textDescribe.setText(mSubject.getDescription());
        } else {
            textDescribe.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.subject_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new ProgramAdapter(this);
        // The header is added to the adapter before the programs; setHasHeader tells
        // ProgramAdapter that one is present.
        mAdapter.addHeaderView(header);
        mAdapter.setHasHeader(true);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new ProgramClickListener(this));

        // The spinner is closed in onSuccess, onFailed and onDestroy, so leaving the page before
        // the reply does not leave it showing.
        Util.showLoading(this);
        RequestCache.request(getProgramRequestUrl(mSubject.getCode()), ProgramObjectBean.class, this);
    }

    @Override
    public void onSuccess(ProgramObjectBean data) {
        Util.closeLoading();
        // Replaces the adapter's data in place; an empty object list leaves just the header,
        // without the empty view.
        mAdapter.getData().clear();
        mAdapter.getData().addAll(data.getObjects());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed(VolleyError e) {
        Util.closeLoading();
        // Shows the no-network notice; nothing here hides it again or retries the request.
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void showFavState() {
        // Re-queried from the database on each call, so the icon follows the stored state rather
        // than a cached flag.
        mImgSave.setImageResource(vodDao.queryZJByAlbumCode(mSubject.getCode(), VodDao.DB_FAV_TOPIC)
                ? R.drawable.icon_collect_click : R.drawable.icon_collect_normal);
    }

    /**
     * Saves the topic as SubjectFragment does (type id 1, the "special_topic" image), or removes it
     * when it is saved already.
     */
    void saveOrNot() {
        if (!vodDao.queryZJByAlbumCode(mSubject.getCode(), VodDao.DB_FAV_TOPIC)) {
            Album album = new Album();
            album.setAlbumType("topic");
            album.setAlbumCode(mSubject.getCode());
            // getImgBigUrl returns null when the topic has no webmedia, and the album is then
            // saved with a null picture.
            album.setAlbumPic(getImgBigUrl("special_topic"));
            album.setAlbumTitle(mSubject.getName());
            album.setTypeId(VodDao.DB_FAV_TOPIC);
            vodDao.addAlbums(album);
            Logger.d(TAG, "fav sucess..");
        } else {
            vodDao.deleteByAlbum(mSubject.getCode(), VodDao.DB_FAV_TOPIC);
            Logger.d(TAG, "unfav sucess..");
        }
        showFavState();
    }

    /**
     * The image of the given media type, else the first image, else null.
     */
    private String getImgBigUrl(String type) {
        // Example: webmedia holding a "poster" entry and then a "special_topic" entry gives the
        // second URL. With only "poster" the loop finds no match and the first URL is returned. A
        // null or empty list gives null.
        if (mSubject.getWebmedia() == null || mSubject.getWebmedia().size() == 0) {
            return null;
        }
        for (WebmediaBean webmediaBean : mSubject.getWebmedia()) {
            if (type.equals(webmediaBean.getMedia_type())) {
                return webmediaBean.getImageurl();
            }
        }
        return mSubject.getWebmedia().get(0).getImageurl();
    }

    /**
     * Sharing is not offered; the button only shows a toast.
     */
    void share() {
        Toast.makeText(this, R.string.no_share, Toast.LENGTH_SHORT).show();
    }

    void back() {
        finish();
    }

    /**
     * The topic's own category serves as the similar code, so the player suggests its neighbours.
     */
    void enterPlayActivity(ProgramBean bean) {
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("info", bean);
        intent.putExtra("type", bean.getProgram_type());
        intent.putExtra("similarCode", mSubject.getCode());
        intent.putExtra("enterType", 0);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the spinner in case the program request has not answered by the time the page
        // goes.
        Util.closeLoading();
    }

    /**
     * Each static listener keeps the activity in a field and calls it between the NBS trace enter
     * and exit calls.
     */
    @NBSInstrumented
    static class SaveClickListener implements View.OnClickListener {

        final SubjectActivity activity;

        SaveClickListener(SubjectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            activity.saveOrNot();
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class ShareClickListener implements View.OnClickListener {
        final SubjectActivity activity;

        ShareClickListener(SubjectActivity activity) {
            this.activity = activity;
        }


        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            activity.share();
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        final SubjectActivity activity;

        BackClickListener(SubjectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            activity.back();
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * Takes the ProgramBean the adapter returns for the tapped position and opens it through
     * enterPlayActivity.
     */
    static class ProgramClickListener extends OnItemClickListener {
        final SubjectActivity activity;

        ProgramClickListener(SubjectActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
            ProgramBean bean = (ProgramBean) adapter.getItem(position);
            activity.enterPlayActivity(bean);
        }
    }
}
