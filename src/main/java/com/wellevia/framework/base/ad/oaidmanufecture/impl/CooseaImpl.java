/*
 * Gets the OAID without binding a service, by reflectively calling a method named obtainOaid on
 * the system KeyguardManager and reporting the string form of the result with succeed.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.app.KeyguardManager;
import android.content.Context;

import com.wellevia.framework.base.ad.OaidProviderBase;

import java.lang.reflect.Method;

public class CooseaImpl extends OaidProviderBase {
    @Override
    protected void fetchOaid() throws Exception {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // getDeclaredMethod only sees methods declared on the runtime class itself; if none
        // matches, NoSuchMethodException leaves fetchOaid.
        Method method = keyguardManager.getClass().getDeclaredMethod("obtainOaid");
        String oaid = method.invoke(keyguardManager).toString();
        succeed(oaid);
    }

    @Override
    public String getName() {
        return "Coosea";
    }
}
