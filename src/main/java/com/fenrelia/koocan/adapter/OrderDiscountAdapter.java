/*
 * Supplies member package offers to a list-style view. getView inflates item_vip_price only when
 * no recycled row is passed in, and keeps a PriceHolder in that row's tag. It then fills in the
 * package name, the actual price and the original price, which is shown struck through. A label
 * taken from the package description appears only when the flag is "1" and the text is non-empty;
 * otherwise it is hidden. setMemberPackageInfo replaces the backing list and turns null into an
 * empty list, so getCount and getItem work on a list that is never null.
 */
package com.fenrelia.koocan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrelia.koocan.R;

import java.util.ArrayList;
import java.util.List;

import swl.com.requestframe.memberSystem.bean.MemberPackageInfo;

// 优惠打折适配器

public class OrderDiscountAdapter extends BaseAdapter{
    private Context context;
    private List<MemberPackageInfo> infos;
    private static final String VIP_PRICE_CURRENCY="$";

    public OrderDiscountAdapter(Context context,List<MemberPackageInfo> info){
        this.context=context;
        setMemberPackageInfo(info);
    }
    /**
     * A null argument becomes an empty list, so getCount returns 0 instead of throwing.
     */
    public void setMemberPackageInfo(List<MemberPackageInfo> info){
        if(info!=null){
            this.infos=info;
        }else{
            this.infos=new ArrayList<MemberPackageInfo>();
        }
    }      
    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PriceHolder holder;
        // A recycled row already carries its PriceHolder in the tag; only new rows pay for
        // inflation and view lookups.
        if(convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.item_vip_price,parent,false);
            holder=new PriceHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (PriceHolder) convertView.getTag();
        }
        MemberPackageInfo bean=infos.get(position);
        holder.year_vip_tv.setText(bean.getPackageName());
        holder.year_price_off_tv.setText(VIP_PRICE_CURRENCY+bean.getActualPrice());
        holder.year_price_tv.setText(VIP_PRICE_CURRENCY+bean.getOriginalPrice());

        // The package description is passed as the price argument, so the label shows the
        // description text.
        showDisCountInfo(bean.getFlag(),holder.vip_stick_tv,bean.getPackageDescribe());
        return convertView;
    }
    private void showDisCountInfo(String flag,TextView tv,String price){
        // Both conditions must hold; setting GONE in the else branch also hides a label that was
        // left visible by the row's previous item.
        if("1".equals(flag)&&!TextUtils.isEmpty(price)){
            tv.setText(price);
            tv.setVisibility(View.VISIBLE);
        }else{
            tv.setVisibility(View.GONE);
        }
    }
    public static class PriceHolder{
        private RelativeLayout year_vip_rl;
        private TextView year_vip_tv;
        private TextView vip_stick_tv;
        private TextView year_price_tv;
        private TextView year_price_off_tv;
        public PriceHolder(View item){
            year_vip_rl= (RelativeLayout) item.findViewById(R.id.year_vip_rl);
            year_vip_tv= (TextView) item.findViewById(R.id.year_vip_tv);
            vip_stick_tv= (TextView) item.findViewById(R.id.vip_stick_tv);
            year_price_tv= (TextView) item.findViewById(R.id.year_price_tv);
            year_price_off_tv= (TextView) item.findViewById(R.id.year_price_off_tv);

            // The strike-through is set once per inflated row, because the holder and its views
            // are reused on every later bind.
            year_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中间加线
        }
    }
}
