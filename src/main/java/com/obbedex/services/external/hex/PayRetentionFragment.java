/*
 * Shows a retention dialog when the user is about to abandon a payment, offering an existing
 * coupon, a new coupon or a time-limited deal described by a PayRetentionEnvelope. newInstance
 * packs the envelope, login info, pay type, price and the caller's fragment class name into
 * arguments, and onCreateView reads them back, binds the views and fills them. Confirming applies
 * the offer to the current PaymentSession and replaces this dialog with the payment screen named
 * by the source. Closing, pressing back, or missing data instead ends the payment as canceled.
 * Show, cancel and confirm events are reported to StatisticsTracker.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.pay.PayRetentionNewCouponLayout;
import com.obbedex.services.view.pay.PayRetentionOldCouponLayout;
import com.obbedex.services.view.pay.PayRetentionTimeLayout;

import java.io.Serializable;

/**
 * 支付挽留弹框
 */
public class PayRetentionFragment extends BaseFragment implements FragmentBackHandler {
    private static final String PAY_RETENTION_ENVELOPE = "pay_retention_envelope";
    private static final String PAY_TYPE = "PAY_TYPE";
    private static final String PAY_PRICE_INT = "pay_price_int";

    private PayRetentionEnvelope envelope;
    private UserInfo2 loginInfo;
    /**
     * Holds the class name of the fragment that opened this dialog, and decides where a confirm
     * returns to.
     */
    private String fromSource;

    private int payType;
    private int priceInt;

    private TextView titleView;
    private PayRetentionOldCouponLayout oldCouponLayout;
    private PayRetentionTimeLayout timeLayout;
    private PayRetentionNewCouponLayout newCouponLayout;

    /**
     * Arguments are set, and the show event reported, only for a non-null envelope. Otherwise the
     * fragment has no arguments, its envelope stays null, and updateViews cancels the payment as
     * soon as the view is created.
     */
    public static PayRetentionFragment newInstance(PayRetentionEnvelope envelope, UserInfo2 loginInfo, int payType, int priceInt, String from) {
        PayRetentionFragment fragment = new PayRetentionFragment();
        if (envelope != null) {
            Bundle args = new Bundle();
            args.putSerializable(PAY_RETENTION_ENVELOPE, envelope);
            args.putSerializable("extra_login_info", loginInfo);
            args.putInt(PAY_TYPE, payType);
            args.putInt(PAY_PRICE_INT, priceInt);
            args.putString(EXTRA_FROM, from);
            fragment.setArguments(args);
            StatisticsTracker.reportShow(envelope);
        }
        return fragment;
    }

    /**
     * Views are looked up by resource name at runtime, so an id missing from the layout leaves its
     * field null. updateViews and the click wiring both check for that.
     */
    private void bindViews(View view) {
        if (view == null) {
            return;
        }
        titleView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_retention_title"));
        oldCouponLayout = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_retention_old_coupon_layout"));
        newCouponLayout = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_retention_new_coupon_layout"));
        timeLayout = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_retention_time_layout"));

        View close = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_retention_close_btn"));
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelPayRetention();
                }
            });
        }

        View confirm = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_pay_retention_confirm_btn"));
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmPayRetention();
                }
            });
        }
    }

    private void updateViews(PayRetentionEnvelope data) {
        // A missing envelope, or one that no longer calls for retention, ends the payment at once
        // instead of showing the dialog.
        if (data == null || !data.needPayRetention()) {
            cancelPayRetention();
            return;
        }

        if (oldCouponLayout != null) {
            oldCouponLayout.showOffer(data);
        }

        if (newCouponLayout != null) {
            newCouponLayout.showOffer(data);
        }

        if (timeLayout != null) {
            timeLayout.showOffer(data);
        }

        if (data != null) {
            String title = buildTitle(data);
            if (titleView != null) {
                titleView.setText(title);
            }
        }

    }

    /**
     * A server-supplied title wins. Only when it is null or empty is a title chosen by
     * retentionType, and an unrecognised type leaves it null, so the title view shows no text.
     */
    private static String buildTitle(PayRetentionEnvelope data) {
        if (data == null) {
            return "";
        }

        String title = data.retentionTitle;

        if (title == null || title.isEmpty()) {
            int type = data.retentionType;
            if (type == PayRetentionEnvelope.RETENTION_TYPE_OLD_COUPON) {
                title = "账号内原有限时代金券优惠";
            } else if (type == PayRetentionEnvelope.RETENTION_TYPE_NEW_COUPON) {
                PayRetentionEnvelope.CouponInfo couponInfo = data.couponInfo;
                if (couponInfo != null) {
                    title = "恭喜您获得" + couponInfo.getDiscountFloat() + "折优惠券";
                } else {
                    title = "恭喜您获得折扣优惠券";
                }
            } else if (type == PayRetentionEnvelope.RETENTION_TYPE_TIME) {
                title = "确定要放弃限时优惠吗？";
            } else {
                title = null;
            }
        }
        return title;
    }

    /**
     * Does nothing when mAc is null. Otherwise it calls the cancel handler only when pay
     * parameters exist, clears the session's pending flag, finishes the pay flow as CANCELED and
     * records the cancel. Exceptions are printed and not rethrown, so the close and back paths
     * never propagate them.
     */
    private void cancelPayRetention() {
        try {
            BaseActivity ba = getBaseActivityApi();
            if (mAc != null) {
                PaymentSession data = getPayData();
                if (data != null) {
                    if (getPayParam() != null) {
                        MoneyFormatter.onPayCanceled(mAc, payType, data);
                    }
                    data.clearPendingFlag();
                }
                ba.finishPay(PayResult.CANCELED, mAc);
                Analytics.track("payment_cancel");
                StatisticsTracker.reportCancel(envelope);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The coupon is applied and the user is sent back to the source screen only for a completed
     * order. A null mAc, a missing or incomplete session, or an unmatched source all fall through
     * to cancelPayRetention.
     */
    private void confirmPayRetention() {
        BaseActivity ba = getBaseActivityApi();
        try {
            if (mAc != null) {
                PaymentSession data = getPayData();
                if (data != null && data.isOrderComplete()) {
                    data.applyCouponInfo(envelope);


                    // Routing matches the stored class name exactly, and a null source skips every
                    // branch and cancels.
                    if (fromSource != null && fromSource.equals(PayPageFragment.class.getName())) {
                        PayPageFragment fragment = PayPageFragment.newInstance(loginInfo, payType);
                        ba.replaceFragment(fragment, mAc);
                    } else if (fromSource != null && fromSource.equals(PayChannelFragment.class.getName())) {
                        // Returning to the channel screen needs the session's channel converted to
                        // the local enum. Without a channel, the general pay page is shown
                        // instead.
                        PayChannel payChannel = data.payChannel;
                        if (payChannel != null) {
                            Const.PayChannel c = Const.toLocalChannel(payChannel);
                            PayChannelFragment fragment = PayChannelFragment.newInstance(loginInfo, c, payType, priceInt);
                            ba.replaceFragment(fragment, mAc);
                        } else {
                            PayPageFragment fragment = PayPageFragment.newInstance(loginInfo, payType);
                            ba.replaceFragment(fragment, mAc);
                        }
                    } else if (fromSource != null && fromSource.equals(PayRedirectFragment.class.getName())) {
                        PayRedirectFragment fragment = PayRedirectFragment.newInstance(loginInfo, payType);
                        ba.replaceFragment(fragment, mAc);
                    } else {
                        cancelPayRetention();
                    }
                } else {
                    cancelPayRetention();
                }
            } else {
                cancelPayRetention();
            }
            // Reached on every path that does not throw, including the cancelling ones, so a
            // confirm is recorded even when the payment was ended. A thrown exception skips this
            // and cancels instead.
            StatisticsTracker.reportConfirm(envelope);
        } catch (Exception e) {
            e.printStackTrace();
            cancelPayRetention();
        }
    }

    /**
     * Must run before bindViews and updateViews, which rely on envelope and the other fields. When
     * absent, payType defaults to 1 and priceInt to 0. A login value that is not a UserInfo2 falls
     * back to the current account.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            Serializable s = args.getSerializable(PAY_RETENTION_ENVELOPE);
            if (s instanceof PayRetentionEnvelope) {
                envelope = (PayRetentionEnvelope) s;
            }

            Serializable login = args.getSerializable("extra_login_info");
            if (login instanceof UserInfo2) {
                loginInfo = (UserInfo2) login;
            } else {
                loginInfo = AccountManager.getInstance().getCurrentUser();
            }

            payType = args.getInt(PAY_TYPE, 1);
            priceInt = args.getInt(PAY_PRICE_INT);
            fromSource = args.getString(EXTRA_FROM);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_fragment_pay_retention"), container, false);

        // The container is resized to the dialog's dimensions only while the fragment is attached
        // to an activity.
        if (mAc != null) {
            resizeFragmentContainer(getResources().getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_new_px_pay_retention_width")),
                    getResources().getDimensionPixelSize(ResourceIds.getResourceId("dimen", "mumu_sdk_new_px_pay_retention_height")));
        }

        readArguments();
        if (view != null) {
            bindViews(view);
        }
        updateViews(envelope);
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Back behaves like the close button and ends the payment as canceled.
        cancelPayRetention();
        return true;
    }
}
