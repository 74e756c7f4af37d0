/*
 * Binds each SourceBean to a single label, the live_source string followed by its index, with a
 * different color and border while that source is playing.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.bean.live.SourceBean;

/**
 * 直播源列表
 */
public class LiveSourceItemAdapter extends BaseQuickAdapter<SourceBean, BaseViewHolder> {
    private Context mContext;

    public LiveSourceItemAdapter(Context context){
        // No data list is passed at construction, so the adapter starts empty.
        super(R.layout.adapter_live_source_item, null);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SourceBean item) {
        helper.setText(R.id.text_source, mContext.getString(R.string.live_source)+item.getIndex());
        // Casts the row's root view, so the root of the item layout must be a TextView.
        TextView textView = (TextView)helper.getConvertView();
        if(item.isPlaying()){
            // Both branches set the color and the background, so a recycled row does not keep
            // another source's look.
            textView.setTextColor(mContext.getResources().getColor(R.color.color_selected));
            textView.setBackgroundResource(R.drawable.border_live_playing);
        }else{
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.border_live_empty);
        }
    }
}
