/*
 * Holds the state of one payment flow. That state is the game's order read from an Intent, the
 * order the server returns, coupon and gift-card results, coin state, pay mode, pay channel and a
 * pending error. The constructor parses the Intent and attaches the current user's uid and token.
 * Other flow code then fills the rest in through the setters. syncOrderInfo copies the server's
 * order back over the game's, so setOrderDetail must run before it. Pay mode 0 is coupon, 1 is SDK
 * coin and 2 is nothing; mode 3 is used only by isCoinSufficient, where gift rebates are compared
 * with the order amount.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PaymentSession {

    private final PayOrderInfo orderInfo;
    private final UserInfo2 sdkConfig;
    /**
     * Null until setOrderDetail fills it, and clearOrderDetail sets it back to null.
     */
    private PayOrderInfo orderDetail;
    /**
     * Set by applyCouponInfo from the server's data; appliedCoupon is a separate value that
     * callers set, and it alone feeds getCouponDeduct.
     */
    private CouponResponse.OrderInfo selectedCoupon = null;
    /** 实际生效的SDK优惠券 */
    private CouponResponse.OrderInfo appliedCoupon = null;
    private List<GiftCard> giftCardEnvelopes = null;
    private GiftCardListData giftCardSummary = null;
    /** 可以使用的礼包信息（减免钱>0 & 可用礼包个数大于 0） */
    private GiftCardListData usableGiftCardSummary = null;
    /** 是否存在不可用礼卡 */
    private boolean hasUnusableGiftCards = false;
    private CoinPayState coinInfo = null;
    private String payMethod = "";
    /**
     * -1 until setPayMode runs, which getPayModeName reports as "empty".
     */
    private int payMode = -1;
    public PayChannel payChannel = null;
    boolean resultPending;
    public String pendingError = null;
    /**
     * 标记本次支付流程中是否已处理过优惠券信息（applyCouponInfo 是否已被调用）。
     */
    private boolean couponChecked = false;

    /**
     * 支付订单信息
     */
    public static class PayOrderInfo {
        /** 商户订单号 */
        public String merchantOrderId;
        /**
         * Keeps the game's own order id, because syncOrderInfo later overwrites merchantOrderId
         * with the server's id.
         */
        public String merchantOrderIdCopy;
        /** 商品ID */
        public String productId;
        /** 商品名称 */
        public String productName;
        /** 商品价格（单位：元） */
        public String price;
        /** 回调地址 */
        public String callbackUrl;
        /** 自定义数据(字符串) */
        public String customData;
        /** 服务器ID */
        public String serverId;
        /** 角色ID */
        public String roleId;
        /** 支付结果界面文字描述 */
        public String resultContent;
        /** 商品购买类型 */
        public String goodsType = "game_product";
        /** 用户会话身份ID */
        public String sessionUid;
        /** 用户会话令牌 */
        public String sessionToken;

        public int payCoin;

        public int freeCoin;

        public int coinBalance;

        public int customRechargeAmount;
        public int amountInCent;

        /** 是否为空，参数为 null 时也视为为空 **/
        private boolean hasEmptyField(String... values) {
            // A null array counts as empty, as does any null or empty element: ("a", "") returns
            // true.
            if (values != null) {
                for (String value : values) {
                    if (TextUtils.isEmpty(value)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * 解析游戏请求字段
         */
        PayOrderInfo parseIntent(Intent intent) {
            merchantOrderId = intent.getStringExtra("app_order_id");
            merchantOrderIdCopy = merchantOrderId;
            productId = intent.getStringExtra("product_id");
            productName = intent.getStringExtra("product_name");
            price = intent.getStringExtra("price");
            callbackUrl = intent.getStringExtra("callback_url");
            customData = intent.getStringExtra("custom_data");
            serverId = intent.getStringExtra("server_id");
            roleId = intent.getStringExtra("role_id");
            payCoin = intent.getIntExtra("pay_coin", 0);
            freeCoin = intent.getIntExtra("free_coin", 0);
            String coinStr = intent.getStringExtra("coin_balance");
            String rechargeAmountStr = intent.getStringExtra("custom_recharge_amount");
            // Both numbers share one try, so a non-numeric coin_balance such as "abc" also skips
            // parsing custom_recharge_amount, which stays 0.
            try {
                if (!TextUtils.isEmpty(coinStr)) {
                    coinBalance = Integer.parseInt(coinStr);
                }
                if (!TextUtils.isEmpty(rechargeAmountStr)) {
                    customRechargeAmount = Integer.parseInt(rechargeAmountStr);
                }
            } catch (Exception e) {
                Logger.log(e);
            }


            try {
                if (price != null && !price.isEmpty()) {
                    // 游戏给的单位为元，转换为分
                    BigDecimal bigDecimal = new BigDecimal(price);
                    // intValue truncates, so "6.00" gives 600 while "0.015" gives 1; a non-numeric
                    // price leaves amountInCent at 0 but keeps the string.
                    amountInCent = bigDecimal.multiply(new BigDecimal(100)).intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Bundle customBundle = intent.getBundleExtra("custom_other_data");
            if (customBundle != null) {
                //支付结果界面标题（读取后未使用）
                customBundle.getString("pay_result_title");
                //支付结果界面的文字描述
                resultContent = customBundle.getString("pay_result_content");

                // The default argument keeps "game_product" when the bundle lacks goods_type.
                goodsType = customBundle.getString("goods_type", goodsType);
            }
            return this;
        }


        boolean isComplete() {
            return !(hasEmptyField(merchantOrderId, productId, productName, price, callbackUrl));
        }
    }

    public PaymentSession(Intent intent) {
        // parseIntent returns the same object it fills, so orderInfo is never null.
        this(new PayOrderInfo().parseIntent(intent));
    }

    private PaymentSession(PayOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        this.sdkConfig = AccountManager.getInstance().getCurrentUser();
        // With no logged-in user, the session uid and token are set to null and construction
        // carries on.
        this.orderInfo.sessionUid = (sdkConfig != null) ? String.valueOf(sdkConfig.getUid()) : null;
        this.orderInfo.sessionToken = (sdkConfig != null) ? sdkConfig.getToken() : null;
        resultPending = false;
        // Both setters are called with null so the session starts with no error and no channel.
        setPendingError(null);
        setPayChannel(null);
    }

    /**
     * After this, syncOrderInfo needs another setOrderDetail call, because it reads orderDetail
     * directly.
     */
    public void clearOrderDetail() {
        this.orderDetail = null;
    }

    /**
     * 清除结果挂起标记
     */
    void clearPendingFlag() {
        resultPending = false;
    }

    /**
     * 同步订单信息到游戏侧的PayOrderInfo
     */
    public PayOrderInfo syncOrderInfo() {
        //拿服务端订单id和游戏侧订单id对齐
        orderInfo.merchantOrderId = orderDetail.merchantOrderId;
        // Only the id, product, price and callback are overwritten; the session fields, coin
        // values and amountInCent keep the values parsed from the Intent.
        orderInfo.productId = orderDetail.productId;
        orderInfo.productName = orderDetail.productName;
        orderInfo.price = orderDetail.price;
        orderInfo.callbackUrl = orderDetail.callbackUrl;

        return orderInfo;
    }


    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setGiftCardSummary(GiftCardListData giftCardSummary) {
        this.giftCardSummary = giftCardSummary;
    }

    /**
     * Converts the numeric product id and price into strings so the result has the same form as
     * the game-side order.
     */
    public void setOrderDetail(PayOrderResponse.OrderData orderData) {
        orderDetail = new PayOrderInfo();
        orderDetail.merchantOrderId = orderData.orderId;
        orderDetail.productId = String.valueOf(orderData.productId);
        orderDetail.productName = orderData.productName;
        orderDetail.price = String.valueOf(orderData.productPrice);
        orderDetail.callbackUrl = orderData.notify_url;
    }

    public void applyCouponInfo(@Nullable PayRetentionEnvelope data) {
        //调用了优惠券接口，标记为已检查
        couponChecked = true;
        //选择平台币优先，不提供使用优惠券
        if (data == null || payMode == 1)
            return;

        // couponChecked is already true, even when any of these checks returns early; only the two
        // coupon retention types go on.
        int type = data.retentionType;
        if (type != PayRetentionEnvelope.RETENTION_TYPE_OLD_COUPON && type != PayRetentionEnvelope.RETENTION_TYPE_NEW_COUPON)
            return;
        PayRetentionEnvelope.CouponInfo couponInfo = data.couponInfo;
        PayRetentionEnvelope.RetentionOrderInfo orderInfo = data.orderInfo;
        // The local orderInfo here is the retention data, not the session's field.
        if (couponInfo == null || orderInfo == null)
            return;
        String couponId = couponInfo.userCouponId;
        if (couponId == null) {
            return;
        }
        // If the same coupon id is already selected, it returns before touching payMode or
        // pendingError.
        CouponResponse.OrderInfo currentCoupon = getSelectedCoupon();
        if (currentCoupon != null && couponId.equals(currentCoupon.getCouponId()))
            return;
        CouponResponse.OrderInfo coupon = new CouponResponse.OrderInfo();
        coupon.setCouponId(couponInfo.userCouponId);
        coupon.setCouponName(couponInfo.couponName);
        coupon.setCouponPar(couponInfo.parValue);
        coupon.setOrderPrice(orderInfo.orderPrice);
        coupon.setDeductPrice(orderInfo.rebate);
        coupon.setShouldPay(orderInfo.shouldPay);
        setSelectedCoupon(coupon);
        // Choosing a coupon switches to coupon mode and clears any earlier error.
        setPayMode(0);
        setPendingError(null);


    }


    public void setCoinInfo(CoinPayState coinInfo) {
        this.coinInfo = coinInfo;
    }

    public void setAppliedCoupon(CouponResponse.OrderInfo appliedCoupon) {
        this.appliedCoupon = appliedCoupon;
    }

    public void setPayChannel(PayChannel payChannel) {
        this.payChannel = payChannel;
    }

    public void setGiftCardResult(CoinBalance coinBalance) {
        if (coinBalance != null) {
            giftCardEnvelopes = coinBalance.getGiftCardEnvelopeList();
            ArrayList<CardRebate> allRebates = coinBalance.getGiftCardDataList();
            int totalRebate = coinBalance.getTotalRebateInt();
            // 选中礼包信息（总是设置）
            GiftCardListData selected = new GiftCardListData();
            selected.setGiftCardDataList(allRebates);
            selected.setTotalRebateInt(totalRebate);
            // The summary is replaced on every non-null result, even when the total rebate is 0.
            giftCardSummary = selected;
            // 可使用礼包：有可用卡且减免>0时设置
            if (allRebates != null && !allRebates.isEmpty() && totalRebate > 0) {
                // Only set when cards exist and the rebate is above 0; otherwise
                // usableGiftCardSummary keeps whatever value it had before.
                usableGiftCardSummary = selected;
            }
            hasUnusableGiftCards = coinBalance.isHasUnusableGiftCards();
        } else {
            // A null balance resets all four gift-card fields together.
            giftCardEnvelopes = null;
            giftCardSummary = null;
            usableGiftCardSummary = null;
            hasUnusableGiftCards = false;
        }
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public boolean hasCoupon() {
        // A coupon whose id is null or empty counts as none.
        return selectedCoupon != null && !TextUtils.isEmpty(selectedCoupon.getCouponId());
    }


    /**
     * 设置选中的优惠券
     */
    void setSelectedCoupon(CouponResponse.OrderInfo couponInfo) {
        this.selectedCoupon = couponInfo;
    }

    public void setPendingError(String error) {
        this.pendingError = error;
    }

    public boolean hasGiftCardRebate() {
        // Reads the full summary, not the usable one, so its result can differ from
        // getGiftCardRebate.
        return giftCardSummary != null && giftCardSummary.getTotalRebateInt() > 0;
    }

    public boolean hasCoins() {
        // Needs coin info, the usable flag and a positive amount all at once.
        return coinInfo != null && coinInfo.isUsable() && (coinInfo.getCoinAmount() > 0);
    }

    public CouponResponse.OrderInfo getAppliedCoupon() {
        return appliedCoupon;
    }

    public int getCouponDeduct() {
        // Only the applied coupon counts toward the deduction; a selected coupon alone gives 0.
        return appliedCoupon != null ? appliedCoupon.getDeductPrice() : 0;
    }

    public int getGiftCardRebate() {
        // Returns 0 until setGiftCardResult has stored a usable summary.
        return usableGiftCardSummary != null ? usableGiftCardSummary.getTotalRebateInt() : 0;
    }

    public GiftCardListData getUsableGiftCardSummary() {
        return usableGiftCardSummary;
    }

    public int getCoinAmount() {
        return coinInfo != null ? coinInfo.getCoinAmount() : 0;
    }

    @Nullable
    public CouponResponse.OrderInfo getSelectedCoupon() {
        return selectedCoupon;
    }

    public int getGiftRebateTotal() {
        return giftCardSummary != null ? giftCardSummary.getTotalRebateInt() : 0;
    }

    public List<GiftCard> getGiftCardEnvelopes() {
        return giftCardEnvelopes;
    }

    public GiftCardListData getGiftCardSummary() {
        return giftCardSummary;
    }

    public PayOrderInfo getOrderDetail() {
        return orderDetail;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public int getPayMode() {
        return payMode;
    }

    public String getPayModeName() {
        // Any mode other than 0, 1 or 2, including the initial -1, maps to "empty".
        int mode = getPayMode();
        if (mode == 0) {
            return "mode_coupon";
        } else if (mode == 1) {
            return "mode_sdk_coin";
        } else if (mode == 2) {
            return "mode_nothing";
        }
        return "empty";
    }

    public PayOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public String getPayMethodLabel() {
        // In coin mode, coin source 2 reports "mix" and any other source reports "coin"; other
        // modes take their label from the channel, which may be null.
        if (payMode == 1) {
            int source = getCoinSource();
            return source == 2 ? "mix" : "coin";
        }
        return PayChannel.getPayMethod(payChannel);
    }

    public int getCoinSource() {
        return coinInfo != null ? coinInfo.getCoinSource() : 0;
    }

    public UserInfo2 getSdkConfig() {
        return sdkConfig;
    }

    /**
     * 礼包减免总额是否足以覆盖订单金额
     * @return true:足够 false:不足
     */
    public boolean isCoinSufficient() {
        boolean coinSuccess = false;
        int giftRebate = getGiftRebateTotal();
        // Only true in mode 3: an order of 600 cents with a 600 rebate passes, while 601 cents
        // fails.
        if (getPayMode() == 3 && getOrderInfo() != null) {
            if (getOrderInfo().amountInCent <= giftRebate) {
                coinSuccess = true;
            }
        }
        return coinSuccess;
    }

    /**
     * 本次支付流程中是否已处理过优惠券信息。
     */
    public boolean isCouponChecked() {
        return couponChecked;
    }
    /** 是否存在不可用礼卡 */
    public boolean hasUnusableGiftCards() {
        return hasUnusableGiftCards;
    }

    /**
     * 是否存在优惠券权益（已选中优惠券或已有生效的优惠券）
     */
    public boolean hasDeduction() {
        // True when a selected coupon has an id or any applied coupon exists.
        return hasCoupon() || appliedCoupon != null;
    }

    /**
     * 礼包/礼卡是否存在可用权益（可使用优惠或已有礼包对象）
     */
    public boolean hasGiftCardBenefit() {
        return hasGiftCardRebate() || getUsableGiftCardSummary() != null;
    }

    /**
     * 订单信息是否完整
     */
    public boolean isOrderComplete() {
        // Checks only the five game-side fields in isComplete, not the server order.
        return orderInfo != null && orderInfo.isComplete();
    }
}
