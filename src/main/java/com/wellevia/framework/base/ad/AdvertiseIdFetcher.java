/*
 * Contract for an advertising-ID source: a result getter plus a timeout setter.
 */
package com.wellevia.framework.base.ad;

public interface AdvertiseIdFetcher {
    AdvertiseIdListener.AdvertiseIdResult getResult();

    void setTimeoutMillis(long timeoutMillis);
}
