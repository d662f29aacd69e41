/*
 * Hosts a share in a blank full-screen activity. actionStart launches it, and onCreate asks
 * ShareManager to start the pending share. Activity results and later lifecycle events are passed
 * on to ShareManager, which finishes the activity when the share ends.
 */
package com.brimemex.oneshare.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brimemex.oneshare.util.Logger;

public class OneShareActivity extends Activity {
    private static final String TAG = "OneShareAPI";
    /**
     * Compared against differences of System.nanoTime, so 2000000000 nanoseconds is two seconds.
     */
    private static final long INTERVAL = 2000000000;

    private long startTime = 0;

    public static void actionStart(Context context) {
        Logger.log(TAG, "OneShareActivity actionStart");
        context.startActivity(new Intent(context, OneShareActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "OneShareActivity onActivityResult");
        // Results from screens opened by a platform handler are passed on, and ShareManager routes
        // them by platform id.
        ShareManager.INSTANCE.dispatchResult(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "OneShareActivity onCreate");

        // requestWindowFeature must be called before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = new View(this);
        // A tap on the blank view closes the activity once the interval has passed
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long endTime = System.nanoTime();
                // startTime stays 0 until the end of onCreate, so taps that arrive before then are
                // ignored.
                if (startTime != 0 && (endTime - startTime) > INTERVAL) {
                    finish();
                }
            }
        });
        setContentView(view);
        startTime = System.nanoTime();
        // A non-null bundle means the activity is being recreated, so the share starts only on the
        // first creation and is not repeated.
        if (savedInstanceState == null) {
            ShareManager.INSTANCE.startShare(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareManager.INSTANCE.onActivityDestroyed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ShareManager.INSTANCE.onActivityRestarted(this);
    }
}
