/*
 * Backs an Android list or grid of episode labels for one program and highlights one selected
 * index. The layout is chosen by vodtype when a row is inflated: variety and documentary use the
 * entertainment item layout, and all other types use the standard one. setSelectPosition and
 * changData both trigger a full redraw.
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

public class SelectEpisodeActivityAdapter extends BaseAdapter {
    private Context context;
    private List<StreamingBean> data;
    /**
     * The highlighted index defaults to the first item and is not reset by changData.
     */
    private int mSelectPosition = 0;
    private String vodtype;

    public SelectEpisodeActivityAdapter(Context context, List<StreamingBean> data, String vodtype) {
        this.context = context;
        this.vodtype = vodtype;
        setData(data);
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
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
     * A null list becomes an empty list, so getCount and getView never see null. A non-null list
     * is stored by reference as given.
     */
    private void setData(List<StreamingBean> data) {
        if (null != data) {
            this.data = data;
        } else {
            this.data = new ArrayList<StreamingBean>();
        }
    }

    public void changData(List<StreamingBean> data) {
        setData(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled, and the holder is cached in the view's tag so findViewById runs only
        // on inflation. Both layouts must contain item_activity_select_episode_tv.
        if (null == convertView) {
            holder = new ViewHolder();
            if("variety".equals(vodtype) || "documentary".equals(vodtype)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tainment_select_episode, parent, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_select_episode, parent, false);
            }
            holder.textView = (TextView) convertView.findViewById(R.id.item_activity_select_episode_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label is the value Util.takeNumValue derives from the streaming name, and the full
        // name is used when that value is empty.
        String sets = Util.takeNumValue(data.get(position).getStreaming_name());
        if (TextUtils.isEmpty(sets)) {
            sets = data.get(position).getStreaming_name();
        }
        holder.textView.setText(sets);
        // Only the selected row gets the highlight color. Every other row is set back to the
        // normal color, because a recycled view keeps the color it had before.
        if (position == mSelectPosition) {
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
