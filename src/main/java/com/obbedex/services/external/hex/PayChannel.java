/*
 * Lists payment channels. Each has a lowercase name, returned by both getName and toString, and an
 * index from 1 to 9. getPayMethod folds the channels into a coarser payment-method string.
 */
package com.obbedex.services.external.hex;

public enum PayChannel {
    ALIAPPPAY("aliapppay", 1),
    ALISUPERQRPAY("alisuperqrpay", 2),
    WEIXINAPPPAY("weixinapppay", 3),
    WEIXINQRPAY("weixinqrpay", 4),
    WEIXINH5PAY("weixinh5pay", 5),
    QQAPPPAY("qqapppay", 6),
    QQQRPAY("qqqrpay", 7),
    EPAY("epay", 8),
    SDKCOINPAY("sdkcoinpay", 9);

    private String payName;
    private int index;

    private PayChannel(String payname, int index) {
        this.payName = payname;
        this.index = index;
    }

    public static String getPayMethod(PayChannel channel) {
        String method = null;
        if (channel != null) {
            // QQAPPPAY, QQQRPAY and SDKCOINPAY have no case, so they yield null, as a null channel
            // does; app, QR and H5 variants of a provider share one string.
            switch(channel) {
                case ALIAPPPAY:
                    method = "alipay";
                    break;
                case ALISUPERQRPAY:
                    method = "alipay";
                    break;
                case WEIXINAPPPAY:
                    method = "weixinpay";
                    break;
                case WEIXINQRPAY:
                    method = "weixinpay";
                    break;
                case WEIXINH5PAY:
                    method = "weixinpay";
                    break;
                case EPAY:
                    method = "epay";
            }
        }

        return method;
    }

    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this.payName;
    }

    @Override
    public String toString() {
        return this.payName;
    }
}
