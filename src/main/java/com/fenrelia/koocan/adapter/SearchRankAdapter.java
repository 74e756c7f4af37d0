/*
 * Shows a ranked list of programs as RecyclerView rows, each with a title, a cover image and, for
 * the first three rows, a rank badge. Every row view gets the adapter itself as its click
 * listener, and the bound position is stored in the view's tag so onClick can pass it on.
 * setOnItemClickListener fills one of three listener slots by type string. onClick calls only the
 * slot whose type matches the type given to the constructor.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.WebmediaBean;
import com.fenrelia.koocan.utils.Logger;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchRankAdapter extends RecyclerView.Adapter<SearchRankAdapter.ViewHolder> implements View.OnClickListener{

    private final String TAG = SearchRankAdapter.class.getSimpleName();

    public interface OnRecyclerViewItemClickListener{
        void onItemClick(View view, int position, String type);
    }

    private Context context;
    /**
     * The initial empty list is replaced by whatever the constructor receives, which may be null;
     * getItemCount treats null as an empty list.
     */
    private ArrayList<ProgramBean> rankData=new ArrayList<ProgramBean>();
    private String type;
    /**
     * There is one slot per program type, and onClick only ever calls the slot matching the type
     * field.
     */
    private OnRecyclerViewItemClickListener mOnTvItemClickListener=null;
    private OnRecyclerViewItemClickListener mOnMvItemClickListener=null;
    private OnRecyclerViewItemClickListener mOnEvItemClickListener=null;

    public SearchRankAdapter(Context context, ArrayList<ProgramBean> programData, String type) {
        this.context = context;
        this.rankData = programData;
        this.type=type;
    }



    @Override
    public SearchRankAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_rank_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // One listener instance serves every row, so onClick learns which row was clicked from the
        // tag set in onBindViewHolder.
        view.setOnClickListener(SearchRankAdapter.this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag holds the adapter position at bind time, and onClick casts it back to int, so it
        // must be set on every bind.
        holder.itemView.setTag(position);

        holder.tv_name.setText(rankData.get(position).getTitle());
        String imagUrl="";
        if(rankData.get(position).getWebmedia()!=null&&!rankData.get(position).getWebmedia().equals("")){
            List<WebmediaBean> picData=rankData.get(position).getWebmedia();
            // Icons are preferred: the first icon entry wins and ends the loop, otherwise the last
            // poster seen is kept. For example, [poster A, icon B, poster C] gives B, and [poster
            // A, poster C] gives C.
            for (int i=0;i<picData.size();i++){
                if(picData.get(i).getMedia_type().equals("icon")){
                    imagUrl=picData.get(i).getImageurl();
                    break;
                } else if(picData.get(i).getMedia_type().equals("poster")){
                    imagUrl=picData.get(i).getImageurl();
                }
            }
        }
        if(!TextUtils.isEmpty(imagUrl.trim())){
            String url="http://"+ AppInfoHelper.getmEpgServer()+imagUrl;
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv_content);
        } else {
            holder.iv_content.setImageResource(R.drawable.bg_rank_default);
        }



        // Positions 0, 1 and 2 get badges one to three. Every other row hides the badge as
        // INVISIBLE, so the row keeps the badge's layout space.
        if(position==0){
            holder.iv_rank.setVisibility(View.VISIBLE);
            holder.iv_rank.setImageResource(R.drawable.search_number1);
        } else if(position==1){
            holder.iv_rank.setVisibility(View.VISIBLE);
            holder.iv_rank.setImageResource(R.drawable.search_number2);
        }else if(position==2){
            holder.iv_rank.setVisibility(View.VISIBLE);
            holder.iv_rank.setImageResource(R.drawable.search_number3);
        } else {
            holder.iv_rank.setVisibility(View.INVISIBLE);
        }

    }



    @Override
    public int getItemCount() {
        return rankData==null?0:rankData.size();
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // An unknown type dispatches nothing, but the trace enter and exit calls still stay paired
        // around the click.
        if("teleplay".equals(type)){
            if(mOnTvItemClickListener!=null){
                mOnTvItemClickListener.onItemClick(view,(int)view.getTag(),type);
            }
        } else if("movie".equals(type))
        {
            if(mOnMvItemClickListener!=null){
                mOnMvItemClickListener.onItemClick(view,(int)view.getTag(),type);
            }
        } else if("variety".equals(type)){
            if(mOnEvItemClickListener!=null){
                mOnEvItemClickListener.onItemClick(view,(int)view.getTag(),type);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_content;
        private ImageView iv_rank;
        private TextView tv_name;
        public ViewHolder(View itemView) {
            super(itemView);
            iv_content=(ImageView)itemView.findViewById(R.id.iv_content);
            iv_rank=(ImageView)itemView.findViewById(R.id.iv_rank);
            tv_name=(TextView)itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Any type other than teleplay, movie or variety is logged and then ignored.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener,String type){
        Logger.i(TAG,"setOnItemClickListener type:"+type);
            if("teleplay".equals(type)){
                mOnTvItemClickListener=listener;
            } else if("movie".equals(type))
            {
                mOnMvItemClickListener=listener;
            } else if("variety".equals(type)){
                mOnEvItemClickListener=listener;
            }
    }

}
