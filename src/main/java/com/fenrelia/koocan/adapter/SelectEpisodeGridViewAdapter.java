/*
 * Shows one page of up to 15 episode labels, taken from the full episode list, for a paged grid.
 * The page index is fixed in the constructor, and setData slices the given list down to that page.
 * The selection is a pair made of a position within a page and a page index, so only the adapter
 * whose own page matches highlights a row.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrelia.koocan.R;
import com.fenrelia.koocan.bean.StreamingBean;
import com.fenrelia.koocan.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SelectEpisodeGridViewAdapter extends BaseAdapter {
    /**
     * The number of items per page. Page p covers indices p*15 up to (p+1)*15, exclusive.
     */
    private static final int PER_COLUMN_COUNT=15;
    private Context context;
    private List<StreamingBean> data;
    private int mSelectPosition = 0;
    private int mPageIndex=0; //当前选中的是第几页（默认第一页）
    /**
     * The page this adapter shows. It never changes after construction and is compared with
     * mPageIndex in getView.
     */
    private int curPageIndex;
    private String vodtype;

    public SelectEpisodeGridViewAdapter(Context context, List<StreamingBean> data,int page,String vodtype) {
        this.context = context;
        this.vodtype = vodtype;
        this.curPageIndex = page;
        setData(data);
    }

    public void setSelectPosition(int position,int pageIndex) {
        // Redraws only when the position or the page actually changes.
        if(mSelectPosition!=position ||mPageIndex!=pageIndex){
            mSelectPosition = position;
            mPageIndex=pageIndex;
            notifyDataSetChanged();
        }
    }

    private void setData(List<StreamingBean> data) {
        if (null != data) {
            this.data =getCurrentPageStreaming(data);
        } else {
            this.data = new ArrayList<StreamingBean>();
        }
    }

    private List<StreamingBean> getCurrentPageStreaming(List<StreamingBean> data){
        // For example, page 2 of a 40-item list gives sp 30 and ep min(45, 40) = 40, so the page
        // holds 10 items. The start must not exceed the list size, or subList throws. The result
        // is a view backed by the caller's list.
        int sp=curPageIndex*PER_COLUMN_COUNT;
        int ep=(curPageIndex+1)*PER_COLUMN_COUNT>data.size()?data.size():(curPageIndex+1)*PER_COLUMN_COUNT;
        List<StreamingBean>currentPageData=data.subList(sp,ep);
        return  currentPageData;
    }

    public void changData(List<StreamingBean> data) {
        setData(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Java picks this overload when the argument's static type is ArrayList. It stores the list
     * whole, without the page slicing the List overload applies.
     */
    public void changData(ArrayList<StreamingBean> data) {
        if (null != data) {
            this.data = data;
        } else {
            this.data = new ArrayList<StreamingBean>();
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_episode, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.item_select_episode_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String sets = Util.takeNumValue(data.get(position).getStreaming_name());
        if (TextUtils.isEmpty(sets)) {
            sets = data.get(position).getStreaming_name();
        }
        holder.textView.setText(sets);
        // A row is highlighted only when both its position and this adapter's page match the
        // selection, so the same position on other pages stays in the normal color.
        if (position == mSelectPosition&&mPageIndex==curPageIndex) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_18aaf2));
        } else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.color_303030));
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView textView;
    }

}
