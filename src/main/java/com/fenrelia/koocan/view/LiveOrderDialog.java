/*
 * Reminder dialog for a booked live program, built on the shared dialog_option layout with
 * reminder strings and the caller's content text. Every way to close it (the back key, cancel and
 * submit) runs dealLiveOrderData. That method dismisses the dialog, deletes the booking matching
 * the program code and start time, sets LiveFragment.isOnClickOrder, and posts a sticky
 * "live_order" BroadCastEvent. Submit first opens MainActivity on the booked channel. Touches
 * outside the dialog do not close it.
 */
package com.fenrelia.koocan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.fenrelia.koocan.R;
import com.fenrelia.koocan.activity.MainActivity;
import com.fenrelia.koocan.bean.event.BroadCastEvent;
import com.fenrelia.koocan.db.VodDao;
import com.fenrelia.koocan.fragment.LiveFragment;
import com.fenrelia.koocan.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class LiveOrderDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Together with startTime, this identifies the booking row that is deleted when the dialog
     * closes.
     */
    private String programCode;
    private String startTime;
    private TextView dialog_title;
    private TextView dialog_content;
    private TextView dialog_cancel;
    private TextView dialog_submit;

    public LiveOrderDialog(Context context, String content, String code, String startTime) {
        super(context, R.style.OptionDialog);
        setContentView(R.layout.dialog_option);

        getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        this.context = context;
        this.programCode = code;
        this.startTime = startTime;

        dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_content = (TextView) findViewById(R.id.dialog_content);
        dialog_cancel = (TextView) findViewById(R.id.dialog_cancel);
        dialog_submit = (TextView) findViewById(R.id.dialog_submit);

        dialog_title.setText(R.string.live_order_alarm_title);
        dialog_content.setText(content);
        dialog_cancel.setText(R.string.live_order_alarm_cancel);
        dialog_submit.setText(R.string.live_order_alarm_summit);

        dialog_cancel.setOnClickListener(this);
        dialog_submit.setOnClickListener(this);
        // Only the back key and the two buttons can close the dialog, so the booking is always
        // cleared on exit.
        super.setCanceledOnTouchOutside(false);

    }

    @Override
    public void onBackPressed() {
        dealLiveOrderData();
    }

    @Override
    public void onClick(View v) {
        // The trace enter and exit calls bracket the whole click, so the exit call must stay after
        // the switch.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.dialog_cancel:
                dealLiveOrderData();
                break;
            case R.id.dialog_submit:
                // Playback is started before the cleanup, so the channel code is stored while the
                // dialog's context is still in use.
                startLivePlay(programCode);
                dealLiveOrderData();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void dealLiveOrderData() {
        dismiss();
        // The DAO is built on the application context rather than on the dialog's context.
        VodDao vodDao = new VodDao(context.getApplicationContext());
        vodDao.deleteLiveOrderByCodeAndTime(programCode, startTime);
        LiveFragment.isOnClickOrder = true;
        // The event is sticky, so subscribers that register after this post still receive the
        // latest "live_order" event.
        EventBus.getDefault().postSticky(new BroadCastEvent("live_order"));
    }

    private void startLivePlay(String playcode) {
        Intent intent = new Intent(context, MainActivity.class);
        // The channel code is passed in three ways: the static field, the intent extra and the
        // saved preference, all under the same "live_last_play_chanel" name.
        LiveFragment.lastPlayLiveChannel = playcode;
        intent.putExtra("live_last_play_chanel", playcode);
        SharedPreferencesUtil.put(context.getApplicationContext(), "live_last_play_chanel", playcode);
        context.startActivity(intent);
    }


}
