/*
 * A guide dialog that cycles drawable frames once a second while it is visible and reports how it
 * was closed. showGuide creates and shows it for a live activity. onCreate wires a cancel button
 * and a hide button, each setting hideRequested before calling dismiss. dismiss then gives the
 * listener the checkbox state, followed by onHide or onCancel. onStart starts the frame loop and
 * onStop stops it; the loop runs on a main-looper Handler.
 */
package com.obbedex.services.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.external.hex.Logger;

public class FloatingGuideDialog extends Dialog {

    private FloatingGuideCheckBoxView checkBoxView;
    private ImageView gifView;
    /**
     * Frame updates run on the main thread. This handler carries only frame callbacks, so clearing
     * it with a null token removes just the pending frame.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean gifAnimating;
    private int frameIndex;
    private GuideListener listener;
    /**
     * Set only by the hide button. A back press, or the cancel button, leaves it false, and
     * dismiss then reports onCancel.
     */
    private boolean hideRequested = false;

    public FloatingGuideDialog(Context context) {
        super(context, ResourceIds.getResourceId("style", "MuMuSdkGuideDialog"));
    }
    /**
     * Returns null when the activity is null or finishing, or when showing throws. The listener is
     * attached after show, so it only has to exist by the time the dialog is dismissed.
     */
    public static FloatingGuideDialog showGuide(Activity activity,GuideListener listener){
        FloatingGuideDialog guideDialog = null;
        try {
            if (activity != null && !activity.isFinishing()) {
                guideDialog = new FloatingGuideDialog(activity);
                guideDialog.show();
                guideDialog.setCancelable(true);
                guideDialog.setListener(listener);
            }
        } catch (Exception e) {
            Logger.log(e);
            guideDialog = null;
        }
        return guideDialog;
    }

    private void onCancelClicked() {
        try {
            hideRequested = false;
            dismiss();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void setGifAnimating(final boolean isAnimating) {
        this.gifAnimating = isAnimating;
        try {
            if (gifView != null && isAnimating) {
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (gifView != null && gifAnimating) {
                                    int resId = 0;
                                    // frameIndex cycles 0,1,2,3,0 and so on. Indices 1 and 3 both
                                    // show guide_2, so the images run guide_2, guide_3, guide_2,
                                    // guide_1 and repeat, one per second. The first tick moves
                                    // from 0 to 1, so the first change shows guide_2.
                                    if (frameIndex >= 3) {
                                        frameIndex = 0;
                                    } else {
                                        frameIndex += 1;
                                    }
                                    if (frameIndex == 3) {
                                        resId = ResourceIds.getResourceId("drawable", "mumu_sdk_floating_guide_2");
                                    } else if (frameIndex == 2) {
                                        resId = ResourceIds.getResourceId("drawable", "mumu_sdk_floating_guide_3");
                                    } else if (frameIndex == 1) {
                                        resId = ResourceIds.getResourceId("drawable", "mumu_sdk_floating_guide_2");
                                    } else {
                                        resId = ResourceIds.getResourceId("drawable", "mumu_sdk_floating_guide_1");
                                    }
                                    // A zero id means the drawable name did not resolve. The loop
                                    // then stops instead of rescheduling.
                                    if (resId != 0) {
                                        gifView.setImageResource(resId);
                                        // Schedules the next frame one second later. The loop ends
                                        // when gifAnimating is false at a tick or when the handler
                                        // is cleared.
                                        setGifAnimating(gifAnimating);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000L);
                }
            } else {
                if (handler != null) {
                    // Stopping removes every pending frame callback, so a tick queued before
                    // onStop never runs.
                    handler.removeCallbacksAndMessages(null);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    private void onHideClicked() {
        try {
            hideRequested = true;
            dismiss();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Listener calls happen after the window is dismissed. onDismissed comes before onHide or
        // onCancel.
        super.dismiss();
        if (listener != null) {
            boolean isChecked = checkBoxView != null ? checkBoxView.isChecked() : false;
            listener.onDismissed(isChecked);
            if (hideRequested) {
                listener.onHide();
            } else {
                listener.onCancel();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.getResourceId("layout", "mumu_sdk_floating_guide"));
        gifView = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_floating_gif_view"));
        checkBoxView = findViewById(ResourceIds.getResourceId("id", "mumu_sdk_floating_check_box_view"));
        findViewById(ResourceIds.getResourceId("id", "mumu_sdk_floating_cancel_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingGuideDialog.this.onCancelClicked();
            }
        });
        findViewById(ResourceIds.getResourceId("id", "mumu_sdk_floating_hide_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingGuideDialog.this.onHideClicked();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        setGifAnimating(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        setGifAnimating(false);
    }

    public interface GuideListener {
        void onDismissed(boolean checked);

        void onCancel();

        void onHide();
    }
}
