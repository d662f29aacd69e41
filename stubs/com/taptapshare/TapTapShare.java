// Stand-in for the TapTap share SDK's built post: share() opens TapTap with it (see ShareApp) and
// answers 0 once TapTap has it, -2 when TapTap is not installed.
package com.taptapshare;

import android.app.Activity;
import android.os.Bundle;

import com.brimemex.oneshare.apps.ShareApp;

public class TapTapShare extends ShareApp {
    private final Bundle post;

    TapTapShare(Bundle post) {
        this.post = post;
    }

    public int share(Activity activity) {
        return send(activity, TapTapShareUtil.PACKAGE, post, -1) ? 0 : -2;
    }
}
