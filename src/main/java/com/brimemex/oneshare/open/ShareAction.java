/*
 * Share request passed to OneShareAPI.share: integer platform ids from 0 to 6, plus a reflective
 * factory for the builders that fill its ShareParams fields.
 */
package com.brimemex.oneshare.open;

import com.brimemex.oneshare.core.ShareParams;
import com.brimemex.oneshare.open.builder.AbstractOneShareBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ShareAction extends ShareParams {

    /**
     * 微信好友
     */
    public static final int WX = 0;
    /**
     * 微信朋友圈
     */
    public static final int WX_MOMENT = 1;

    /**
     * 新浪微博
     */
    public static final int SINA = 2;
    /**
     * QQ
     */
    public static final int QQ = 3;
    /**
     * QQ空间
     */
    public static final int QQ_ZONE = 4;

    /**
     * bilibili
     */
    public static final int BILIBILI = 5;

    /**
     * taptap
     */
    public static final int TAPTAP = 6;

    public ShareAction(AbstractOneShareBuilder builder) {
        super(builder);
    }



    /**
     * Calls the builder class's declared (int, IOneShareCallback) constructor with the platform id
     * and callback; if that constructor is missing, inaccessible, abstract or throws, the stack
     * trace is printed and null is returned, so callers must check the result.
     */
    public static <T extends AbstractOneShareBuilder> T newAction(Class<T> clazz, int platformId, IOneShareCallback callback) {
        T t = null;
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor(int.class, IOneShareCallback.class);
            t = constructor.newInstance(platformId, callback);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return t;
    }
}
