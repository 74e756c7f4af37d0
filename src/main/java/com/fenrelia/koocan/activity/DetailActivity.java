/*
 * Shows the details of one program that arrives as a serializable ProgramBean extra "info", plus a
 * "type" extra. onCreate must inflate the layout first, then bind the views, attach click
 * listeners and fill the data; the filling runs only when the program object is present. Each text
 * helper returns a resource label followed by the program's value, or the unknown-info string when
 * that value is empty. Comma-separated actor names fill up to six tag views, and the back button
 * closes the screen.
 */
package com.fenrelia.koocan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.bean.GenreBean;
import com.fenrelia.koocan.bean.LocationBean;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.WebmediaBean;
import com.fenrelia.koocan.view.SCCustomTextView;
import com.fenrelia.koocan.view.StarScoreView;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class DetailActivity extends BaseActivity {

    private RelativeLayout detail_back;
    private ImageView detail_image;
    private SCCustomTextView detail_title;
    private SCCustomTextView detail_update;
    private StarScoreView detail_score;
    private SCCustomTextView detail_year;
    private SCCustomTextView detail_type;
    private SCCustomTextView detail_dector;
    private SCCustomTextView detail_actor;
    private SCCustomTextView detail_introduction;
    private SCCustomTextView detail_star_dector;
    private RelativeLayout detail_star_tagcloud;
    private SCCustomTextView detail_star_0;
    private SCCustomTextView detail_star_1;
    private SCCustomTextView detail_star_2;
    private SCCustomTextView detail_star_3;
    private SCCustomTextView detail_star_4;
    private SCCustomTextView detail_star_5;
    /**
     * Null when the extra is missing; every getter below assumes it is non-null because they are
     * only reached from setData inside its null check.
     */
    private ProgramBean vodInfo;
    private List<String> actorTags;
    /**
     * The value "variety" switches the episode unit shown by getVideoUpdate.
     */
    private String vodtype;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViewById can find any of the views.
        setContentView(R.layout.activity_detia);
        // 获取控件ID
        findViewById();

        // 设置点击事件
        setLister();

        // 设置数据
        setData();
    }

    /**
     * 获取控件ID
     */
    private void findViewById() {

        detail_back = (RelativeLayout) findViewById(R.id.detail_back);
        detail_image = (ImageView) findViewById(R.id.detail_image);
        detail_title = (SCCustomTextView) findViewById(R.id.detail_title);
        detail_update = (SCCustomTextView) findViewById(R.id.detail_update);
        detail_score = (StarScoreView) findViewById(R.id.detail_score);
        detail_year = (SCCustomTextView) findViewById(R.id.detail_year);
        detail_type = (SCCustomTextView) findViewById(R.id.detail_type);
        detail_dector = (SCCustomTextView) findViewById(R.id.detail_dector);
        detail_actor = (SCCustomTextView) findViewById(R.id.detail_actor);
        detail_introduction = (SCCustomTextView) findViewById(R.id.detail_introduction);
        detail_star_dector = (SCCustomTextView) findViewById(R.id.detail_star_dector);
        detail_star_tagcloud = (RelativeLayout) findViewById(R.id.detail_star_tagcloud);
        detail_star_0 = (SCCustomTextView) findViewById(R.id.detail_star_0);
        detail_star_1 = (SCCustomTextView) findViewById(R.id.detail_star_1);
        detail_star_2 = (SCCustomTextView) findViewById(R.id.detail_star_2);
        detail_star_3 = (SCCustomTextView) findViewById(R.id.detail_star_3);
        detail_star_4 = (SCCustomTextView) findViewById(R.id.detail_star_4);
        detail_star_5 = (SCCustomTextView) findViewById(R.id.detail_star_5);

    }

    /**
     * 设置点击事件
     */
    private void setLister() {
        // Clicks on the star tags reach onClick, which acts only on detail_back, so tag clicks are
        // only traced.
        detail_back.setOnClickListener(this);
        detail_star_0.setOnClickListener(this);
        detail_star_1.setOnClickListener(this);
        detail_star_2.setOnClickListener(this);
        detail_star_3.setOnClickListener(this);
        detail_star_4.setOnClickListener(this);
        detail_star_5.setOnClickListener(this);
    }

    /**
     * 设置数据
     */
    private void setData() {
        vodInfo = (ProgramBean) getIntent().getSerializableExtra("info");
        vodtype = getIntent().getStringExtra("type");

        // With no program object the views keep their layout defaults.
        if (vodInfo != null) {

            // 加载海报图片
            setPosterImage();

            // 设置更新集数
            getVideoUpdate(detail_update);

            // 设置演员信息
            setActorTags();

            // 设置顶部视频信息
            detail_title.setText(getVideoTitle());
            detail_score.setScore(getVideoScore());
            detail_year.setText(getVideoYear());
            detail_type.setText(getVideoType());
            detail_dector.setText(getVideoDector());
            detail_actor.setText(getVideoActor());

            // 设置视频简介
            detail_introduction.setText(getVideoIntroduct());
        }
    }

    /**
     * 加载海报图片
     */
    private void setPosterImage() {
        String posterUrl="";
        List<WebmediaBean> picData = vodInfo.getWebmedia();
        for (int i = 0; i < picData.size(); i++) {
            if (picData.get(i).getMedia_type().equals("icon")) {
                posterUrl = picData.get(i).getImageurl();
                break;
            } else if (picData.get(i).getMedia_type().equals("poster")) {
                posterUrl = picData.get(i).getImageurl();
            }
        }
        posterUrl = "http://" + AppInfoHelper.getmEpgServer() + posterUrl;
        // RESULT caches the transformed image on disk rather than the source data.
        Glide.with(context)
                .load(posterUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(detail_image);
    }

    /**
     * 获得视频名称
     */
    private String getVideoTitle() {
        return !TextUtils.isEmpty(vodInfo.getTitle()) ? vodInfo.getTitle() : getUnkown();
    }

    /**
     * 获得主演
     */
    private String getVideoActor() {
        return !TextUtils.isEmpty(vodInfo.getActor()) ? context.getString(R.string.actor) + vodInfo.getActor() : context.getString(R.string.actor) + getUnkown();
    }

    /**
     * 获得导演
     */
    private String getVideoDector() {
        return !TextUtils.isEmpty(vodInfo.getDirector()) ? context.getString(R.string.dector) + vodInfo.getDirector() : context.getString(R.string.dector) + getUnkown();
    }

    /**
     * 获得视频发行时间
     */
    private String getVideoYear() {
        return !TextUtils.isEmpty(vodInfo.getReleasedate()) ? context.getString(R.string.year) + vodInfo.getReleasedate() : context.getString(R.string.year) + getUnkown();
    }

    /**
     * 获得视频评分
     */
    private float getVideoScore() {
        // Parses movierate as a float; an empty or null rate scores 0.0.
        return !TextUtils.isEmpty(vodInfo.getMovierate()) ? Float.valueOf(vodInfo.getMovierate()) : 0.0f;
    }

    /**
     * 获得视频类型
     */
    private String getVideoType() {
        // Joins the genre titles with slashes after the type label, e.g. Drama and Crime give
        // label+"Drama/Crime"; deleteCharAt drops the trailing slash and is reached only for a
        // non-empty list.
        List<GenreBean> list = vodInfo.getGenre();
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(context.getString(R.string.type));
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i).getTitle()).append("/");
            }
            s = builder.deleteCharAt(builder.length() - 1).toString();
        } else {
            s = context.getString(R.string.type) + getUnkown();
        }

        return s;
    }

    /**
     * 获得视频在哪个国家发行
     */
    private String getVideoArea() {

        // Builds the same slash-joined form from the country of each location, e.g. two countries
        // X and Y give the area label + "X/Y".
        List<LocationBean> list = vodInfo.getLocation();
        String s;
        if (list != null && list.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(context.getString(R.string.area));
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i).getCountry()).append("/");
            }
            s = builder.deleteCharAt(builder.length() - 1).toString();
        } else {
            s = context.getString(R.string.type) + getUnkown();
        }

        return s;
    }

    /**
     * 获得视频介绍
     */
    private String getVideoIntroduct() {
        return !TextUtils.isEmpty(vodInfo.getDescription()) ? vodInfo.getDescription() : getUnkown();
    }

    /**
     * 获得视频的更新
     */
    private void getVideoUpdate(TextView tv) {
        // A current episode of 0 hides the view. Otherwise numbers below 10 get a leading zero (7
        // becomes "07", 12 stays "12"), followed by the "qi" unit for variety or the "sets" unit
        // for anything else.
        if (0 == vodInfo.getCurrent_num()) {
            tv.setVisibility(View.GONE);
        } else {
            String zero = vodInfo.getCurrent_num() < 10 ? "0" : "";
            String ji = vodtype.equals("variety") ? context.getString(R.string.qi) : context.getString(R.string.sets);
            tv.setVisibility(View.VISIBLE);
            tv.setText(context.getString(R.string.update_to) + zero + vodInfo.getCurrent_num() + ji);
        }

    }

    /**
     * 设置标签的数据
     */
    private void setActorTags() {
        // Splits the actor string on commas, e.g. "A,B,C" gives three tags; an empty or null actor
        // hides only the star header label.
        if (!TextUtils.isEmpty(vodInfo.getActor())) {
            String[] spStr = vodInfo.getActor().split(",");
            actorTags = new ArrayList<String>();
            if (spStr != null && spStr.length > 0) {
                for (int i = 0; i < spStr.length; i++) {
                    actorTags.add(spStr[i]);
                }
            }

            setCloudTags(actorTags);
        } else {
            detail_star_dector.setVisibility(View.GONE);
        }

    }

    /**
     * 设置演员标签，最多显示6个
     */
    private void setCloudTags(List<String> actor) {
        // Caps the count at six, and each case falls through to fill every lower index down to 0,
        // e.g. size 3 fills star_2, star_1 and star_0. Size 0, which an actor string made only of
        // commas produces, hides both the header and the tag cloud. Tag views above the count keep
        // their layout visibility.
        int size = actor.size() > 6 ? 6 : actor.size();
        switch (size) {
            case 6:
                detail_star_5.setVisibility(View.VISIBLE);
                detail_star_5.setText(actor.get(5));
            case 5:
                detail_star_4.setVisibility(View.VISIBLE);
                detail_star_4.setText(actor.get(4));
            case 4:
                detail_star_3.setVisibility(View.VISIBLE);
                detail_star_3.setText(actor.get(3));
            case 3:
                detail_star_2.setVisibility(View.VISIBLE);
                detail_star_2.setText(actor.get(2));
            case 2:
                detail_star_1.setVisibility(View.VISIBLE);
                detail_star_1.setText(actor.get(1));
            case 1:
                detail_star_0.setVisibility(View.VISIBLE);
                detail_star_0.setText(actor.get(0));
                break;
            case 0:
                detail_star_dector.setVisibility(View.GONE);
                detail_star_tagcloud.setVisibility(View.GONE);
                break;
        }
    }

    private String getUnkown() {
        return context.getString(R.string.unkownInfo);
    }

    /**
     * Wraps the handling in the same trace enter/exit pair as the base class; only the back button
     * acts, and it finishes the activity.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.detail_back:
                finish();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
