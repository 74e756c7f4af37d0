/*
 * Fills a list or grid of similar-program cards, each with a cover image, an "updated to N" label
 * and a title. getView reuses the holder stored in the view's tag, then hands each part of the
 * card to a helper. vodtype only changes the unit word in the update label. changeData swaps the
 * list and redraws.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.AppInfoHelper;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.WebmediaBean;

import java.util.ArrayList;
import java.util.List;

public class SimilarRecommendAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProgramBean> list;
    private String vodtype;

    public SimilarRecommendAdapter(Context context, List<ProgramBean> list,String vodtype) {
        this.list = list;
        this.mContext = context;
        this.vodtype=vodtype;
    }

    public void changeData(List<ProgramBean> list) {
        // A null list becomes an empty list, so getCount keeps working after a change. The
        // constructor stores its list as given.
        if (null != list) {
            this.list=list;
        } else {
            this.list=new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimilarRecommendHolder holder;
        if (convertView == null) {
            holder = new SimilarRecommendHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_similar_recommend, parent, false);
            holder.similar_mImageCover = (ImageView) convertView.findViewById(R.id.similar_img_cover);
            holder.similar_mTextUpdate = (TextView) convertView.findViewById(R.id.similar_text_update);
            holder.similar_mTextTitle = (TextView) convertView.findViewById(R.id.similar_text_title);
            convertView.setTag(holder);
        } else {
            holder = (SimilarRecommendHolder) convertView.getTag();
        }

        // Each helper sets its view in every case, by visibility or by text, so a recycled view
        // never shows the previous item's state.
        ProgramBean recommendItem = list.get(position);
        // 封面图片
        setPosterImage(recommendItem, holder.similar_mImageCover);
        // 更新集数
        setVideoUpdate(recommendItem, holder.similar_mTextUpdate);
        // 影片的名称
        holder.similar_mTextTitle.setText(getVideoTitle(recommendItem));
        return convertView;
    }

    private void setPosterImage(ProgramBean recommendItem, ImageView imageView) {
        String posterUrl = "";
        List<WebmediaBean> picData = recommendItem.getWebmedia();
        if(picData!=null){
            // The first icon ends the search; otherwise the last poster is kept. If the list has
            // neither, posterUrl stays empty.
            for (int i=0;i<picData.size();i++){
                if(picData.get(i).getMedia_type().equals("icon")){
                    posterUrl=picData.get(i).getImageurl();
                    break;
                } else if(picData.get(i).getMedia_type().equals("poster")){
                    posterUrl=picData.get(i).getImageurl();
                }
            }
        }
        // The server prefix is added even when no path was found.
        posterUrl = "http://" + AppInfoHelper.getmEpgServer() + posterUrl;
        // The default program drawable is the placeholder while loading and also shows on error.
        // RESULT caches the final, transformed image on disk.
        Glide.with(mContext).load(posterUrl).error(R.drawable.bg_program_default).placeholder(R.drawable.bg_program_default)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
    }

    private String getVideoTitle(ProgramBean recommendItem) {
        // A null or empty title falls back to the unkownInfo string.
        String programName = getUnkown();
        if (!TextUtils.isEmpty(recommendItem.getTitle())) {
            programName = recommendItem.getTitle();
        }
        return programName;
    }

    private String getUnkown() {
        return mContext.getString(R.string.unkownInfo);
    }

    private void setVideoUpdate(ProgramBean recommendItem, TextView tv) {
        // A current_num of zero hides the label. Otherwise the text is update_to, then the number,
        // then a unit: qi for variety and sets for everything else. For example, 12 for a movie
        // gives update_to + 12 + sets.
        if (recommendItem.getCurrent_num() == 0) {
            tv.setVisibility(View.GONE);
        } else {
            String ji;
            // The null check keeps a missing vodtype on the sets branch instead of throwing.
            if (vodtype != null&&vodtype.equals("variety")) {
                ji = mContext.getString(R.string.qi);
            } else {
                ji =  mContext.getString(R.string.sets);
            }
            tv.setVisibility(View.VISIBLE);
            tv.setText(mContext.getString(R.string.update_to) + recommendItem.getCurrent_num() + ji);
        }
    }

    public static class SimilarRecommendHolder {
        public ImageView similar_mImageCover;// recommend封面图片
        public TextView similar_mTextUpdate;// recommend最新一集
        public TextView similar_mTextTitle;// recommed电影名称
    }
}
