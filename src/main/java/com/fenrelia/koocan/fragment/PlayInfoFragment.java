/*
 * Fills a panel with the program's title, actors, director, genres, release year and regions, each
 * after its label string, with an unknown-info text in place of missing values. The more button
 * opens DetailActivity. The program and type come from the arguments in initView, the views are
 * filled in processLogic, and they are refilled whenever setVideoInfo hands over a new program.
 * Every getter reads vodInfo directly, so each runs only after setData's null check.
 */
package com.fenrelia.koocan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.DetailActivity;
import com.fenrelia.koocan.bean.GenreBean;
import com.fenrelia.koocan.bean.LocationBean;
import com.fenrelia.koocan.bean.ProgramBean;

import java.util.List;

@NBSInstrumented
public class PlayInfoFragment extends BasePlayActivityFragment implements View.OnClickListener{
    private TextView play_info_title;
    private TextView play_info_actor;
    private TextView play_info_dector;
    private TextView play_info_type;
    private TextView play_info_year;
    private TextView play_info_area;
    private LinearLayout play_info_more;
    private ProgramBean vodInfo;
    private String vodType;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_play_info);
        // Views must be found before setData writes to them in processLogic or setVideoInfo.
        findViewById();
        getArgumentsData();
    }

    private void findViewById() {
        play_info_title = (TextView)mContentView.findViewById(R.id.play_info_title);
        play_info_actor = (TextView)mContentView.findViewById(R.id.play_info_actor);
        play_info_dector = (TextView)mContentView.findViewById(R.id.play_info_dector);
        play_info_type = (TextView)mContentView.findViewById(R.id.play_info_type);
        play_info_year = (TextView)mContentView.findViewById(R.id.play_info_year);
        play_info_area = (TextView)mContentView.findViewById(R.id.play_info_area);
        play_info_more = (LinearLayout)mContentView.findViewById(R.id.play_info_more);

    }

    private void getArgumentsData() {

        Bundle bundle = getArguments();
        if(bundle != null){
            vodInfo = (ProgramBean) bundle.getSerializable("info");
            // Here the type is read from the "type" argument rather than from the program.
            vodType = bundle.getString("type");
        }


    }

    @Override
    protected void setListener() {
        play_info_more.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        setData();

    }

    private void setData() {
        // With no program the views keep whatever the layout gave them.
        if(vodInfo != null){
            play_info_title.setText(getVideoTitle());
            play_info_actor.setText(getVideoActor());
            play_info_dector.setText(getVideoDector());
            play_info_type.setText(getVideoType());
            play_info_year.setText(getVideoYear());
            play_info_area.setText(getVideoArea());
        }
    }

    private String getVideoTitle(){
        // The title alone gets no label; an empty or null title shows only the unknown text.
        return !TextUtils.isEmpty(vodInfo.getTitle())? vodInfo.getTitle() : getUnkown();

    }

    private String getVideoActor() {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to label plus the
        // unknown text; the director and year lines follow the same rule.
        return !TextUtils.isEmpty(vodInfo.getActor())?context.getString(R.string.actor)+vodInfo.getActor():context.getString(R.string.actor)+getUnkown();
    }
    private String getVideoDector() {
        return !TextUtils.isEmpty(vodInfo.getDirector())?context.getString(R.string.dector)+vodInfo.getDirector():context.getString(R.string.dector)+getUnkown();

    }

    private String getVideoYear() {
        return !TextUtils.isEmpty(vodInfo.getReleasedate())?context.getString(R.string.year)+vodInfo.getReleasedate():context.getString(R.string.year)+getUnkown();
    }

    private String getVideoType() {
        String result;
        List<GenreBean> genre = vodInfo.getGenre();
        // Titles are joined with a slash and the trailing one is removed, so genres A and B yield
        // label + "A/B"; an empty or null list gives label + unknown.
        if (genre!=null && genre.size()>0){
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(context.getString(R.string.type));
            for (int i = 0; i < genre.size(); i++) {
                stringBuilder.append(genre.get(i).getTitle());
                stringBuilder.append("/");
            }
            // The list holds at least one entry here, so the last character is always the slash
            // appended after the final title.
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
            result = stringBuilder.toString();
        }else{
            result = context.getString(R.string.type)+getUnkown();
        }
        return result;
    }

    private String getVideoArea() {
        String result ;
        // Same joining as getVideoType, over each location's country.
        List<LocationBean> location = vodInfo.getLocation();
        if (location != null && location.size()>0){
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(context.getString(R.string.area));
            for (int i = 0; i < location.size(); i++) {
                stringBuilder.append(location.get(i).getCountry());
                stringBuilder.append("/");
            }
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
            result = stringBuilder.toString();
        }else{
            result = context.getString(R.string.area)+getUnkown();
        }

        return result;
    }

    private String getUnkown(){
        return context.getString(R.string.unkownInfo);
    }

    private void startDetailActivity(){
        Intent intent = new Intent(context, DetailActivity.class);
        // The detail screen gets the same program and type this fragment holds.
        intent.putExtra("info",vodInfo);
        intent.putExtra("type",vodType);
        context.startActivity(intent);


    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.play_info_more://更多详情
                startDetailActivity();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void setVideoInfo(ProgramBean vodInfo) {
        // Replaces the program and redraws all six views at once; the type is left untouched.
        this.vodInfo = vodInfo;
        setData();
    }

    @Override
    public void setSimilarCode(String similarCode) {

    }

    @Override
    public void setVideoType(String vodType) {
        // Stored only for the detail screen; nothing on this panel shows it.
        this.vodType = vodType;
    }
}
