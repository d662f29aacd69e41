/*
 * Calls an identifier class by reflection; the class name and the display name are fixed by one of
 * two factory methods, since the constructor is private. fetchOaid takes a getOAID method that
 * accepts a Context, or else one with no arguments. It calls it statically or on a fresh instance
 * from instantiateProvider. A String result is reported with succeed; anything else is reported as
 * null.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.content.Context;

import com.wellevia.framework.base.ad.OaidProviderBase;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class SdidImpl extends OaidProviderBase {
    private static final String tencentManagerClass = "android.tencent.sdid.TencentIdentifierManager";
    private static final String nemuProviderClass = "com.sdid.id.IdentifierManager.NemuIdentifierProvider";

    private final String name;
    private final String className;
    private final String fallbackClassName;

    private SdidImpl(String name, String className, String fallbackClassName) {
        this.name = name;
        this.className = className;
        this.fallbackClassName = fallbackClassName;
    }

    public static SdidImpl createTencent() {
        return new SdidImpl("Tencent", tencentManagerClass, null);
    }

    public static SdidImpl createMumu() {
        return new SdidImpl("MUMU", nemuProviderClass, null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected void fetchOaid() throws Exception {
        // When set, the fallback class must load, or Class.forName throws before the main lookup;
        // both factories pass null, so this step does not run for them.
        if (fallbackClassName != null) {
            Class.forName(fallbackClassName);
        }
        Class<?> identifierClass = Class.forName(className);
        Method getOaid;
        Object[] args;
        try {
            getOaid = identifierClass.getMethod("getOAID", Context.class);
            args = new Object[]{context};
        } catch (NoSuchMethodException ignored) {
            getOaid = identifierClass.getMethod("getOAID");
            args = new Object[0];
        }
        Object instance = Modifier.isStatic(getOaid.getModifiers()) ? null : instantiateProvider(identifierClass);
        Object result = getOaid.invoke(instance, args);
        succeed(result instanceof String ? (String) result : null);
    }

    private Object instantiateProvider(Class<?> identifierClass) throws Exception {
        try {
            // Prefers a public constructor taking a Context, then the declared no-argument one.
            return identifierClass.getConstructor(Context.class).newInstance(context);
        } catch (NoSuchMethodException ignored) {
            return identifierClass.getDeclaredConstructor().newInstance();
        }
    }
}
