/*
 * Obtains the OAID from the optional mdid SDK, whose classes are reached only by reflection.
 * fetchOaid first finds which IIdentifierListener interface the SDK's InitSdk expects, running
 * JLibrary.InitEntry once for two of the known names. It then passes a dynamic proxy of that
 * interface to InitSdk. The returned code is cached for diagnostics, and any code but the two
 * accepted ones fails the fetch. ListenerProxy handles the OnSupport callback: it sets the OAID
 * and caches VAID and AAID when present.
 */
package com.wellevia.framework.base.ad.oaidmiit;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.framework.base.ad.AdConstants;
import com.wellevia.framework.base.ad.OaidProviderBase;
import com.wellevia.framework.base.log.SdkLog;
import com.wellevia.framework.base.reflect.Reflect;
import com.wellevia.framework.base.reflect.ReflectException;
import com.wellevia.framework.base.utils.CacheUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class MiitOaidProvider extends OaidProviderBase {

    private static final String MDID_HELPER_CLASS_NAME = "com.bun.miitmdid.core.MdidSdkHelper";
    private static final int SUCCESS_CODE_PRIMARY = 1008610;
    private static final int SUCCESS_CODE_SECONDARY = 1008614;
    /**
     * The listener interface's fully qualified name as different SDK packagings declare it; only
     * the third skips the JLibrary.InitEntry step.
     */
    private static final String[] LISTENER_CLASS_NAMES = new String[]{
            "com.bun.miitmdid.core.IIdentifierListener",
            "com.bun.supplier.IIdentifierListener",
            "com.bun.miitmdid.interfaces.IIdentifierListener"};

    /**
     * Static, so every instance shares it. It stays true after InitEntry succeeds, so InitEntry
     * runs at most once per process, and it is cleared when InitEntry throws so a later fetch can
     * retry.
     */
    private static final AtomicBoolean initInProgress = new AtomicBoolean(false);

    public static boolean isAvailable() {
        boolean available = false;
        try {
            Class.forName(MDID_HELPER_CLASS_NAME);
            available = true;
        } catch (ClassNotFoundException e) {
        }
        return available;
    }

    @Override
    public String getName() {
        return "MiitSDK";
    }

    /**
     * Scans each public InitSdk overload for a parameter whose type name is in
     * LISTENER_CLASS_NAMES, and the last match wins. Returns null when the helper class is missing
     * or no overload matches.
     */
    private Class<?> findListenerInterface() {
        Class<?> classIIdentifierListener = null;
        try {
            Class<?> helper = Class.forName(MDID_HELPER_CLASS_NAME);
            Method[] methods = helper.getMethods();
            for (Method method : methods) {
                if (method.getName().equals("InitSdk")) {
                    Class<?>[] types = method.getParameterTypes();
                    for (Class<?> type : types) {
                        if (Arrays.asList(LISTENER_CLASS_NAMES).contains(type.getName())) {
                            classIIdentifierListener = Class.forName(type.getName());
                            if (!type.getName().equals(LISTENER_CLASS_NAMES[2])) {
                                // compareAndSet lets only one caller run InitEntry even if fetches
                                // race; the others skip it without waiting for it to finish.
                                if (initInProgress.compareAndSet(false, true)) {
                                    try {
                                        Class<?> jLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
                                        Class<?>[] params = new Class<?>[]{Context.class};
                                        Reflect.invokeStaticMethod(jLibrary, "InitEntry", params, new Object[]{context});
                                    } catch (ClassNotFoundException | RuntimeException | LinkageError e) {
                                        // The error is rethrown. A ClassNotFoundException reaches
                                        // the outer catch and yields null, and a RuntimeException
                                        // reaches fetchOaid's handler. A LinkageError is an Error,
                                        // so it passes that handler too.
                                        initInProgress.set(false);
                                        throw e;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            return null;
        }
        return classIIdentifierListener;
    }

    @Override
    protected void fetchOaid() throws Exception {
        try {
            Class<?> classIIdentifierListener = findListenerInterface();
            if (classIIdentifierListener == null) {
                fail("IIdentifierListener ClassNotFound");
                return;
            }

            ListenerProxy proxy = new ListenerProxy();
            // The proxy implements only the interface InitSdk asked for, so each of its calls
            // lands in ListenerProxy.invoke.
            Object proxyInstance = Proxy.newProxyInstance(
                    MiitOaidProvider.class.getClassLoader(),
                    new Class<?>[]{classIIdentifierListener},
                    proxy
            );

            Class<?> helper = Class.forName(MDID_HELPER_CLASS_NAME);
            Class<?>[] params = new Class<?>[]{Context.class, boolean.class, classIIdentifierListener};
            // The OAID comes through ListenerProxy's OnSupport, not from this return value, which
            // is only a status code.
            Integer errCode = (Integer) Reflect.invokeStaticMethod(helper, "InitSdk", params,
                    new Object[]{context, Boolean.TRUE, proxyInstance});

            // Store error code for diagnostics
            CacheUtils.setCoreMiitErrorCode(context, String.valueOf(errCode));

            // errCode is unboxed, so the test is numeric. For example, 1008610 passes, while any
            // other value, such as 0, fails the fetch.
            if (errCode != SUCCESS_CODE_PRIMARY && errCode != SUCCESS_CODE_SECONDARY) {
                fail("Miit Response Error: " + errCode);
            }
        } catch (Exception e) {
            // -1 replaces any stored code to show that the call itself threw.
            CacheUtils.setCoreMiitErrorCode(context, "-1");
            // When a ReflectException carries an InvocationTargetException, the SDK method's own
            // exception is two causes deep. Other exceptions report their direct cause, which can
            // print as null.
            if (e instanceof ReflectException && e.getCause() instanceof InvocationTargetException) {
                fail("Miit Exception: " + e.getCause().getCause());
            } else {
                fail("Miit Exception: " + e.getCause());
            }
        }
    }

    /**
     * An inner class, so it uses the outer provider's context, setOaid and fail.
     */
    class ListenerProxy implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("OnSupport".equals(method.getName())) {
                try {
                    // The first argument is the support flag and the second the supplier. A false
                    // or non-Boolean flag fails the fetch instead of reading IDs.
                    if (args[0] instanceof Boolean && (boolean) args[0] == true) {
                        Object supplier = args[1];
                        Class<?> iSupplierClass = supplier.getClass();

                        // Replaces the stored InitSdk code with the placeholder once support is
                        // reported.
                        CacheUtils.setCoreMiitErrorCode(context, AdConstants.PLACEHOLDER_VALUE);

                        // Fetch OAID
                        Method getOAID = iSupplierClass.getMethod("getOAID");
                        // Methods are looked up on the supplier's runtime class. An OAID read
                        // failure falls to the catch below and fails the fetch, while VAID and
                        // AAID failures are only logged and empty values are not written.
                        String oaid = (String) getOAID.invoke(supplier);
                        setOaid(oaid);

                        // Fetch VAID
                        try {
                            Method getVAID = iSupplierClass.getMethod("getVAID");
                            String vaid = (String) getVAID.invoke(supplier);
                            if (!TextUtils.isEmpty(vaid)) {
                                CacheUtils.setMiitVAID(context, vaid);
                            }
                        } catch (Exception e) {
                            // VAID fetch is optional, only log a warning
                            SdkLog.warn("MIIT VAID read failed: " + e.getMessage());
                        }

                        // Fetch AAID
                        try {
                            Method getAAID = iSupplierClass.getMethod("getAAID");
                            String aaid = (String) getAAID.invoke(supplier);
                            if (!TextUtils.isEmpty(aaid)) {
                                CacheUtils.setMiitAAID(context, aaid);
                            }
                        } catch (Exception e) {
                            // AAID fetch is optional, only log a warning
                            SdkLog.warn("MIIT AAID read failed: " + e.getMessage());
                        }
                    } else {
                        fail("OnSupport return false");
                    }
                } catch (Exception e) {
                    fail("Miit Exception: " + e.getMessage());
                }
                return null;
            } else if (method.getDeclaringClass() == Object.class) {
                String name = method.getName();
                if ("toString".equals(name)) {
                    return "OaidMiitListenerProxy";
                } else if ("hashCode".equals(name)) {
                    return System.identityHashCode(proxy);
                } else if ("equals".equals(name)) {
                    return args != null && args.length > 0 && proxy == args[0];
                }
            }
            // Every other method call returns null.
            return null;
        }
    }
}
