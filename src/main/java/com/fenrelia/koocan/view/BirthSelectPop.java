/*
 * Shows a bottom date picker for a birth date. The constructor inflates the layout, configures the
 * popup with it, then binds the picker and the confirm button, so rootView must exist before the
 * other two steps. Date changes and the confirm click go to the caller's listeners; the popup
 * neither reads the date nor closes itself.
 */
package com.fenrelia.koocan.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrelia.koocan.R;

public class BirthSelectPop extends PopupWindow {
    private View rootView;
    private Context context;
    private TextView tv_select_ensure;
    private DatePicker datePicker;

    public BirthSelectPop(Context context, int year, int monthOfYear, int dayOfMonth, View.OnClickListener listener, DatePicker.OnDateChangedListener onDateChangedListener) {
        this.context = context;
        initRootView();
        initPop();
        initView(year, monthOfYear, dayOfMonth, listener, onDateChangedListener);
        this.setOutsideTouchable(true);
    }

    public void initRootView() {
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_select_birth, null);
    }

    public void initView(final int mYear, final int mMonth, final int mDay, View.OnClickListener listener, DatePicker.OnDateChangedListener onDateChangedListener) {
        // 选日期
        datePicker = (DatePicker) rootView.findViewById(R.id.dataPicker);
        //屏蔽最大时间限制当前时间之后的选择
        datePicker.setMaxDate(System.currentTimeMillis());
        // The month is zero-based, as DatePicker expects, so the caller passes 0 for January.
        datePicker.init(mYear, mMonth, mDay, onDateChangedListener);

        tv_select_ensure = (TextView) rootView.findViewById(R.id.tv_select_ensure);
        tv_select_ensure.setOnClickListener(listener);
    }

    public void initPop() {
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // The background, together with focus and setOutsideTouchable, lets a touch outside close
        // the popup.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.SharePopupAnimation);
    }
}
