/*
 * A loading dialog that shows a frame animation with an optional message line. The animation is
 * started in the constructor and keeps running for the life of the dialog. The window is marked
 * not focusable, so it does not take key input.
 */
package com.fenrelia.koocan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrelia.koocan.R;

public class LoadingDialog extends Dialog {

    private TextView tv_loading;

    public LoadingDialog(Context context) {
        // A theme of 0 makes Dialog use the default dialog theme.
        this(context, 0);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_view, null);
        setContentView(view);
        tv_loading = (TextView) view.findViewById(R.id.loading_tv);

        ImageView iv_loading = (ImageView) view.findViewById(R.id.loading_img);
        iv_loading.setImageResource(R.drawable.loading_frame);
        // The cast requires R.drawable.loading_frame to be an animation-list drawable; any other
        // drawable type throws ClassCastException.
        AnimationDrawable loading = (AnimationDrawable) iv_loading.getDrawable();
        loading.start();

        // FLAG_NOT_FOCUSABLE also implies FLAG_NOT_TOUCH_MODAL, so touches outside the dialog
        // reach the windows behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * The int is a string resource id, not a number to display.
     */
    public void setLoadingMsg(int str) {
        tv_loading.setText(str);
    }

    public void setLoadingMsg(String str) {
        tv_loading.setText(str);
    }

    public void setMsgGone() {
        tv_loading.setVisibility(View.GONE);
    }

}
