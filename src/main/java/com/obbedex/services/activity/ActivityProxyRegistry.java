/*
 * Holds BaseActivity objects in one process-wide instance and maps a framework Activity back to
 * the object registered for it by comparing hash codes. The list is created on the first register
 * call, so before that every lookup returns null and unregister does nothing.
 */
package com.obbedex.services.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityProxyRegistry {
    /**
     * Stays null until the first register; duplicates are allowed because register does not check
     * membership.
     */
    private List<BaseActivity> activities = null;

    public static ActivityProxyRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void register(BaseActivity activity) {
        if (activities == null) {
            activities = new ArrayList<>(0);
        }
        activities.add(activity);
    }

    public void unregister(BaseActivity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }

    public BaseActivity findByActivity(Activity activity) {
        if (activities != null) {
            // Matching uses hashCode against getBaseActivityHashCode, and the first registered
            // item with an equal code is returned, so two activities with the same hash code
            // cannot be told apart.
            int hashCode = activity.hashCode();
            Iterator<BaseActivity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                BaseActivity item = iterator.next();
                if (item.getBaseActivityHashCode() == hashCode)
                    return item;
            }
        }
        return null;
    }

    /**
     * Same search as findByActivity, but matches that are not LaunchDispatcher instances are
     * skipped and the first one that is gets returned.
     */
    public LaunchDispatcher findProxyByActivity(Activity activity) {
        if (activities != null) {
            int hashCode = activity.hashCode();
            Iterator<BaseActivity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                BaseActivity item = iterator.next();
                if (item.getBaseActivityHashCode() == hashCode && (item instanceof LaunchDispatcher))
                    return (LaunchDispatcher) item;
            }
        }
        return null;
    }

    /**
     * The JVM initializes INSTANCE once, on the first getInstance call.
     */
    private static final class SingletonHolder {
        private static final ActivityProxyRegistry INSTANCE = new ActivityProxyRegistry();
    }
}
