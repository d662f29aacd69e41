/*
 * Helpers the id and analytics tests share. awaitOnMain polls the Robolectric main looper so
 * callbacks posted there get to run. clearIdMemoryCache resets the static id cache and the OAID
 * source between tests. registerMsaService makes bindService connect to a Binder that answers OAID
 * requests. The tests call clearIdMemoryCache in setUp, register the service, start a fetch and
 * then call awaitOnMain.
 */
package com.wellevia.framework.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.wellevia.framework.base.utils.CacheUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Shared by the tests of the id and analytics code. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until a background job has set ref, for at most 5 s. */
    public static <T> T awaitOnMain(AtomicReference<T> ref) throws InterruptedException {
        // At most 250 rounds of idle plus a 20 ms sleep, about 5 s in all; if the job never
        // answers, the caller gets null.
        for (int i = 0; i < 250 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps only while the reference is still empty, so background threads can post work
            // for the next idle and a result already set is not delayed.
            if (ref.get() == null) {
                Thread.sleep(20);
            }
        }
        return ref.get();
    }

    /** CacheUtils keeps ids in a static map that outlives each test's SharedPreferences. */
    public static void clearIdMemoryCache() throws Exception {
        // Field.get(null) reads the static map, and setAccessible allows the read whatever the
        // field's access; if the field is renamed, every setUp that calls this throws
        // NoSuchFieldException.
        Field field = CacheUtils.class.getDeclaredField("ID_MEMORY_CACHE");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
        // Resets the source as well, so a source one test sets cannot choose the provider in the
        // next test.
        CacheUtils.setOAIDSource(null);
    }

    /** Binds every service to a stand-in of the device's MSA id service, answering getOAID (code 3). */
    public static void registerMsaService(Application app, final String oaid) {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.mdid.msa", "com.mdid.msa.service.MsaIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        // Every transaction writes no-exception and then a string; only code 3
                        // gets the oaid, and any other code gets null.
                        reply.writeString(code == 3 ? oaid : null);
                        return true;
                    }
                });
    }
}
