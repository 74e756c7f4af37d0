/*
 * Shows search results in two layouts. The first breakFlag programs use a detailed layout with
 * actor, director, year, genre and a play button, and the rest use a smaller layout with only a
 * cover and a title. getItemViewType and onBindViewHolder both split rows at breakFlag, so the
 * casts made at bind time match the holders created, as long as breakFlag has not changed in
 * between. The adapter itself listens to each row and each play button; it stores the position in
 * the view's tag and passes it, with the tapped view, to the OnItemClickListener. The text helpers
 * fall back to the unkownInfo string when a field is empty.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.bean.GenreBean;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.WebmediaBean;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchKeyLinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int NORMAL_TYPE = 0;
    private static final int HOT_TYPE = 1;
    /**
     * Replaced by the constructor's list; the adapter reads it directly and keeps no copy.
     */
    private ArrayList<ProgramBean> searchData = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so this is the size of the empty initial
     * list, 0, and every row uses the hot layout until setBreakFlag is called.
     */
    private int breakFlag = searchData.size();
    private Context context;
    private OnItemClickListener mOnItemClickListener = null;

    public SearchKeyLinkAdapter(ArrayList<ProgramBean> searchData, Context context) {
        this.searchData = searchData;
        this.context = context;
    }

    @Override
    public int getItemViewType(int pos) { //根据元素下标指定类型

        // For example, with breakFlag 3, positions 0 to 2 are normal and positions from 3 onward
        // are hot.
        return pos < breakFlag ? NORMAL_TYPE : HOT_TYPE;
    }

    //创建不同的ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;

        if (viewType == NORMAL_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_normal_item, parent, false);
            holder = new NormalViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_hot_item,parent, false);
            holder = new HotViewHolder(view);
        }
        // The root view gets the listener once, at creation; its position tag is refreshed on each
        // bind.
        view.setOnClickListener(this); //赋予这个view点击事情

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Refreshed on every bind so that a recycled view reports its new position when clicked.
        holder.itemView.setTag(position);
        // Every holder is at least a HotViewHolder, so this cast holds for both types.
        HotViewHolder mHolder = (HotViewHolder) holder;
        if (position < breakFlag) {
            // Valid only because getItemViewType used the same breakFlag when this holder was
            // created.
            NormalViewHolder mNoHolder = (NormalViewHolder) mHolder;

            mNoHolder.tv_search_result_actor.setText(getVideoActor(searchData.get(position)));
            mNoHolder.tv_search_result_director.setText(getVideoDirector(searchData.get(position)));
            mNoHolder.tv_search_result_year.setText(getVideoYear(searchData.get(position)));
            mNoHolder.tv_search_result_type.setText(getVideoType(searchData.get(position)));
            // The play button shares onClick with the row; the listener tells the two apart by the
            // view passed in.
            mNoHolder.search_result_play.setTag(position);
            mNoHolder.search_result_play.setOnClickListener(this);

        }

        // mHolder is typed as HotViewHolder, so the title and cover used are the fields set by the
        // base constructor.
        mHolder.tv_search_result_title.setText(getVideoTitle(searchData.get(position)));
        //判断加载哪种图片
        String picUrl = "";
        // An icon wins and ends the search; without an icon, the last poster in the list is used;
        // with neither, picUrl stays empty.
        if (searchData.get(position).getWebmedia() != null) {
            List<WebmediaBean> picData = searchData.get(position).getWebmedia();
            for (int index = 0; index < picData.size(); index++) {
                if (picData.get(index).getMedia_type().equals("icon")) {
                    picUrl = picData.get(index).getImageurl();
                    break;
                } else if (picData.get(index).getMedia_type().equals("poster")) {
                    picUrl = picData.get(index).getImageurl();
                }
            }
        }
        // trim() makes a blank path count as empty, so it falls back to the default image.
        if (!TextUtils.isEmpty(picUrl.trim())) {
            picUrl = "http://" + AppInfoHelper.getmEpgServer() + picUrl;
            Glide.with(context)
                    .load(picUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mHolder.iv_search_result);
        } else {
            // A load still pending for the recycled row is cancelled, or it would cover the default.
            Glide.clear(mHolder.iv_search_result);
            mHolder.iv_search_result.setImageResource(R.drawable.bg_rank_default);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, but onBindViewHolder still indexes searchData directly.
        return searchData == null ? 0 : searchData.size();
    }

    public class HotViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_search_result;
        private TextView tv_search_result_title;
        public HotViewHolder(View itemView) {
            super(itemView);
            iv_search_result = (ImageView) itemView.findViewById(R.id.iv_search_result);
            tv_search_result_title = (TextView) itemView.findViewById(R.id.tv_search_result_title);
        }

    }
    /**
     * Extends HotViewHolder so the bind code can treat both types through one reference; its own
     * iv_search_result and tv_search_result_title repeat lookups the base constructor already
     * made.
     */
    public class NormalViewHolder extends HotViewHolder {
        private ImageView iv_search_result;
        private TextView tv_search_result_title;
        private TextView tv_search_result_actor;
        private TextView tv_search_result_director;
        private TextView tv_search_result_year;
        private TextView tv_search_result_type;
        private Button search_result_play;

        public NormalViewHolder(View itemView) {
            super(itemView);
            iv_search_result = (ImageView) itemView.findViewById(R.id.iv_search_result);
            tv_search_result_title = (TextView) itemView.findViewById(R.id.tv_search_result_title);
            tv_search_result_actor = (TextView) itemView.findViewById(R.id.tv_search_result_actor);
            tv_search_result_director = (TextView) itemView.findViewById(R.id.tv_search_result_director);
            tv_search_result_year = (TextView) itemView.findViewById(R.id.tv_search_result_year);
            tv_search_result_type = (TextView) itemView.findViewById(R.id.tv_search_result_type);
            search_result_play = (Button) itemView.findViewById(R.id.search_result_play);
        }

    }

    private String getVideoActor(ProgramBean programBean) {
        String actor = "";
        // Each field helper joins its label string with the value, or with unkownInfo when the
        // value is null or empty.
        if (!TextUtils.isEmpty(programBean.getActor())) {
            actor = context.getString(R.string.actor) + programBean.getActor();
        } else
            actor = context.getString(R.string.actor) + getUnKnow();

        return actor;

    }

    private String getVideoDirector(ProgramBean programBean) {
        String Director = "";
        if (!TextUtils.isEmpty(programBean.getDirector())) {
            Director = context.getString(R.string.dector) + programBean.getDirector();
        } else
            Director = context.getString(R.string.dector) + getUnKnow();
        return Director;
    }

    private String getVideoTitle(ProgramBean programBean) {
        String title = "";
        if (!TextUtils.isEmpty(programBean.getTitle())) {
            title = programBean.getTitle();
        } else
            title = getUnKnow();
        return title;
    }

    private String getVideoYear(ProgramBean programBean) {
        String year = "";
        if (!TextUtils.isEmpty(programBean.getReleasedate())) {
            year = context.getString(R.string.year) + programBean.getReleasedate();
        } else
            year = context.getString(R.string.year) + getUnKnow();
        return year;
    }

    private String getVideoType(ProgramBean programBean) {
        String type = "";
        List<GenreBean> list = programBean.getGenre();
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.getString(R.string.type));
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i).getTitle()).append("/");
            }
            // Drops the slash left after the last title, so genres A and B give the type label
            // plus "A/B". The list is non-empty here, so there is always a slash to remove.
            sb.deleteCharAt(sb.length() - 1);
            type = sb.toString();
        } else
            type = context.getString(R.string.type) + getUnKnow();
        return type;
    }

    private String getUnKnow() {
        return context.getString(R.string.unkownInfo);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (mOnItemClickListener != null) {
            // Both the root view and the play button get Integer tags in onBindViewHolder before
            // they can be tapped.
            int position = (Integer) v.getTag();
            mOnItemClickListener.onSearchLinkItemClick(v, position);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Does not notify the adapter, so rows already shown keep their view type until the data set
     * is refreshed.
     */
    public void setBreakFlag(int baseFlag) {
        this.breakFlag = baseFlag;
    }

    public interface OnItemClickListener {
        void onSearchLinkItemClick(View view, int position);

    }
}
