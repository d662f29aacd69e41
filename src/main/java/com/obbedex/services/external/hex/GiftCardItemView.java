/*
 * A list row for one gift card that inflates its layout into itself and shows the balance, name,
 * expiry and, when a rebate applies, the deduction and the balance left. A tap does not toggle the
 * radio. It sends the card id and the opposite of the current selection to the ItemSelectListener,
 * and the row changes only when bind is called again.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;

public class GiftCardItemView extends RelativeLayout {

    private ImageView radioView;
    private TextView balanceView;
    private TextView nameView;
    private TextView timeView;
    private TextView rebateView;
    private String cardId;
    private ItemSelectListener callback;

    public GiftCardItemView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Nothing is reported until bind has set a card id, or while no listener is set.
     */
    private void notifySelection() {
        if (callback != null && cardId != null)
            callback.onSelectionChanged(cardId, !radioView.isSelected());
    }

    private void initViews(Context context) {
        View view = inflate(context, ResourceIds.getResourceId("layout", "mumu_sdk_gift_card_item_view"), this);
        radioView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_gift_card_item_radio"));
        balanceView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_gift_card_item_balance"));
        nameView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_gift_card_item_name"));
        timeView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_gift_card_item_time"));
        rebateView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_gift_card_item_rebate"));

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySelection();
            }
        });
    }

    public void bind(GiftCard giftCard, CardRebate cardRebate) {
        // A null card leaves every view unchanged.
        if (giftCard != null) {
            cardId = giftCard.getCardId();
            // Selection is not stored separately; it is shown as selected exactly when a rebate is
            // passed.
            radioView.setSelected(cardRebate != null);
            int money = giftCard.getCardBalanceValue();
            String money_str = MoneyFormatter.formatMoney(money);
            balanceView.setText(money_str);
            nameView.setText(giftCard.getCardName());
            // The end time is multiplied by 1000, so it is taken as seconds and passed on as
            // milliseconds.
            String time_str = MoneyFormatter.formatTime(giftCard.getValidEndTimeTs() * 1000L);
            timeView.setText(time_str);

            if (cardRebate != null) {
                int rebate = cardRebate.getCardRebateInt();
                // The remainder is money minus rebate with no lower bound, so a rebate larger than
                // the balance shows a negative amount.
                String r = "-￥" + MoneyFormatter.formatMoney(rebate) + "\n使用后剩余 " + MoneyFormatter.formatMoney(money - rebate) + " 豆";
                rebateView.setText(r);
            } else {
                // Clears rebate text left over from an earlier bind.
                rebateView.setText(null);
            }

        }
    }

    public void setGiftCardItemCallback(ItemSelectListener callback) {
        this.callback = callback;
    }

    public interface ItemSelectListener {
        void onSelectionChanged(String id, boolean selected);
    }
}
