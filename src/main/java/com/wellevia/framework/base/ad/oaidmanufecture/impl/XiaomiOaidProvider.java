/*
 * Reads the OAID through the platform class com.android.id.impl.IdProviderImpl, reached only by
 * reflection: the result of getOAID(Context) on a new instance goes to setOaid, and any reflection
 * failure escapes fetchOaid as an exception.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.content.Context;

import com.wellevia.framework.base.ad.OaidProviderBase;

import java.lang.reflect.Method;

public class XiaomiOaidProvider extends OaidProviderBase {

    @Override
    protected void fetchOaid() throws Exception {
        Class<?> idProviderImpl = Class.forName("com.android.id.impl.IdProviderImpl");
        Method getOAID = idProviderImpl.getMethod("getOAID", Context.class);
        Object instance = idProviderImpl.getDeclaredConstructor().newInstance();
        String oaid = (String) getOAID.invoke(instance, context);
        setOaid(oaid);
    }

    @Override
    public String getName() {
        return "Xiaomi";
    }

}
