/*
 * Drives a code-request button. While ticking, the view is unclickable, grey and shows the seconds
 * left; at the end it is clickable and blue again with the request text. isFinish records which of
 * these two states it is in.
 */
package com.fenrelia.koocan.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.fenrelia.koocan.R;

public class GetCodeCountTimer extends CountDownTimer {

    private TextView but;
    private boolean isFinish = false;

    public GetCodeCountTimer(long millisInFuture, long countDownInterval, TextView but) {
        super(millisInFuture, countDownInterval);
        this.but = but;
    }

    @Override
    public void onFinish() {
        but.setClickable(true);
        isFinish = true;
        but.setText(but.getResources().getString(R.string.register_phone_code_get));
        but.setTextColor(Color.parseColor("#18aaf2"));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        isFinish = false;
        but.setClickable(false);
        // Integer division drops the fraction, so 59500 ms left shows 59.
        but.setText(millisUntilFinished / 1000 + but.getResources().getString(R.string.register_phone_code_count_down));
        but.setTextColor(Color.parseColor("#969696"));
    }

    public boolean isFinish() {
        return isFinish;
    }
}
