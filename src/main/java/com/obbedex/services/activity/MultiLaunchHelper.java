/*
 * Opens the MultiLaunchActivity component with an integer type extra plus a url or data payload,
 * and on arrival maps that type to one web, popup, upgrade or warning fragment. Launchers that
 * take a url, and launchWithId for its data string, start nothing when that string is empty.
 * handleIntent closes the activity when a type's payload check fails or the type is unknown.
 * launchUrlForResult is the only launcher that starts for a result.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obbedex.services.external.hex.UpgradeInfo;
import com.obbedex.services.external.hex.UpgradeStatus;
import com.obbedex.services.external.hex.WarningFragment;
import com.obbedex.services.external.hex.WebFragment;
import com.obbedex.services.external.hex.WebLinkFragment;
import com.obbedex.services.external.hex.WebPopupFragment;
import com.obbedex.services.login.WebVerifyFragment;

import java.io.Serializable;

public class MultiLaunchHelper extends BaseActivity {
    public MultiLaunchHelper(Activity activity) {
        super(activity);
    }

    /**
     * An empty url starts nothing, so the caller gets no result for requestCode.
     */
    public static void launchUrlForResult(Activity activity, @NonNull String url, int requestCode) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.MultiLaunchActivity"));
            intent.putExtra("type", 5);
            intent.putExtra("url", url);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * No check on data; handleIntent reads it back with getSerializableExtra and closes unless it
     * is an UpgradeInfo.
     */
    public static void launchData(Context context, @NonNull UpgradeInfo data) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
        intent.putExtra("type", 3);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    public static void launchUrl(Context context, @NonNull String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
            intent.putExtra("type", 0);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    /**
     * Only data is checked; id may be null and is passed on as is.
     */
    public static void launchWithId(Context context, @Nullable String data, String id) {
        if (!TextUtils.isEmpty(data)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
            intent.putExtra("type", 2);
            intent.putExtra("data", data);
            intent.putExtra("id", id);
            context.startActivity(intent);
        }
    }

    /**
     * Type 1; handleIntent reads cancelable with a default of true.
     */
    public static void launchCancelable(Context context, @NonNull String url, boolean cancelable) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
            intent.putExtra("type", 1);
            intent.putExtra("url", url);
            intent.putExtra("cancelable", cancelable);
            context.startActivity(intent);
        }
    }

    /**
     * Neither msg nor the flag is checked: cancelable true is stored as false and read back as
     * true, so WarningFragment receives what the caller passed.
     */
    public static void launchDataWithCancel(Context context, String msg, boolean cancelable) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.MultiLaunchActivity"));
        intent.putExtra("type", 4);
        intent.putExtra("data", msg);
        // The flag is stored inverted and inverted again when read in handleIntent
        intent.putExtra("cancelable", !cancelable);
        context.startActivity(intent);
    }

    @Override
    public void handleIntent(Intent intent, Activity activity) {
        int type = intent.getIntExtra("type", 0);
        String url = intent.getStringExtra("url");
        switch (type) {
            case 0:
                if (url != null && !TextUtils.isEmpty(url)) {
                    this.replaceFragment(WebLinkFragment.newInstance(url), activity);
                    return;
                }
                break;
            case 1:
                if (url != null && !TextUtils.isEmpty(url)) {
                    // A launch without the cancelable extra gets true.
                    this.replaceFragment(WebVerifyFragment.newInstance(url, intent.getBooleanExtra("cancelable", true)), activity);
                    return;
                }
                break;
            case 2:
                String data = intent.getStringExtra("data");
                String id = intent.getStringExtra("id");
                if (data != null && !TextUtils.isEmpty(data)) {
                    this.replaceFragment(WebPopupFragment.newInstance(data, id), activity);
                    return;
                }
                break;
            case 3:
                Serializable upgradeData = intent.getSerializableExtra("data");
                // Fails for a null extra or any other type, falling through to close.
                if (upgradeData instanceof UpgradeInfo) {
                    this.replaceFragment(UpgradeStatus.newInstance((UpgradeInfo) upgradeData), activity);
                    return;
                }
                break;
            case 4:
                // No payload check here, so a null message is still shown; without the cancelable
                // extra the default true is inverted, giving false.
                this.replaceFragment(WarningFragment.newInstance(intent.getStringExtra("data"), !intent.getBooleanExtra("cancelable", true)), activity);
                return;
            case 5:
                // Last case, so an empty url leaves the switch and reaches closeActivity without a
                // break.
                if (url != null && !TextUtils.isEmpty(url)) {
                    this.replaceFragment(WebFragment.newInstance(url), activity);
                    return;
                }
        }

        // Reached by any break above or by an unknown type.
        this.closeActivity(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        super.onCreate(savedInstanceState, activity);
        this.animateOnFinish = true;
    }
}
