package com.wellevia.framework.base;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        for (int i = 0; i < 250 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ref.get() == null) {
                Thread.sleep(20);
            }
        }
        return ref.get();
    }

    /** CacheUtils keeps ids in a static map that outlives each test's SharedPreferences. */
    public static void clearIdMemoryCache() throws Exception {
        Field field = CacheUtils.class.getDeclaredField("ID_MEMORY_CACHE");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
        CacheUtils.setOAIDSource(null);
    }
}
