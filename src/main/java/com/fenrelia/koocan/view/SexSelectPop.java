/*
 * Bottom popup for choosing a sex, with a woman row and a man row that each have a check mark. The
 * constructor inflates the layout, configures the popup, then binds the views and marks the
 * current value. Every clickable view, cancel and the shade included, goes to the caller's
 * listener. The caller must therefore dismiss the popup and call selectWomenSex or selectMenSex
 * itself.
 */
package com.fenrelia.koocan.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelia.koocan.R;

public class SexSelectPop extends PopupWindow {
    private View rootView;
    private Context context;

    private RelativeLayout rl_women_sex;
    private RelativeLayout rl_men_sex;
    private ImageView iv_sex_women;
    private ImageView iv_sex_men;
    private TextView tv_cancel;
    private View view_shade;

    /**
     * value should be the displayed sex text, which initView compares against the woman string.
     */
    public SexSelectPop(Context context, String value, View.OnClickListener listener) {
        this.context = context;
        initRootView();
        initPop();
        initView(value, listener);
    }

    public void initRootView() {
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_select_sex, null);
    }

    public void initView(String value, View.OnClickListener listener) {
        rl_women_sex = (RelativeLayout) rootView.findViewById(R.id.rl_women_sex);
        rl_women_sex.setOnClickListener(listener);
        iv_sex_women = (ImageView) rootView.findViewById(R.id.iv_sex_women);
        rl_men_sex = (RelativeLayout) rootView.findViewById(R.id.rl_men_sex);
        rl_men_sex.setOnClickListener(listener);
        iv_sex_men = (ImageView) rootView.findViewById(R.id.iv_sex_men);

        tv_cancel = (TextView) rootView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(listener);


        // Only an exact match with the woman string resource checks the woman row; any other
        // value, null included, checks the man row.
        if (context.getString(R.string.user_center_sex_woman).equals(value)) {
            iv_sex_women.setVisibility(View.VISIBLE);
            iv_sex_men.setVisibility(View.GONE);
        } else {
            iv_sex_men.setVisibility(View.VISIBLE);
            iv_sex_women.setVisibility(View.GONE);
        }

        view_shade = rootView.findViewById(R.id.view_shade);
        view_shade.setOnClickListener(listener);
    }

    public void initPop() {
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.SharePopupAnimation);
    }

    /**
     * Exactly one mark stays visible, since each select method shows one image and hides the
     * other.
     */
    public void selectWomenSex(){
        iv_sex_women.setVisibility(View.VISIBLE);
        iv_sex_men.setVisibility(View.GONE);
    }

    public void selectMenSex(){
        iv_sex_men.setVisibility(View.VISIBLE);
        iv_sex_women.setVisibility(View.GONE);
    }
}
