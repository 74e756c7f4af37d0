/*
 * Bottom share sheet for text and a picture. The constructor builds the share text from a string
 * resource with the given content and the app's store link. It then inflates the layout,
 * configures the popup and binds every row plus the cancel button to onClick. onClick sends each
 * target to ShareManager, checking first that the needed app is installed for the messaging and
 * weibo rows. dismiss is overridden to reset the host window's alpha to 1.
 */
package com.fenrelia.koocan.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.CrashApplication;
import com.fenrelia.koocan.share.ShareManager;

@NBSInstrumented
public class SharePop extends PopupWindow implements View.OnClickListener {

    private View rootView;
    private Context context;

    private LinearLayout rl_share_wx_contact;
    private LinearLayout rl_share_wx_friends;
    private LinearLayout rl_share_ins;
    private LinearLayout rl_share_weibo;
    private LinearLayout rl_share_facebook;
    private LinearLayout rl_share_twitter;
    private TextView share_cancel;

    private String pictureUrl;
    private String content;

    /**
     * context must be an Activity, because dismiss casts it to reach the window.
     */
    public SharePop(Context context, String content, String pictureUrl) {
        this.context = context;
        this.pictureUrl = pictureUrl;
        // CrashApplication.mContext must be set before this runs; the format fills in the content
        // and the store link.
        this.content = String.format(CrashApplication.mContext.getResources().getString(R.string.share_content), content, "https://play.google.com/store/apps/details?id=com.fenrelia.koocan");
        initRootView();
        initPop();
        initView();
    }


    public void initRootView() {
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_share, null);
        // initView runs here and again from the constructor; the second pass rebinds the same
        // views to the same listener.
        initView();
    }

    public void initView() {
        rl_share_wx_contact = (LinearLayout) rootView.findViewById(R.id.rl_share_wx_contact);
        rl_share_wx_contact.setOnClickListener(this);
        rl_share_wx_friends = (LinearLayout) rootView.findViewById(R.id.rl_share_wx_friends);
        rl_share_wx_friends.setOnClickListener(this);
        rl_share_ins = (LinearLayout) rootView.findViewById(R.id.rl_share_ins);
        rl_share_ins.setOnClickListener(this);
        rl_share_weibo = (LinearLayout) rootView.findViewById(R.id.rl_share_weibo);
        rl_share_weibo.setOnClickListener(this);
        rl_share_facebook = (LinearLayout) rootView.findViewById(R.id.rl_share_facebook);
        rl_share_facebook.setOnClickListener(this);
        rl_share_twitter = (LinearLayout) rootView.findViewById(R.id.rl_share_twitter);
        rl_share_twitter.setOnClickListener(this);
        share_cancel = (TextView) rootView.findViewById(R.id.share_cancel);
        share_cancel.setOnClickListener(this);
    }

    public void initPop() {
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.SharePopupAnimation);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.rl_share_wx_contact:
                // This row closes the popup whether or not the package is found, because the
                // dismiss after the check runs either way. When the package is found, dismiss runs
                // twice.
                if (checkInstall("com.tencent.mm")) {
                    new ShareManager().shareToWeiXin(0, content, pictureUrl);
                    dismiss();
                }
                dismiss();
                break;
            case R.id.rl_share_wx_friends:
                // A missing package leaves the popup open after checkInstall's toast.
                if (checkInstall("com.tencent.mm")) {
                    new ShareManager().shareToWeiXin(1, content, pictureUrl);
                    dismiss();
                }
                break;
            case R.id.rl_share_weibo:
                if (checkInstall("com.sina.weibo")) {
                    new ShareManager().shareToWeiBo(context, content, pictureUrl);
                    dismiss();
                }
                break;
            case R.id.rl_share_facebook:
                // Facebook and twitter skip the install check and pass the popup itself to
                // ShareManager with an image/jpeg type.
                new ShareManager().initShareIntent(this, context, "facebook", "image/jpeg", content, pictureUrl);
                dismiss();
                break;

            case R.id.rl_share_twitter:
                new ShareManager().initShareIntent(this, context, "twitter", "image/jpeg", content, pictureUrl);
                dismiss();
                break;
            case R.id.share_cancel:
                dismiss();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Restoring alpha in dismiss covers every close path, including an outside touch. A caller
     * that dims the window with backgroundAlpha before showing the popup gets full opacity back
     * here.
     */
    @Override public void dismiss() {
        super.dismiss();
        backgroundAlpha(1f);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Reads the window's current attributes, changes only alpha and writes them back. A value
        // of 0.5 makes the Activity window half transparent, and 1 makes it opaque again.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }


    //查询手机应用是否安装
    public boolean checkInstall(String pkg) {
        // A missing package throws NameNotFoundException, which becomes a toast and false.
        try {
            context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.share_uninstall_app), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
