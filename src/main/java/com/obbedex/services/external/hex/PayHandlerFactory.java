/*
 * Maps a payment channel to one shared handler per provider family, so several channels of one
 * family (for example app and QR payments) get the same object. Handlers are created when the
 * class loads, and are built again lazily after reset clears them.
 */
package com.obbedex.services.external.hex;

public class PayHandlerFactory {
    private static AbstractMatrixPay aliHandler = new AliPayHandler();
    private static AbstractMatrixPay weixinHandler = new WeixinPayHandler();
    private static AbstractMatrixPay epayHandler = new EPayHandler();
    private static AbstractMatrixPay qqHandler = new QqPayHandler();

    /**
     * Returns null for any channel not listed in the switch. A null payway throws
     * NullPointerException, because a switch on an enum reads its ordinal.
     */
    public static AbstractMatrixPay getHandler(PayChannel payway) {
        AbstractMatrixPay result = null;
        switch (payway) {
            case ALIAPPPAY:
            case ALISUPERQRPAY:
                if (aliHandler == null) {
                    aliHandler = new AliPayHandler();
                }
                result = aliHandler;
                break;
            case WEIXINQRPAY:
            case WEIXINAPPPAY:
            case WEIXINH5PAY:
                if (weixinHandler == null) {
                    weixinHandler = new WeixinPayHandler();
                }
                result = weixinHandler;
                break;
            case EPAY:
                if (epayHandler == null) {
                    epayHandler = new EPayHandler();
                }
                result = epayHandler;
                break;
            case QQAPPPAY:
                if (qqHandler == null) {
                    qqHandler = new QqPayHandler();
                }
                result = qqHandler;
                break;
        }

        return result;
    }

    /**
     * After this, the next getHandler call for each family builds a fresh handler instead of
     * reusing the old one.
     */
    public static void reset() {
        aliHandler = null;
        weixinHandler = null;
        epayHandler = null;
        qqHandler = null;
    }
}
