/*
 * Shows the wallet screen, with a coin tab for buying coin packages and a coupon tab for listing
 * and redeeming coupons. onCreateView inflates the layout once, caches it and wires every
 * listener; onActivityCreated then sets up the coupon adapter and fetches the wallet summary. From
 * that summary, updateTabs decides which tabs appear and which one is chosen. It chooses a tab by
 * calling performClick, and the click handler switches panels and loads that tab's data. Coin
 * choices go to a grid adapter whose last cell is a custom amount. A chosen package creates a pay
 * order and launches payment.
 */
package com.obbedex.services.usercenter.coupon;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchDispatcher;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.BillFragment;
import com.obbedex.services.external.hex.Analytics;
import com.obbedex.services.external.hex.CallbackWrapper;
import com.obbedex.services.external.hex.CoinWalletResponse;
import com.obbedex.services.external.hex.CouponModel;
import com.obbedex.services.external.hex.CustomPayCoinFragment;
import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.PayOrderResponse;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.WalletResponse;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLinearListView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The root view and all child references are kept across view re-creation, so later callbacks use
 * the same widgets.
 */
public class WalletFragment extends BaseFragment {

    private View rootView;

    /**
     * The tab requested through newInstance; it is read again from the arguments on every
     * onCreateView.
     */
    private String tabChoice;
    private LoadingView loadingView;
    private View tabContainer;
    private View coinTab;
    private View coinRedDot;
    private View couponTab;
    private View couponRedDot;
    private View coinPanel;
    private View couponPanel;
    private View coinLoadingView;

    private TextView balanceText;
    private GridView coinChoicesGrid;

    /**
     * Both values come from the latest coin wallet fetch and are passed on when the custom amount
     * cell is clicked.
     */
    private int coinRate;
    private int customChoiceId;

    private CoinChoiceAdapter coinAdapter;
    private CoinChoiceListener coinChoiceListener;
    private CouponExchangeView exchangeView;
    private MuMuLinearListView couponListView;
    private View couponPlaceHolder;
    private LoadingView couponLoadingView;

    private CouponAdapter couponAdapter;


    /**
     * The requested tab travels in the arguments bundle, so it survives fragment re-creation.
     */
    public static WalletFragment newInstance(String choice) {
        Bundle bundle = new Bundle();
        bundle.putString("config_tab_choice", choice);
        WalletFragment fragment = new WalletFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so couponListView is already assigned here.
        couponAdapter = new CouponAdapter(getContext(), false);
        couponAdapter.enablePlainMode();
        couponListView.setAdapter(couponAdapter);
        // Loading starts here, once per activity creation; the tab contents load only when a tab
        // is clicked.
        loadWalletData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int width = getResources().getDimensionPixelOffset(ResourceIds.getResourceId("dimen", "mumu_sdk_uc_dialog_width"));
        int height = getResources().getDimensionPixelOffset(ResourceIds.getResourceId("dimen", "mumu_sdk_pay_diaolog_height"));
        // The container is resized on each view creation, including when a cached root is reused.
        resizeFragmentContainer(width, height);
        // The layout is inflated and wired only the first time; later calls reuse rootView so
        // listeners and adapters are not rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_wallet_display"), container, false);
            TitleBarView titleBar = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
            titleBar.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // close() runs only when closeWithCheckPayStatus returns false, so that check
                    // can handle the close itself.
                    if (!closeWithCheckPayStatus()) {
                        close();
                    }
                }
            });
            titleBar.showBackTitle(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            }, getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_wallet_title")));
            titleBar.setBackTextSize(mAc.getResources().getDimension(ResourceIds.getResourceId("dimen", "mumu_sdk_subtitle_text_large")));
            titleBar.showSubTitle(getString(ResourceIds.getResourceId("string", "mumu_sdk_wallet_bill")),true,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    entry(BillFragment.newInstance(), true);
                }
            });

            tabContainer = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_wallet_tab"));
            coinTab = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_wallet_tab_coin"));
            coinRedDot = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_wallet_tab_coin_red_dot"));

            couponTab = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_wallet_tab_coupon"));
            couponRedDot = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_wallet_tab_coupon_red_dot"));

            loadingView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_display_loading"));
            // These listeners use coinPanel and couponPanel, which are assigned below; this works
            // because clicks can only come after onCreateView ends.
            coinTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    coinTab.setSelected(true);
                    couponTab.setSelected(false);
                    coinPanel.setVisibility(View.VISIBLE);
                    couponPanel.setVisibility(View.GONE);
                    // Switching to a tab reloads its data on every click, not only the first time.
                    loadCoinChoices();
                }
            });
            couponTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.track("coupon_clicked");
                    coinTab.setSelected(false);
                    couponTab.setSelected(true);
                    coinPanel.setVisibility(View.GONE);
                    couponPanel.setVisibility(View.VISIBLE);
                    loadCoupons();
                }
            });

            coinPanel = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_display_coin"));
            couponPanel = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_display_coupon"));

            //麦币
            View coinNoticeView = coinPanel.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coin_notice"));
            coinNoticeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPage(ApiClient.getInstance().getCoinNoticeUrl());
                }
            });
            coinLoadingView = coinPanel.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coin_loading"));
            balanceText = coinPanel.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_coin_balance"));
            coinChoicesGrid = coinPanel.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_coin_choices"));
            // One listener shared by each grid adapter made in loadCoinChoices.
            coinChoiceListener = new CoinChoiceListener() {
                @Override
                public void onCustomChoice(int rate) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("coin_level_id",customChoiceId);
                    Analytics.track("coin_level_clicked", params);
                    // The custom flow gets the rate it is given (coinRate from the latest fetch)
                    // and the custom choice id stored from that same fetch.
                    entry(CustomPayCoinFragment.newInstance(rate, customChoiceId), true);
                }

                @Override
                public void onChoiceClick(CoinWalletResponse.CoinChoice choice) {
                    if (choice != null) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("coin_level_id",choice.choiceId);
                        Analytics.track("coin_level_clicked", params);
                        // The server makes the order from the chosen price, coin count and choice
                        // id; payment starts only after the order comes back.
                        ApiClient.getInstance().createPayOrder(choice.price, choice.coins, choice.getChoiceId(), new ApiCallback<PayOrderResponse>(mAc) {
                            @Override
                            public void onSuccess(final PayOrderResponse response) {
                                // The response can arrive after the fragment is detached; isAdded
                                // stops analytics and launching pay against a gone activity.
                                if (isAdded()) {
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("by_coin_product_id", response.data.productId);
                                    params.put("by_coin_product_name", response.data.productName);
                                    params.put("by_coin_product_price", response.data.productPrice);
                                    Analytics.track("by_coin_pay_page", params);
                                    LaunchDispatcher.launchPay(mAc, response.data.orderId, String.valueOf(response.data.productId), response.data.productName, String.valueOf(response.data.productPrice), response.data.notify_url, null, "", "", 2);
                                }
                            }

                            @Override
                            public void onError(int error, String message) {
                                if (isAdded()) {
                                    ToastUtils.show(message);
                                }
                            }
                        });
                    }
                }
            };

            //点券
            View couponNoticeView = couponPanel.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_notice"));
            couponNoticeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPage(ApiClient.getInstance().getCouponNoticeUrl());
                }
            });

            exchangeView = couponPanel.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_exchange_view"));

            couponListView = couponPanel.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_list"));
            couponPlaceHolder = couponPanel.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_place_holder"));

            couponLoadingView = couponPanel.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_coupon_loading"));

            // A redeemed coupon is added to the current list without a refetch, then the
            // placeholder and list are refreshed to match.
            exchangeView.setOnExchangeListener(new CouponExchangeView.OnExchangeListener() {
                @Override
                public void onExchanged(@NonNull CouponModel.Coupon coupon) {
                    couponAdapter.addCoupon(coupon);
                    couponPlaceHolder.setVisibility(couponAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                    couponListView.notifyDataChanged();
                }
            });
        } else {
            // The cached root may still belong to the previous container. Ending any pending
            // transition and removing it lets the view be returned and attached again without a
            // "child already has a parent" error.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        // getArguments() is assumed non-null; newInstance always sets it.
        tabChoice = getArguments().getString("config_tab_choice");
        return rootView;
    }

    /**
     * Shows each tab whose feature is enabled, then clicks one tab to load it. The visibility set
     * here must happen before selectedTab runs, because that method checks it. Red dots are only
     * turned on here; they are turned off when their tab loads.
     */
    private void updateTabs(WalletResponse response) {
        if (response != null && response.data != null && response.data.coin != null && response.data.coin.enabled) {
            tabContainer.setVisibility(View.VISIBLE);
            coinTab.setVisibility(View.VISIBLE);
            if (response.data.coin.unReadCount > 0) {
                coinRedDot.setVisibility(View.VISIBLE);
            }
        }

        if (response != null && response.data != null && response.data.coupon != null && response.data.coupon.enabled) {
            tabContainer.setVisibility(View.VISIBLE);
            couponTab.setVisibility(View.VISIBLE);
            if (response.data.coupon.unReadCount > 0) {
                couponRedDot.setVisibility(View.VISIBLE);
            }
        }
        // With no response at all, both tabs are shown and the coin tab is opened.
        if (response == null) {
            tabContainer.setVisibility(View.VISIBLE);
            coinTab.setVisibility(View.VISIBLE);
            couponTab.setVisibility(View.VISIBLE);
            coinTab.performClick();
        } else {
            String selectedTab = selectedTab(response);
            switch (selectedTab) {
                case "coin_recharge":
                    coinTab.performClick();
                    break;
                case "coupon":
                    couponTab.performClick();
                    break;
                case "NONE":
                    // Without a server-side selection, fall back to the requested tab; the coin tab is the default
                    if ("coupon".equals(tabChoice)) {
                        couponTab.performClick();
                    } else {
                        coinTab.performClick();
                    }
                    break;
            }
        }
    }

    /**
     * Returns the tab to open when the server marks it selected, the requested tab allows it
     * ("wallet" allows either tab), and that tab is visible. When both qualify, coin wins.
     * Example: tabChoice "coupon" with coin.isSelected true and coupon.isSelected false gives
     * "NONE", so updateTabs falls back to the coupon tab.
     */
    private String selectedTab(WalletResponse response) {
        boolean isCoinSelected = false;
        boolean isCouponSelected = false;

        if (response.data != null && response.data.coin != null && response.data.coin.isSelected &&
                ("wallet".equals(tabChoice) || "coin_recharge".equals(tabChoice))
                && coinTab.getVisibility() == View.VISIBLE) {
            isCoinSelected = true;
        }

        if (response.data != null && response.data.coupon != null && response.data.coupon.isSelected &&
                ("wallet".equals(tabChoice) || "coupon".equals(tabChoice))
                && couponTab.getVisibility() == View.VISIBLE) {
            isCouponSelected = true;
        }

        if (isCoinSelected && isCouponSelected) {
            return "coin_recharge";
        }

        if (isCoinSelected) {
            return "coin_recharge";
        }

        if (isCouponSelected) {
            return "coupon";
        }

        return "NONE";
    }

    /**
     * The URL is logged, then shown in a web dialog over the current activity.
     */
    private void openPage(String url) {
        Logger.log(url);
        WebDialogFragment.show(getActivity(), url);
    }

    private void loadCoinChoices() {
        // Opening the tab clears its unread marker right away, before the fetch returns.
        coinRedDot.setVisibility(View.GONE);
        ApiClient.getInstance().fetchCoinWallet(new CallbackWrapper<CoinWalletResponse>(getActivity()) {
            @Override
            public void onSuccess(CoinWalletResponse response) {
                super.onSuccess(response);
                coinLoadingView.setVisibility(View.GONE);
                // The rate is stored for the custom cell; the adapter also receives it but does
                // not keep it.
                coinRate = response.data.rate;
                customChoiceId = response.data.customChoiceId;
                balanceText.setText(String.valueOf(response.data.balance));
                // A new adapter is built for each fetch, so the grid always reflects the latest
                // choices list.
                coinAdapter = new CoinChoiceAdapter(response.data.choices, response.data.rate, coinChoiceListener);
                coinChoicesGrid.setAdapter(coinAdapter);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // On failure only the spinner is hidden; the grid keeps any earlier adapter.
                coinLoadingView.setVisibility(View.GONE);
            }
        });
    }

    private void loadCoupons() {
        couponRedDot.setVisibility(View.GONE);
        ApiClient.getInstance().fetchCoupons(new CallbackWrapper<CouponModel>(getActivity()) {
            @Override
            public void onSuccess(CouponModel model) {
                // The placeholder shows when the response code is non-zero, or when the list is
                // null or empty, even though the adapter was given the list.
                couponAdapter.setCoupons(model.getCoupons());
                couponPlaceHolder.setVisibility(model.getCode() != 0 || model.getCoupons() == null || model.getCoupons().isEmpty() ? View.VISIBLE : View.GONE);
                // The custom list view needs an explicit notify after its adapter data changes.
                couponListView.notifyDataChanged();
                couponLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                couponPlaceHolder.setVisibility(View.VISIBLE);
                couponLoadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts the load state, then fetches the wallet summary. On success, tabs are set up and a
     * tab is clicked; on error a toast is shown and only the spinner stops.
     */
    private void loadWalletData() {
        showLoading();
        ApiClient.getInstance().fetchWallet(new ApiCallback<WalletResponse>(getActivity()) {
            @Override
            public void onSuccess(WalletResponse response) {
                if (isAdded()) {
                    updateTabs(response);
                    hideLoading();
                }
            }

            @Override
            public void onError(int error, String message) {
                if (isAdded()) {
                    ToastUtils.show(message);
                    hideLoading();
                }
            }
        });
    }

    /**
     * Only the spinner is stopped; the tabs and panels are shown by updateTabs and the tab click
     * handlers.
     */
    private void hideLoading() {
        loadingView.stopLoading();
    }

    private void showLoading() {
        loadingView.startLoading();
        // INVISIBLE keeps the tab bar's space in the layout while hiding it, and both panels are
        // hidden until a tab is clicked.
        tabContainer.setVisibility(View.INVISIBLE);
        coinPanel.setVisibility(View.GONE);
        couponPanel.setVisibility(View.GONE);
    }

    private interface CoinChoiceListener {
        void onChoiceClick(CoinWalletResponse.CoinChoice choice);

        void onCustomChoice(int rate);
    }

    /**
     * Grid adapter with one cell per coin choice plus one final custom cell. Position equal to
     * choices.size() is the custom entry.
     */
    private class CoinChoiceAdapter extends BaseAdapter {

        private ArrayList<CoinWalletResponse.CoinChoice> choices;
        private CoinChoiceListener listener;
        private ImageLoader labelLoader;
        private ImageLoader.LoadOptions labelOptions;

        public CoinChoiceAdapter(ArrayList<CoinWalletResponse.CoinChoice> choices, long rate, CoinChoiceListener listener) {
            this.choices = choices;
            this.listener = listener;
            labelLoader = new ImageLoader(getActivity());
            labelOptions = new ImageLoader.LoadOptions().setCache(true).setLocal(true);
        }

        @Override
        public int getCount() {
            // One extra slot for the custom cell, so an empty choices list still shows that cell.
            return choices.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The custom slot has no model object; the string "custom" stands in as its item.
            return position < choices.size() ? choices.get(position) : "custom";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, so each branch below sets the visibility of both views
            // and replaces the click listener.
            if (convertView == null) {
                convertView = View.inflate(getContext(), ResourceIds.getResourceId("layout", "mumu_sdk_coin_choice_item"), null);
            }
            TextView priceText = convertView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_coin_choice_price"));
            TextView coinsText = convertView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_coin_choice_coins"));
            TextView customText = convertView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_coin_choice_custom"));
            View normalView = convertView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_coin_choice_normal"));
            ImageView labelIv = convertView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_coin_choice_activity_iv"));
            if (position < choices.size()) {
                normalView.setVisibility(View.VISIBLE);
                customText.setVisibility(View.INVISIBLE);
                final CoinWalletResponse.CoinChoice choice = choices.get(position);
                // The price is shown as given in the model, followed by the currency suffix.
                priceText.setText(String.format("%s元", choice.price));
                coinsText.setText(String.format("%s%s", choice.coins, getString(ResourceIds.getResourceId("string", "mumu_sdk_coin_unit"))));
                if (!TextUtils.isEmpty(choice.label)) {
                    labelIv.setVisibility(View.VISIBLE);
                    // The label is an image source loaded into the cell; the load options set
                    // cache and local flags.
                    labelLoader.display(choice.label, labelIv, labelOptions);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The final choice is captured per cell, so a recycled cell's new listener
                        // points at its current choice.
                        listener.onChoiceClick(choice);
                    }
                });
            } else {
                normalView.setVisibility(View.INVISIBLE);
                customText.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // coinRate is read when the click happens, so it uses the latest fetched
                        // rate.
                        listener.onCustomChoice(coinRate);
                    }
                });
            }
            return convertView;
        }
    }
}
