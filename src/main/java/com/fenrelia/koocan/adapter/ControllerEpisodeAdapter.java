/*
 * Backs an episode-picker list. Each row shows a short label derived from a StreamingBean's
 * streaming name. The row at the selected position is drawn in a highlight color and all others
 * use the normal color. Callers swap the list through changData and move the highlight through
 * setSelectPosition, and both trigger a redraw.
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

public class ControllerEpisodeAdapter extends BaseAdapter {
	private Context context;
	private List<StreamingBean> data;
	private String vodtype;
	/**
	 * Index of the highlighted row. It starts at 0, so the first episode is highlighted until a
	 * caller changes it.
	 */
	private int mSelectPosition = 0;
	public ControllerEpisodeAdapter(Context context, List<StreamingBean> data, String vodtype) {
		this.context = context;
		this.vodtype = vodtype;
		setData(data);
	}

	public void setSelectPosition(int position) {
		// Skips the full redraw when the same position is selected again.
		if (mSelectPosition != position) {
			mSelectPosition = position;
			notifyDataSetChanged();
		}
	}

	private void setData(List<StreamingBean> data) {
		// A null list is replaced with an empty one so getCount and getView never dereference
		// null.
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<>();
		}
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is picked only when a row is first inflated. Since vodtype is fixed for
			// the adapter's lifetime, recycled rows always carry the matching layout.
			if (vodtype != null && (vodtype.equals("variety") || vodtype.equals("documentary"))) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_controller_entranent_episode, parent, false);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_controller_select_episode, parent, false);
			}
			holder.textView = (TextView) convertView.findViewById(R.id.item_contrl_select_episode_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		String sets = Util.takeNumValue(data.get(position).getStreaming_name());
		// When takeNumValue yields null or an empty string, the full streaming name is shown
		// instead.
		if(TextUtils.isEmpty(sets)){
			sets = data.get(position).getStreaming_name();
		}
		holder.textView.setText(sets);

		// The color is set on both branches because recycled views keep the color of the row they
		// last showed.
		if (position == mSelectPosition) {
			holder.textView.setTextColor(context.getResources().getColor(R.color.color_18aaf2));
		} else {
			holder.textView.setTextColor(context.getResources().getColor(R.color.color_ffffff));
		}

		return convertView;
	}

	private static class ViewHolder {
		private TextView textView;
	}

}
