/*
 * Builds the gift card picker shown from the pay page. The fragment reads three things from the
 * shared PaymentSession: the order's cards, the rebates the balance query allowed and any earlier
 * choice. It keeps its current choice in selection and rebuilds that choice through select
 * whenever the adapter reports a change. Confirming writes selection back into the session and
 * reports to the target fragment before closing.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the gift card picker of the pay page.
 */
public class PayCoinFragmentFactory {

    public static Fragment create() {
        return new GiftCardSelectFragment();
    }

    /**
     * Lists the user's gift cards for this order. Only the cards for which the balance query gave
     * a rebate can be chosen, each with that rebate. Confirming stores the chosen cards as the
     * order's gift card summary and returns to the pay page (target fragment) with request code 3;
     * back returns without a change.
     */
    public static class GiftCardSelectFragment extends BaseFragment {
        private GiftCardAdapter adapter;
        /** 余额查询给出的可用礼卡及其减免 */
        private List<CardRebate> usableRebates = new ArrayList<>();
        /**
         * Starts empty; select replaces it with a new object on each change, so confirm stores the
         * one built last, or an empty choice if nothing was ever selected.
         */
        private GiftCardListData selection = new GiftCardListData();

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View root = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_fragment_gift_card_select"), container, false);
            NewTitleBarView titleBar = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_bar_view"));
            titleBar.setLeftButton(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });

            PaymentSession payData = getPayData();
            List<GiftCard> cards = new ArrayList<>();
            boolean hasUnusable = false;
            if (payData != null) {
                if (payData.getGiftCardEnvelopes() != null) {
                    cards = payData.getGiftCardEnvelopes();
                }
                hasUnusable = payData.hasUnusableGiftCards();
                GiftCardListData usable = payData.getUsableGiftCardSummary();
                if (usable != null && usable.getGiftCardDataList() != null) {
                    // Must be filled before the earlier choice is replayed below, since select
                    // drops every card that findRebate cannot find in usableRebates.
                    usableRebates = usable.getGiftCardDataList();
                }
                GiftCardListData current = payData.getGiftCardSummary();
                if (current != null && current.getGiftCardDataList() != null) {
                    // Replays the session's earlier choice through select, so a card chosen before
                    // but no longer usable is dropped and the total rebate is summed again.
                    select(current.getGiftCardDataList());
                }
            }

            // remaining() is taken after the replay, so it counts only the cards still open; e.g.
            // 3 usable with 1 already chosen gives 2.
            adapter = new GiftCardAdapter(mAc, cards, hasUnusable, remaining(), new GiftCardAdapter.GiftCardSelectCallback() {
                @Override
                public void onSelectionChanged(List<GiftCard> selected) {
                    ArrayList<CardRebate> rebates = new ArrayList<>();
                    // Maps each card the adapter marks as chosen to its usable rebate by card id;
                    // cards without one are left out.
                    for (GiftCard card : selected) {
                        CardRebate rebate = findRebate(card.getCardId());
                        if (rebate != null) {
                            rebates.add(rebate);
                        }
                    }
                    select(rebates);
                    // Pushes the rebuilt choice and the new remaining count back, so the list
                    // shows what select kept.
                    adapter.updateCardData(selection, remaining());
                }

                @Override
                public void onSelectionLimitReached() {
                    ToastUtils.show(getString(ResourceIds.getResourceId("string", "mumu_sdk_select_gift_card_limit")));
                }
            });
            // Hands the replayed choice to the adapter before the list is attached, so preselected
            // cards show on first draw.
            adapter.updateCardData(selection, remaining());
            ListView listView = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_gift_card_list"));
            listView.setAdapter(adapter);

            root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm();
                }
            });
            return root;
        }

        private void confirm() {
            PaymentSession payData = getPayData();
            if (payData != null) {
                // Stores the choice even when it is empty, so confirming with nothing chosen
                // clears an earlier gift card summary.
                payData.setGiftCardSummary(selection);
            }
            Fragment target = getTargetFragment();
            if (target != null) {
                // Called directly with request code 3, RESULT_OK and no data, so the choice
                // reaches the pay page only through the session.
                target.onActivityResult(3, Activity.RESULT_OK, null);
            }
            back();
        }

        /**
         * Keeps only the usable cards among rebates, with their usable rebate.
         */
        private void select(List<CardRebate> rebates) {
            // Dedupes by the usable entry: the same card id given twice adds it and its rebate
            // once. Example: rebates 500 and 300, with the 500 card listed twice, total 800.
            ArrayList<CardRebate> chosen = new ArrayList<>();
            int total = 0;
            for (CardRebate rebate : rebates) {
                CardRebate usable = findRebate(rebate.getCardId());
                if (usable != null && !chosen.contains(usable)) {
                    chosen.add(usable);
                    total += usable.getCardRebateInt();
                }
            }
            selection = new GiftCardListData();
            selection.setGiftCardDataList(chosen);
            selection.setTotalRebateInt(total);
        }

        private int remaining() {
            List<CardRebate> chosen = selection.getGiftCardDataList();
            // Usable cards minus those chosen; an empty choice leaves the full usable count.
            return usableRebates.size() - (chosen != null ? chosen.size() : 0);
        }

        @Nullable
        private CardRebate findRebate(String cardId) {
            // A card without an id never matches; otherwise this returns the first usable rebate
            // with an equal id, or null when the balance query gave that card none.
            if (cardId == null) {
                return null;
            }
            for (CardRebate rebate : usableRebates) {
                if (cardId.equals(rebate.getCardId())) {
                    return rebate;
                }
            }
            return null;
        }
    }
}
