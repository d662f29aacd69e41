// Stand-in for the host's optional shared library (com.obbedex.shared): its delegate for
// MultiLaunchActivity. Not enabled here; see BaseActivityApiImpl.
package com.obbedex.shared.services.activity;

import android.app.Activity;

public class MultiLaunchActivityApiImpl extends BaseActivityApiImpl {
    public MultiLaunchActivityApiImpl(Activity activity) {
        super(activity);
    }
}
