/*
 * Shows a list of gift cards with an optional tip row at the end, and turns card taps into a full
 * selection list for the callback. getView gives the tip view for the last position when that row
 * is on; for any other position it builds a GiftCardItemView bound to the matching rebate from
 * cardData. A tap goes to onGiftCardSelected, which merges the tapped card with the card ids
 * already in cardData, maps them back to GiftCard objects and passes them to the callback.
 * updateCardData replaces that data and the remaining selection count, then refreshes the list.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class GiftCardAdapter extends BaseAdapter {
    private final Context context;
    private final List<GiftCard> cards;
    /**
     * When true, getCount adds one row after the cards, and getView fills it with the
     * unusable-card tip.
     */
    private final boolean showUnusableItem;
    /**
     * Remaining selections allowed; at zero or below, selecting a card reports the limit instead
     * of changing the selection, but deselecting still goes through.
     */
    private int selectedCount;
    private final GiftCardSelectCallback callback;
    /**
     * While true, every selection event from item views is ignored.
     */
    private boolean selectionDisabled;
    /**
     * Null until updateCardData; the card ids in its list both supply each card's rebate and count
     * as the current selection.
     */
    private GiftCardListData cardData = null;

    public interface GiftCardSelectCallback {
        void onSelectionChanged(List<GiftCard> c);
        void onSelectionLimitReached();
    }

    public GiftCardAdapter(Context context, List<GiftCard> cards, boolean showUnusableItem, int selectedCount, GiftCardSelectCallback callback) {
        this.context = context;
        this.cards = cards;
        this.showUnusableItem = showUnusableItem;
        this.selectedCount = selectedCount;
        this.callback = callback;
    }

    /**
     * Finds the first rebate whose card id equals the card's id by linear search; with no match or
     * no cardData the item is bound with a null rebate.
     */
    private View createCardView(GiftCard card) {
        if (card == null) {
            return null;
        }

        CardRebate rebate = null;
         List<CardRebate> data = cardData != null ? cardData.getGiftCardDataList() : null;
         if (data != null) {
             for (CardRebate item : data) {
                 String key = item.getCardId();
                 if (key != null && key.equals(card.getCardId())) {
                     rebate = item;
                     break;
                 }
             }
         }

        GiftCardItemView cardItem = new GiftCardItemView(context);
        cardItem.setGiftCardItemCallback(new GiftCardItemView.ItemSelectListener() {
            @Override
            public void onSelectionChanged(String cardId, boolean selected) {
                onGiftCardSelected(cardId, selected);
            }
        });

        cardItem.bind(card, rebate);
        return cardItem;
    }

    /**
     * The tapped id comes first when selecting, then every non-null id from cardData except the
     * tapped one; e.g. data [A,B]: select C gives [C,A,B], deselect A gives [B], select A gives
     * [A,B].
     */
    private ArrayList<String> buildSelectedCardIds(String selectedCardId, boolean selected) {
        ArrayList<String> selectedCardIdList = new ArrayList<>();

        // 处理当前选择的卡片
         if (selected) {
            selectedCardIdList.add(selectedCardId);
        }

        // 处理已选择的卡片
        List<CardRebate> data = cardData != null ? cardData.getGiftCardDataList() : null;
        if (data != null) {
            for (CardRebate item : data) {
                String key = item.getCardId();
                if (key != null && !key.equals(selectedCardId)) {
                     selectedCardIdList.add(key);
                }
            }
        }

        return selectedCardIdList;
    }

    private View createUnusableTipView() {
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        Resources resources = context.getResources();
        textView.setGravity(Gravity.CENTER);
        int textId = ResourceIds.getResourceId("string", "mumu_sdk_select_gift_card_unusable_tip");
        textView.setText(textId);

        int fontSizeResId = ResourceIds.getResourceId("dimen", "mumu_sdk_new_sp_16");
        int fontPixelSize = resources.getDimensionPixelSize(fontSizeResId);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontPixelSize);

        int colorId = ResourceIds.getResourceId("color", "mumu_sdk_tip_white");
        int textColor = resources.getColor(colorId);
        textView.setTextColor(textColor);
        return textView;
    }

    /**
     * Checks run in order: disabled or missing id/callback drop the event, then a selection with
     * no count left only reports the limit.
     */
    private void onGiftCardSelected(String cardId, boolean selected) {
        if (selectionDisabled || cardId == null || callback == null) {
            return;
        }

        if (selectedCount <= 0 && selected) {
            callback.onSelectionLimitReached();
            return;
        }

        ArrayList<String> selectedCardIdList = buildSelectedCardIds(cardId, selected);

        List<GiftCard> selectedCards = new ArrayList<>();
        // The result follows the order of cards, not of the id list, and cards with a null id are
        // never included.
        for (GiftCard item : cards) {
            String key = item.getCardId();
            if (key != null && selectedCardIdList.contains(key)) {
                selectedCards.add(item);
            }
        }
        callback.onSelectionChanged(selectedCards);
    }

    public GiftCardListData getCardData() {
        return cardData;
    }

    /**
     * Replaces both rebate data and count together, then notifyDataSetChanged rebuilds every row
     * so each item rebinds to the new rebates.
     */
    public void updateCardData(GiftCardListData cardData, int selectedCount) {
        this.cardData = cardData;
        this.selectedCount = selectedCount;
        notifyDataSetChanged();
    }

    public void setSelectionDisabled(boolean disabled) {
        this.selectionDisabled = disabled;
    }

    @Override
    public int getCount() {
        // E.g. 3 cards with the tip row on gives 4.
        int total = showUnusableItem ? 1 : 0;
        if (cards != null) {
            total += cards.size();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        // Only card positions map to items; the tip row and out-of-range positions give null.
        int total = 0;
        if (cards != null) {
            total += cards.size();
        }
        if (position >= 0 && position < total) {
            return cards.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call builds a new view; a null item gives a null
        // view.
        View view = null;
            if (showUnusableItem && position == (getCount() - 1)) {
            view = createUnusableTipView();
            } else {
                Object item = getItem(position);
                if (item instanceof GiftCard) {
                    view = createCardView((GiftCard) item);
                }
            }
        return view;
    }
}
