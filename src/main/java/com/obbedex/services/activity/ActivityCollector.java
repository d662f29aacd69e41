/*
 * Keeps one shared static list of the SDK's live activities and tells the core handler, through
 * onIsShowingSdkPage, whether any of them is showing. Adding to an empty list reports true,
 * emptying the list reports false, and finishActivityByName closes and drops one entry by class
 * name.
 */
package com.obbedex.services.activity;

import android.app.Activity;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityCollector {

    /**
     * Holds each activity at most once when filled through addActivity, in the order they were
     * added; callers can read and change it directly.
     */
    public static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity aty) {
        Logger.debug("ActivityCollector", "addActivity: " + aty.getClass().getSimpleName());
        try {
            if (!activities.contains(aty)) {
                activities.add(aty);
            }
            Logger.debug("ActivityCollector", "addActivity: size = " + activities.size());
            // A size of one after the add means the list has just gone from empty to non-empty, or
            // the sole activity was added again, so an SDK page is reported as showing.
            if (activities.size() == 1) {
                if (MuMuApiImpl.getInstance().getHandler() != null) {
                    MuMuApiImpl.getInstance().getHandler().onIsShowingSdkPage(true);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 删除activity
     */
    public static void removeActivity(Activity aty) {
        Logger.debug("ActivityCollector", "removeActivity: " + aty.getClass().getSimpleName());
        try {
            activities.remove(aty);
            Logger.debug("ActivityCollector", "removeActivity: size " + activities.size());
            // Only a removal that leaves the list empty reports that no SDK page is showing;
            // removing an absent activity from an already empty list reports it again.
            if (activities.isEmpty()) {
                if (MuMuApiImpl.getInstance().getHandler() != null) {
                    MuMuApiImpl.getInstance().getHandler().onIsShowingSdkPage(false);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Finishes and drops the first listed activity whose fully qualified class name equals name;
     * later matches stay in the list. An activity that is already finishing is not finished again
     * but is still removed.
     */
    public static void finishActivityByName(String name) {
        Logger.debug("ActivityCollector", "finishOneActivity: ");
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().getName().equals(name)) {
                if (activity.isFinishing()) {
                    Logger.debug("ActivityCollector", "finishOneActivity: isFinishing");
                } else {
                    activity.finish();
                }
                Logger.debug("ActivityCollector", "finishOneActivity: remove");
                iterator.remove();
                break;
            }
        }
    }
}
