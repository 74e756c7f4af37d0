/*
 * Turns a list of order records into RecyclerView rows. onCreateViewHolder inflates item_order and
 * wraps it in an ItemViewHolder, which looks up the six text views once. onBindViewHolder then
 * fills those views from the order at the bound position. Status codes become localized labels,
 * and the pay-time line is formatted only when the order has an update time. The constructor keeps
 * the caller's list object itself, so getItemCount follows whatever that list holds when it is
 * called.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrelia.koocan.R;

import java.util.ArrayList;

import swl.com.requestframe.memberSystem.bean.QueryOrderItem;

// 用户订单适配器

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "Test_" + OrderAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<QueryOrderItem> orderList;
    /**
     * These codes are compared with getStatus() in onBindViewHolder; the paying code is never
     * tested directly because it is the fallback branch.
     */
    private static final String ORDER_PAY_OK = "0";//支付成功
    private static final String ORDER_PAY_NO_PAY = "1";//未支付
    private static final String ORDER_PAY_PAYING = "2";//支付中
    private static final String ORDER_PAY_FAIL = "3";//支付失败

    /**
     * Placed directly before the raw price text, so a price of "9.99" is shown as "$9.99".
     */
    private static final String ORDER_PRICE_UNIT = "$";//价格单位

    /**
     * mData must not be null, because getItemCount calls size() on it without a check.
     */
    public OrderAdapter(Context context, ArrayList<QueryOrderItem> mData) {
        this.context = context;
        this.orderList = mData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // Each resource template receives one argument, here the order code and on the next line
        // the creation time.
        viewHolder.tv_order_id.setText(String.format(context.getString(R.string.order_id), orderList.get(position).getOrderCode()));
        viewHolder.tv_order_create_time.setText(String.format(context.getString(R.string.order_create_time), orderList.get(position).getCreateTime()));
        viewHolder.tv_order_pay_time.setText(getUserPayTime(orderList.get(position).getUpdateTime()));
        viewHolder.tv_order_info.setText(orderList.get(position).getPackageName());
        viewHolder.tv_order_price.setText(ORDER_PRICE_UNIT + orderList.get(position).getOrderPrice());

        // Checks run in the order paid, failed, unpaid; any other value, including "2", null or an
        // unknown code, is shown with the paying label.
        if (ORDER_PAY_OK.equals(orderList.get(position).getStatus())) {
            viewHolder.tv_order_status.setText(context.getString(R.string.order_pay_ok));
        } else if (ORDER_PAY_FAIL.equals(orderList.get(position).getStatus())) {
            viewHolder.tv_order_status.setText(context.getString(R.string.order_pay_fail));
        } else if (ORDER_PAY_NO_PAY.equals(orderList.get(position).getStatus())) {
            viewHolder.tv_order_status.setText(context.getString(R.string.order_pay_no_pay));
        } else {
            viewHolder.tv_order_status.setText(context.getString(R.string.order_pay_paying));
        }

    }

    /**
     * Returning "" instead of skipping setText clears a pay time left over from the order
     * previously bound to a recycled row.
     */
    private String getUserPayTime(String payTime) {
        if (!TextUtils.isEmpty(payTime)) {
            return String.format(context.getString(R.string.order_pay_time), payTime);
        } else {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * The view lookups run once per inflated row; rebinding reuses these references.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_order_id;
        private TextView tv_order_status;
        private TextView tv_order_create_time;
        private TextView tv_order_pay_time;
        private TextView tv_order_info;
        private TextView tv_order_price;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_order_id = (TextView) itemView.findViewById(R.id.tv_order_id);
            tv_order_status = (TextView) itemView.findViewById(R.id.tv_order_status);
            tv_order_create_time = (TextView) itemView.findViewById(R.id.tv_order_create_time);
            tv_order_pay_time = (TextView) itemView.findViewById(R.id.tv_order_pay_time);
            tv_order_info = (TextView) itemView.findViewById(R.id.tv_order_info);
            tv_order_price = (TextView) itemView.findViewById(R.id.tv_order_price);
        }
    }
}
