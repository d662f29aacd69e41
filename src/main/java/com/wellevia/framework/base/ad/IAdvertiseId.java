/*
 * The common contract for ID providers, chained by ChainedAdvertiseId and implemented by
 * OaidProviderBase.
 */
package com.wellevia.framework.base.ad;

import android.content.Context;

/**
 * 广告ID提供者。listener 可能在任意线程被回调，也可能被回调多次。
 */
public interface IAdvertiseId {
    String getName();

    void getAdvertiseId(Context context, AdvertiseIdListener listener);

    void cancel();
}
