// Stand-in for the host's optional shared library (com.obbedex.shared): its delegate for
// H5LaunchActivity. Not enabled here; see BaseActivityApiImpl.
package com.obbedex.shared.services.activity;

import android.app.Activity;

public class H5LaunchActivityApiImpl extends BaseActivityApiImpl {
    public H5LaunchActivityApiImpl(Activity activity) {
        super(activity);
    }
}
