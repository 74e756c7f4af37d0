/*
 * Renders ProgramBean rows with a title, an optional short title, an update text and a cover
 * image, placing each row's thumbnail right, center or left in a repeating cycle of three. convert
 * sets the texts and computes the update text through a small RxJava chain. It then asks
 * ImageSequenceHelper for the icon image URL, loads it, and calls handleItem with the row's layout
 * position. setHasHeader shifts the cycle by one so that a header row does not offset it.
 * showShortTitle and setHasHeader only set fields, so they affect rows bound after the call.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.StreamingBean;
import com.fenrelia.koocan.utils.ImageLoad;
import com.fenrelia.koocan.utils.ImageSequenceHelper;
import com.fenrelia.koocan.utils.Util;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class ProgramAdapter extends BaseQuickAdapter<ProgramBean, BaseViewHolder> {
    /**
     * When true, handleItem starts the right, center, left cycle at position 1 instead of 0.
     */
    private boolean hasHeader = false;
    private Context mContext;//只做图片加载时候使用，使用String资源时候使用application的
    private Context mBaseContext;
    /**
     * Computed once when the adapter is created; handleItem uses it as a full margin or, in the
     * centered case, as half.
     */
    private int margin = AutoUtils.getPercentWidthSize(20);
    private boolean showShortTitle = false;

    public ProgramAdapter(Context context) {
        // handleItem expects this layout's root to be a RelativeLayout whose first child is a
        // RelativeLayout and whose second child is a TextView.
        super(R.layout.adapter_program_item, null);
        this.mContext = context;
        this.mBaseContext = context.getApplicationContext();
    }

    public void showShortTitle(boolean value) {
        this.showShortTitle = value;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ProgramBean programBean) {
        helper.setText(R.id.text_title, programBean.getTitle());
        // Only the true case touches text_describe, so when the flag is false its visibility comes
        // from the layout or from an earlier bind of the recycled row.
        if (showShortTitle) {
            helper.getConvertView().findViewById(R.id.text_describe).setVisibility(View.VISIBLE);
            helper.setText(R.id.text_describe, programBean.getShort_title());
        }
        //set update
        /*
         * 首先判断实际的流数据与总节目数的大小
         * 流数据大小不为1且不少于总节目数时,显示为完结
         * 实际流数据小于总节目数时,需要更新 第%s期
         * 期数的格式需要对实际流数据的字符串进行正则截取获取其有效数字,在根据有效数字长度判断是否需要加入-期
         * */
        Observable.just(programBean.getStreaming())
                .filter(new Func1<List<StreamingBean>, Boolean>() {
                    @Override
                    public Boolean call(List<StreamingBean> streamingBeen) {
                        // A null stream list stops the chain here, so zip emits nothing and
                        // text_update is not set on this bind.
                        return streamingBeen != null;
                    }
                })
                .map(new Func1<List<StreamingBean>, Integer>() {
                    @Override
                    public Integer call(List<StreamingBean> streamingBeen) {
                        // Only the count of streams moves on; the newest stream's name is read
                        // again from programBean inside the zip.
                        return streamingBeen.size();
                    }
                })
                .zipWith(Observable.just(Integer.valueOf(programBean.getTotal_num())), new Func2<Integer, Integer, String>() {
                    @Override
                    public String call(Integer streamSize, Integer totalNum) {
                        StringBuilder updateInfo = new StringBuilder(); //更新信息
                        // With 20 streams and 20 total, the row reads as finished. With 5 of 20,
                        // it reads as updated-to. With exactly 1 stream and 1 total, or no stream
                        // of a positive total, neither branch matches and the text is empty.
                        if (streamSize != 1 && totalNum <= streamSize)
                            updateInfo.append(mBaseContext.getString(R.string.program_over));
                        else if (streamSize > 0 && streamSize < totalNum) { //需要更新
                            // The last stream is the newest one.
                            String curSize = Util.takeNumValue(programBean.getStreaming().get(streamSize - 1).getStreaming_name());
                            updateInfo.append(mBaseContext.getString(R.string.update_to))
                                    .append(curSize);
                            // A number longer than three characters takes the qi unit, and a
                            // shorter one takes program_set; for example, "20170305" would take qi
                            // and "12" would take program_set.
                            if (curSize.length() > 3)
                                updateInfo.append(mBaseContext.getString(R.string.qi));
                            else
                                updateInfo.append(mBaseContext.getString(R.string.program_set));
                        }
                        // Empty when neither branch applies, which clears any update text left
                        // from a recycled row.
                        return updateInfo.toString();
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        helper.setText(R.id.text_update, s);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Errors in the chain are only printed, and text_update keeps whatever it
                        // showed before.
                        e.printStackTrace();
                    }
                });


        // The URL arrives through an Observable. The image loads with mContext, not the
        // application context, and the empty error action leaves the cover unchanged if the lookup
        // fails.
        ImageSequenceHelper.loadImageType(programBean, "icon")
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ImageLoad.load(mContext,s, (ImageView) helper.getView(R.id.img_cover), R.drawable.bg_program_default);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });


        // The layout position, not a data index, drives the placement cycle.
        int position = helper.getLayoutPosition();
        RelativeLayout layout = (RelativeLayout) helper.getConvertView();
        handleItem(layout, position);

    }

    public void setHasHeader(boolean has) {
        this.hasHeader = has;
    }

    private void handleItem(RelativeLayout layout, int position) {
        // Child 0 holds the thumbnail and child 1 the title; reordering the item layout breaks
        // these casts.
        RelativeLayout frameLayout = (RelativeLayout) layout.getChildAt(0);
        TextView textViewTitle = (TextView) layout.getChildAt(1);
        int skip = 0;
        if (this.hasHeader) {
            skip++;
        }
        // With a header, positions 1, 2 and 3 map to right, center and left. Without one,
        // positions 0, 1 and 2 do. A recycled row drops the rules of its earlier place.
        if (position % 3 == skip) {  //缩略图居右显示
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            // Each branch sets all four thumbnail margins and resets the title margins, so no
            // spacing carries over from the row's earlier place.
            params.setMargins(margin, 0, 0, 0);
            RelativeLayout.LayoutParams paramsText = (RelativeLayout.LayoutParams) textViewTitle.getLayoutParams();
            paramsText.setMargins(0, 0, 0, 0);
        } else if (position % 3 == skip + 1) { //缩略图居中显示
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.setMargins(0, 0, 0, 0);
            RelativeLayout.LayoutParams paramsText = (RelativeLayout.LayoutParams) textViewTitle.getLayoutParams();
            // Only the centered case indents the title, by half the margin, rounded down by
            // integer division.
            paramsText.setMargins(margin / 2, 0, 0, 0);
        } else {                                   //缩略图居左显示
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            params.setMargins(0, 0, margin, 0);
            RelativeLayout.LayoutParams paramsText = (RelativeLayout.LayoutParams) textViewTitle.getLayoutParams();
            paramsText.setMargins(0, 0, 0, 0);
        }

    }


}
