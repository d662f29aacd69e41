/*
 * Feeds bill rows to a list. setData replaces the whole list and the tab type, and getView fills
 * one possibly reused row with name, time and amount. The amount format follows the adapter's
 * type, not each item's own type field.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单列表：type 0 为平台币记录 (显示平台币变动)，type 1 为订单记录 (显示订单金额)。
 */
public class BillListAdapter extends BaseAdapter {

    private final Context context;

    private final List<BillItem> items = new ArrayList<>();

    private int type;

    public BillListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the rows into the adapter's own list, so later changes to data do not show here, and
     * null gives an empty list. notifyDataSetChanged is not called, so the list redraws only when
     * the caller triggers it.
     */
    public void setData(List<BillItem> data, int type) {
        this.items.clear();
        if (data != null) {
            this.items.addAll(data);
        }
        this.type = type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BillItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses convertView when the list passes one in and inflates a new row only otherwise;
        // every field is set again below, so a reused row keeps no old text.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(ResourceIds.getResourceId("layout", "mumu_sdk_bill_item"),
                    parent, false);
        }
        BillItem item = getItem(position);
        ((TextView) view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_bill_item_name")))
                .setText(item.productName);
        ((TextView) view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_bill_item_time")))
                .setText(MoneyFormatter.formatTime(item.occurredTime * 1000L));
        // On the coin tab a positive count gets a plus sign (50 becomes "+50"), while 0 and
        // negative counts print as they are ("-30"). On the order tab the price goes through
        // formatMoney behind ￥.
        String amount = type == 0 ? (item.coin > 0 ? "+" + item.coin : String.valueOf(item.coin))
                : "￥" + MoneyFormatter.formatMoney(item.orderPrice);
        ((TextView) view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_bill_item_amount")))
                .setText(amount);
        return view;
    }
}
