/*
 * Lists live channels. Each row shows a channel name picked for the current language, and the row
 * turns to the selected color while its program is playing.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.bean.live.LiveProgramBean;
import com.fenrelia.koocan.utils.Util;

public class LiveChannelItemAdapter extends BaseQuickAdapter<LiveProgramBean, BaseViewHolder> {
    private Context mContext;

    public LiveChannelItemAdapter(Context mContext) {
        super(R.layout.adapter_live_channel_item, null);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveProgramBean item) {
        helper.setText(R.id.text_source, getChannelName(false, item));
        // The whole row view is cast to TextView, so adapter_live_channel_item must have a
        // TextView as its root.
        TextView textView = (TextView) helper.convertView;
        if (item.isPlaying()) {
            textView.setTextColor(mContext.getResources().getColor(R.color.color_selected));
        } else {
            textView.setTextColor(Color.WHITE);
        }
    }

    // 根据语言切换对应的频道名称支持多语言
    public String getChannelName(boolean isMustChina, LiveProgramBean bean) {
        String channelName;
        // isMustChina forces the title even under another language; otherwise the language decides
        // between title and alias. In both cases a null or blank value falls back to channel_name,
        // so an alias of "  " gives channel_name.
        if (isMustChina || Util.isChinaLanguage()) {
            channelName = bean.getTitle() == null ? "" : bean.getTitle().trim();
            if (channelName == null || "".equals(channelName)) {
                channelName = bean.getChannel_name();
            }
        } else {
            channelName = bean.getAlias() == null ? "" : bean.getAlias().trim();
            if (channelName == null || "".equals(channelName)) {
                channelName = bean.getChannel_name();
            }
        }
        return channelName;
    }
}
