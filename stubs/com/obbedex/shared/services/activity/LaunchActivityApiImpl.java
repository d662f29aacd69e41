// Stand-in for the host's optional shared library (com.obbedex.shared): its delegate for
// LaunchActivity. Not enabled here; see BaseActivityApiImpl.
package com.obbedex.shared.services.activity;

import android.app.Activity;

public class LaunchActivityApiImpl extends BaseActivityApiImpl {
    public LaunchActivityApiImpl(Activity activity) {
        super(activity);
    }
}
