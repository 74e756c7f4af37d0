/*
 * Binds a list of Subcategory topics into RecyclerView rows, each with a title, an optional
 * description, a cover image and save and share buttons. When a row is bound, its favourite state
 * is read from VodDao and stored in the save button's view tag as a Boolean. A save click reads
 * that tag and then flips the icon and tag locally. Clicks on the cover, save and share are passed
 * to three optional listeners set from outside, and a click with no listener set does nothing. The
 * list is held by reference, so changes to it show only once the adapter is notified.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.bean.Subcategory;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.utils.ImageLoad;
import com.fenrelia.koocan.utils.ImageSequenceHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import rx.functions.Action1;

public class SubjectAdapter extends RecyclerView.Adapter {
    /**
     * Backing data: positions passed to onBindViewHolder index straight into this list, and
     * getItemCount reads its size.
     */
    private List<Subcategory> mList;
    /**
     * Used only to look up whether a topic is already a favourite.
     */
    private VodDao vodDao;
    private Context mContext;
    private OnItemSaveClick mOnItemSaveClick;
    private OnItemShareClick mOnItemShareClick;
    private OnItemClick mOnItemClick;

    public SubjectAdapter(Context context, List<Subcategory> list, VodDao vodDao) {
        this.mContext = context;
        this.mList = list;
        this.vodDao = vodDao;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false applies the parent's layout params and leaves
        // attaching the row to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_subject, parent, false);
        SpecialHolder specialHolder = new SpecialHolder(view);
        return specialHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SpecialHolder specialHolder = (SpecialHolder) holder;
        final Subcategory programBean = mList.get(position);
        specialHolder.textTitle.setText(programBean.getName());
        // Only a null description hides the text view with GONE so it takes no space; an empty
        // string still leaves it visible.
        if (programBean.getDescription() != null) {
            specialHolder.textDescribe.setVisibility(View.VISIBLE);
            specialHolder.textDescribe.setText(programBean.getDescription());
        } else {
            specialHolder.textDescribe.setVisibility(View.GONE);
        }
        // The icon and tag are reset on every bind because holders are recycled; otherwise a
        // reused button would keep the previous row's state.
        if (isSubjectFav(programBean.getCode())) {
            specialHolder.imgSave.setImageResource(R.drawable.icon_collect_click);
            specialHolder.imgSave.setTag(true);
        } else {
            specialHolder.imgSave.setImageResource(R.drawable.icon_collect_normal);
            specialHolder.imgSave.setTag(false);
        }
        //加载专题的图片
        ImageSequenceHelper.loadImageType(programBean, "special_mobile").subscribe(new Action1<String>() {
            @Override
            public void call(String url) {
                // Whatever URL the observable emits is handed to ImageLoad together with this
                // holder's cover view and bg_subject_default.
                ImageLoad.load(mContext, url, specialHolder.imgCover, R.drawable.bg_subject_default);
            }
        });
        specialHolder.imgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls wrap each click handler as a pair, and the listener
                // call runs between them.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (mOnItemClick != null) {
                    mOnItemClick.onItemClick(programBean);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        specialHolder.imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (mOnItemSaveClick != null) {
                    // The listener receives the state from before the click, where true means the
                    // topic was a favourite. Only after that does setFavSate flip the icon and
                    // tag. With no listener set, neither step happens.
                    mOnItemSaveClick.onSaveClick(programBean, (Boolean) v.getTag());
                    setFavSate((ImageView) v);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        specialHolder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (mOnItemShareClick != null) {
                    mOnItemShareClick.onShareClick(programBean);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    //判断专题是否收藏
    private boolean isSubjectFav(String albumCode) {
        // Called once per bind, so the DAO is queried each time a row is bound.
        return vodDao.queryZJByAlbumCode(albumCode, 1);
    }

    //设置专题的收藏状态
    private void setFavSate(ImageView imgSave) {
        // Precondition: the tag is the Boolean set in onBindViewHolder. True switches to the
        // normal icon with tag false, and false switches to the clicked icon with tag true.
        if ((boolean) imgSave.getTag()) {//取消收藏了
            imgSave.setImageResource(R.drawable.icon_collect_normal);
            imgSave.setTag(false);
        } else {//收藏了
            imgSave.setImageResource(R.drawable.icon_collect_click);
            imgSave.setTag(true);
        }
    }

    //点击收藏
    public void setOnItemSaveClickListener(OnItemSaveClick onItemSaveClickListener) {
        this.mOnItemSaveClick = onItemSaveClickListener;
    }

    //点击分享
    public void setOnItemShareClickListener(OnItemShareClick onItemShareClickListener) {
        this.mOnItemShareClick = onItemShareClickListener;
    }

    //点击跳转播放页
    public void setOnItemClickListener(OnItemClick onItemClickListener) {
        this.mOnItemClick = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Reads the list size at call time, so the count follows whatever the shared list holds.
        return mList.size();
    }

    //item的ViewHolder
    static class SpecialHolder extends RecyclerView.ViewHolder {
        public ImageView imgCover;
        public TextView textTitle;
        public TextView textDescribe;
        public ImageView imgSave;
        public ImageView imgShare;

        public SpecialHolder(View itemView) {
            super(itemView);
            // Scales the inflated row's sizes before the child views are looked up.
            AutoUtils.autoSize(itemView);
            imgCover = (ImageView) itemView.findViewById(R.id.item_img);
            textTitle = (TextView) itemView.findViewById(R.id.item_text_title);
            textDescribe = (TextView) itemView.findViewById(R.id.item_text_describe);
            imgSave = (ImageView) itemView.findViewById(R.id.item_img_save);
            imgShare = (ImageView) itemView.findViewById(R.id.item_img_share);
        }
    }

    //收藏的点击接口
    public interface OnItemSaveClick {
        /**
         * isSave is the state before the click, as read from the button tag.
         */
        void onSaveClick(Subcategory subcategory, boolean isSave);
    }

    //分享的点击接口
    public interface OnItemShareClick {
        void onShareClick(Subcategory subcategory);
    }

    //点击跳转播放页的接口
    public interface OnItemClick {
        void onItemClick(Subcategory subcategory);
    }

}
