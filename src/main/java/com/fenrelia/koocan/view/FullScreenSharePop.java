/*
 * Full-screen share sheet for text and a picture. The constructor builds the share text from a
 * string resource with the given content and the app's store link. It then inflates the layout,
 * sets the popup to fill the screen and binds the rows and the shade to onClick. onClick sends
 * each target to ShareManager, first checking that the needed app is installed for the messaging
 * and weibo rows; a tap on the shade closes the popup.
 */
package com.fenrelia.koocan.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.app.CrashApplication;
import com.fenrelia.koocan.share.ShareManager;
import com.fenrelia.koocan.utils.Logger;

@NBSInstrumented
public class FullScreenSharePop extends PopupWindow implements View.OnClickListener {

    private View rootView;
    private Context context;
    private View view_shade;

    private LinearLayout rl_share_wx_contact;
    private LinearLayout rl_share_wx_friends;
    private LinearLayout rl_share_ins;
    private LinearLayout rl_share_weibo;
    private LinearLayout rl_share_facebook;
    private LinearLayout rl_share_twitter;

    private String pictureUrl;
    private String content;

    public FullScreenSharePop(Context context, String content, String pictureUrl) {

        this.context = context;
        this.pictureUrl = pictureUrl;
        // The resource format takes the content and the store link as its two arguments.
        // CrashApplication.mContext is read here, so it must be set before construction.
        this.content = String.format(CrashApplication.mContext.getResources().getString(R.string.share_content), content, "https://play.google.com/store/apps/details?id=com.fenrelia.koocan");
        initRootView();
        initPop();
        initView();
    }

    public void initRootView() {
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_fullscreen_share, null);
        // initView runs here and again from the constructor. The second run finds the same views
        // and sets the same listener, so the result does not change.
        initView();
    }

    /**
     * All seven labels get the white colour resource.
     */
    public void initView() {
        ((TextView) rootView.findViewById(R.id.tv_share_title)).setTextColor(context.getResources().getColor(R.color.color_ffffff));
        ((TextView) rootView.findViewById(R.id.tv_share_wx)).setTextColor(context.getResources().getColor(R.color.color_ffffff));
        ((TextView) rootView.findViewById(R.id.tv_share_friend)).setTextColor(context.getResources().getColor(R.color.color_ffffff));
        ((TextView) rootView.findViewById(R.id.tv_share_ins)).setTextColor(context.getResources().getColor(R.color.color_ffffff));
        ((TextView) rootView.findViewById(R.id.tv_share_weibo)).setTextColor(context.getResources().getColor(R.color.color_ffffff));
        ((TextView) rootView.findViewById(R.id.tv_share_facebook)).setTextColor(context.getResources().getColor(R.color.color_ffffff));
        ((TextView) rootView.findViewById(R.id.tv_share_twitter)).setTextColor(context.getResources().getColor(R.color.color_ffffff));
        view_shade = rootView.findViewById(R.id.view_shade);
        view_shade.setOnClickListener(this);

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
    }

    /**
     * Both dimensions match the parent, so the popup covers the whole window, unlike SharePop,
     * which wraps its height.
     */
    public void initPop() {
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.OrderPopupAnimation);
    }

    @Override
    public void onClick(View v) {
        // The tracing engine's enter and exit calls bracket the switch, so each click passes
        // through both.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.rl_share_wx_contact:
                Logger.d("Test","rl_share_wx_contact");
                // When the package is missing, checkInstall shows a toast and the popup stays open
                // for another choice.
                if (checkInstall("com.tencent.mm")) {
                    // The first argument is 0 for the contact row and 1 for the friends row;
                    // ShareManager decides what each means.
                    new ShareManager().shareToWeiXin(0, content, pictureUrl);
                    dismiss();
                }
                break;
            case R.id.rl_share_wx_friends:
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
                // These rows skip the install check and hand the popup itself to ShareManager,
                // along with an image/jpeg type.
                new ShareManager().initShareIntent(this, context, "facebook", "image/jpeg", content, pictureUrl);
                dismiss();
                break;

            case R.id.rl_share_twitter:
                new ShareManager().initShareIntent(this, context, "twitter", "image/jpeg", content, pictureUrl);
                break;
            case R.id.view_shade:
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

    //查询手机应用是否安装
    public boolean checkInstall(String pkg) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // turns into a toast and false.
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
