/*
 * A Toast whose view is inflated from a layout id chosen by the caller. It is shown centered and
 * uses the short duration. The setText overloads find a TextView inside that inflated layout and
 * set its text. The overridden view, duration and cancel methods only call through to Toast.
 */
package com.fenrelia.koocan.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrelia.koocan.R;

public class CustomToast extends Toast {
    private TextView tv_toast;
    private View layout;

    public CustomToast(Context context, int layoutId) {
        super(context);
        initLayout(context, layoutId);
    }

    private void initLayout(Context context, int layoutId) {
        // Inflating with a null parent means the root's layout_ attributes in the XML are ignored.
        layout = LayoutInflater.from(context).inflate(
                layoutId, null);
        setView(layout);
        setGravity(Gravity.CENTER, 0, 0);
        setDuration(Toast.LENGTH_SHORT);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
    }

    public void setText(String str) {
        // The layout passed to the constructor must contain R.id.tv_toast; otherwise findViewById
        // returns null and setText throws NullPointerException.
        tv_toast = (TextView) layout.findViewById(R.id.tv_toast);
        tv_toast.setText(str);
    }

    /**
     * This form is for layouts whose text view uses another id; the same null rule applies.
     */
    public void setText(String str, int componeId) {
        tv_toast = (TextView) layout.findViewById(componeId);
        tv_toast.setText(str);
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void setDuration(int duration) {
        super.setDuration(duration);
    }

    @Override
    public int getDuration() {
        return super.getDuration();
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
