/*
 * Video-on-demand screen that puts four fragments, player, info, episodes and similar items, in
 * one activity and switches between a 16:9 portrait layout and a full-screen player. The program
 * comes either from the intent or, for code-only entries, from a request whose result is then
 * pushed into the fragments. Full-screen, exit and control-bar changes travel through the
 * VodMessageManager singleton, whose listeners this activity holds only between onResume and
 * onPause.
 */
package com.fenrelia.koocan.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.bean.ProgramBean;
import com.fenrelia.koocan.bean.ProgramObjectBean;
import com.fenrelia.koocan.fragment.BasePlayActivityFragment;
import com.fenrelia.koocan.fragment.PlayEpisodeFragment;
import com.fenrelia.koocan.fragment.PlayFragment;
import com.fenrelia.koocan.fragment.PlayInfoFragment;
import com.fenrelia.koocan.fragment.PlayTainEpisodeFragment;
import com.fenrelia.koocan.fragment.SimilarRecmdFragment;
import com.fenrelia.koocan.imple.VodMessageManager;
import com.fenrelia.koocan.task.Callback;
import com.fenrelia.koocan.task.Request;
import com.fenrelia.koocan.utils.Logger;

/**
 * 点播播放界面：上方播放器，下方简介、选集和相似推荐。
 * enterType 0（或没有）时节目由 "info" 给出；1 时只有 "code"（播放记录、收藏），节目按编码从EPG加载后交给各个Fragment。
 */
@NBSInstrumented
public class PlayActivity extends BaseActivity implements Callback<ProgramObjectBean>,
        VodMessageManager.OnActivityExitListener, VodMessageManager.OnFragmentSetFullScreenChangedListener,
        VodMessageManager.OnPlayingBottomViewVisibleChangedListener {

    private static final String TAG = "PlayActivity";
    private static final int ENTER_TYPE_INFO = 0;
    private static final int ENTER_TYPE_CODE = 1;

    private ProgramBean vodInfo;
    private String vodType;
    private String similarCode;
    private String code;

    private PlayFragment playFragment;
    private BasePlayActivityFragment[] mFragments;
    private View mPlayerLayout;
    private View mBottomLayout;
    private boolean isFullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        mPlayerLayout = findViewById(R.id.play_player_fl);
        mBottomLayout = findViewById(R.id.play_bottom_sv);
        // Sized before the fragments are added, so the player area has its portrait height on the
        // first layout.
        setPlayerLayout(false);

        // A missing extra counts as an info entry; a value other than 0 or 1 reads no bean and
        // sends no request.
        int enterType = getIntent().getIntExtra("enterType", ENTER_TYPE_INFO);
        vodType = getIntent().getStringExtra("type");
        similarCode = getIntent().getStringExtra("similarCode");
        code = getIntent().getStringExtra("code");
        if (enterType == ENTER_TYPE_INFO) {
            vodInfo = (ProgramBean) getIntent().getSerializableExtra("info");
        }
        // Fragments are created before the request is sent, so mFragments is set whenever
        // onSuccess runs.
        initFragments();
        if (enterType == ENTER_TYPE_CODE) {
            // 只有节目编码：加载节目后再交给各个Fragment
            Request.request(getProgramRequestUrl(code), ProgramObjectBean.class, this, TAG);
        }
    }

    private void initFragments() {
        playFragment = new PlayFragment();
        PlayInfoFragment infoFragment = new PlayInfoFragment();
        // 综艺、纪录片用横向的期数列表，其它用分页的集数表
        BasePlayActivityFragment episodeFragment = isTainType(vodType) ? new PlayTainEpisodeFragment() : new PlayEpisodeFragment();
        SimilarRecmdFragment similarFragment = new SimilarRecmdFragment();
        // playFragment is also kept in its own field for back handling.
        mFragments = new BasePlayActivityFragment[]{playFragment, infoFragment, episodeFragment, similarFragment};
        for (BasePlayActivityFragment fragment : mFragments) {
            // PlayEpisodeFragment reads the type from the bean, so without a bean it gets no arguments
            if (vodInfo != null || !(fragment instanceof PlayEpisodeFragment)) {
                // Each fragment gets its own Bundle; for a code entry the "info" value stays null
                // until onSuccess.
                fragment.setArguments(getFragmentArguments());
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.play_player_fl, playFragment);
        transaction.add(R.id.play_info_fl, infoFragment);
        transaction.add(R.id.play_episode_fl, episodeFragment);
        transaction.add(R.id.play_similar_fl, similarFragment);
        // commit is asynchronous, so the fragments attach after onCreate returns.
        transaction.commit();
    }

    private Bundle getFragmentArguments() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", vodInfo);
        bundle.putString("type", vodType);
        bundle.putString("similarCode", similarCode);
        return bundle;
    }

    private static boolean isTainType(String type) {
        // Only these two type strings pick the horizontal list, and a null type picks the paged
        // one.
        return "variety".equals(type) || "documentary".equals(type);
    }

    /**
     * 按编码加载到的节目：取编码相同的一个（没有则取第一个），交给各个Fragment，播放器从第一集开始播放
     */
    @Override
    public void onSuccess(ProgramObjectBean data) {
        if (data == null || data.getObjects() == null || data.getObjects().isEmpty()) {
            Logger.w(TAG, "no program for code " + code);
            return;
        }
        // The first bean is the fallback, and the loop overwrites it with every bean whose code
        // matches, so the last match wins: for codes [a, b] and code b, bean b is used; for code
        // c, bean a is used.
        vodInfo = data.getObjects().get(0);
        for (ProgramBean bean : data.getObjects()) {
            if (bean.getProgram_code() != null && bean.getProgram_code().equals(code)) {
                vodInfo = bean;
            }
        }
        for (BasePlayActivityFragment fragment : mFragments) {
            // The similar-items fragment is skipped and keeps what its arguments gave it.
            if (!(fragment instanceof SimilarRecmdFragment)) {
                fragment.setVideoType(vodType);
                fragment.setVideoInfo(vodInfo);
            }
        }
    }

    @Override
    public void onFailed(VolleyError volleyError) {
        // A failed load is only logged, and the fragments stay without a program.
        Logger.w(TAG, "program " + code + " failed: " + volleyError);
    }

    /**
     * 这几个监听只有一份，由最前面的播放界面持有；相似推荐换播放界面时，新界面在旧界面onPause之后注册
     */
    @Override
    protected void onResume() {
        super.onResume();
        VodMessageManager.getInstance().setOnActivityExitListener(this);
        VodMessageManager.getInstance().setOnFragmentSetFullScreenChangedListener(this);
        VodMessageManager.getInstance().setOnPlayingBottomViewVisibleChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VodMessageManager.getInstance().removeOnActivityExitListener();
        VodMessageManager.getInstance().removeOnFragmentSetFullScreenChangedListener();
        VodMessageManager.getInstance().removeOnPlayingBottomViewVisibleChangedListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests sent under TAG are cancelled when the activity goes away.
        Request.cancelRequest(TAG);
    }

    @Override
    public void OnActivityExit(boolean isExit) {
        // false is ignored, and only true closes the screen.
        if (isExit) {
            finish();
        }
    }

    /**
     * 播放器横竖屏变化（屏幕旋转后由PlayFragment通知）：全屏时只显示播放器
     */
    @Override
    public void onFragmentSetFullScreenChanged(boolean showFullScreen) {
        // The flag is kept for back handling and for the system-bar updates below.
        isFullScreen = showFullScreen;
        setPlayerLayout(showFullScreen);
    }

    /**
     * 全屏时系统栏跟随播放控制栏显示和隐藏
     */
    @Override
    public void onPlayingBottomViewVisibleChanged(int visibilityValue) {
        if (isFullScreen) {
            // A visible control bar brings back the system bars; a hidden one hides the navigation
            // bar and dims the rest.
            getWindow().getDecorView().setSystemUiVisibility(visibilityValue == View.VISIBLE ? View.SYSTEM_UI_FLAG_VISIBLE
                    : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    private void setPlayerLayout(boolean fullScreen) {
        ViewGroup.LayoutParams params = mPlayerLayout.getLayoutParams();
        // Full screen fills the parent and hides the bottom part and the status bar. Portrait
        // height is width * 9 / 16 in whole pixels, so a 1080-pixel-wide screen gives 607.
        if (fullScreen) {
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            mBottomLayout.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // 竖屏时播放器为16:9
            params.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
            mBottomLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Clears system UI flags left by onPlayingBottomViewVisibleChanged, so the bars come
            // back in portrait.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        mPlayerLayout.setLayoutParams(params);
    }

    /**
     * 全屏时返回键先回到竖屏
     */
    @Override
    public void onBackPressed() {
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Back in full screen requests portrait, marks the change as coming from back,
            // re-enables the orientation listener and then tells the fragments that full screen
            // ended. isFullScreen itself changes only when onFragmentSetFullScreenChanged is
            // called.
            playFragment.setClickBack(true);
            playFragment.getMyOrientationEventListener().enable();
            VodMessageManager.getInstance().notifyActivitySetFullScreenChanged(false);
            return;
        }
        super.onBackPressed();
    }
}
