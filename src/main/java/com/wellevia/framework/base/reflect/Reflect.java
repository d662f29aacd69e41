/*
 * Calls public static methods by name through reflection, turning every failure into one unchecked
 * exception type.
 */
package com.wellevia.framework.base.reflect;

import java.lang.reflect.Method;

public final class Reflect {

    private Reflect() {
    }

    /**
     * 调用静态方法；任何反射错误都包成 ReflectException，InvocationTargetException 作为其 cause
     */
    public static Object invokeStaticMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes,
                                            Object[] args) {
        try {
            // getMethod finds only public methods, inherited ones included, and matches the
            // parameter types exactly.
            Method method = clazz.getMethod(methodName, paramTypes);
            // A null receiver works because the method is static. An instance method here would
            // fail and be wrapped like any other error.
            return method.invoke(null, args);
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }
}
