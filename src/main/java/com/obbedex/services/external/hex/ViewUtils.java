/*
 * Static Android view helpers: they resolve size-variant dimension resources by a logical name,
 * read screen size, walk a context to its Activity, build rounded gradient drawables, resize and
 * show or hide views, and wire click and text listeners. adjustCaptchaLayout uses getDimen's small
 * variants to size a captcha input row. setClickListener routes through setDebouncedClickListener,
 * and clearFocusAndHideKeyboard delegates to hideKeyboard. The only state shared across calls is
 * the public static name fields, which getDimen matches with equals; each click listener keeps its
 * own last-click time.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;

public class ViewUtils {
    /**
     * Logical dimension keys passed to getDimen. They are non-final, so getDimen compares against
     * whatever value each field holds at call time, and reassigning one changes which name matches
     * that branch.
     */
    public static String titleBackText = "mumu_sdk_title_back_text";
    public static String titleBackTextToIcon = "mumu_sdk_title_back_text_to_icon";
    public static String subtitleTextSize = "mumu_sdk_subtitle_text_size";
    public static String subtitleMarginBottom = "mumu_sdk_subtitle_margin_bottom";
    public static String inputEdittextHeight = "mumu_sdk_input_edittext_height";
    public static String inputEdittextTextSize = "mumu_sdk_input_edittext_text_size";
    public static String inputEdittextTextMargin = "mumu_sdk_input_edittext_text_margin";
    public static String inputEdittextRightButtonWidth = "mumu_sdk_input_edittext_right_button_width";
    public static String inputEdittextSpacing = "mumu_sdk_input_edittext_spacing";
    public static String inputSmsBtnWidth = "mumu_sdk_input_sms_btn_width";
    public static String inputButtonMargin = "mumu_sdk_input_button_margin";
    public static String inputBindStatusPaddingVertical = "mumu_sdk_input_bind_status_padding_vertical";
    public static String inputBindStatusPaddingHorizontal = "mumu_sdk_input_bind_status_padding_horizontal";

    public interface TextChangeCallback {
        void onTextChanged();
    }

    public interface ClickAction {
        public void perform();
    }

    /**
     * Focus is cleared before the keyboard is hidden, and any exception from either step is logged
     * rather than thrown.
     */
    public static void clearFocusAndHideKeyboard(final TextView editText) {
        try {
            if (editText != null) {
                editText.clearFocus();
                hideKeyboard(editText);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Maps a logical key to a "_large" or "_small" dimen resource and returns its pixel size,
     * truncated to int. A key matching no branch leaves id at -1 and returns -1 without touching
     * resources. Example: subtitleTextSize with isLarge true looks up
     * "mumu_sdk_subtitle_text_large", which has no "_size" in it. A null dimenName throws
     * NullPointerException, because equals is called on it.
     */
    public static int getDimen(Context context, String dimenName, boolean isLarge) {
        int id = -1;
        if (isLarge) {
            if (dimenName.equals(titleBackText)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_title_back_text_large");
            }

            else if (dimenName.equals(titleBackTextToIcon)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_title_back_text_to_icon_large");
            }

            else if (dimenName.equals(subtitleTextSize)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_subtitle_text_large");
            }

            else if (dimenName.equals(subtitleMarginBottom)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_subtitle_margin_bottom_large");
            }

            else if (dimenName.equals(inputEdittextHeight)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_edittext_height_large");
            }

            else if (dimenName.equals(inputEdittextTextSize)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_edittext_text_size_large");
            }

            else if (dimenName.equals(inputEdittextTextMargin)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_edittext_text_margin_large");
            }

            else if (dimenName.equals(inputEdittextRightButtonWidth)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_edittext_right_button_width_large");
            }

            else if (dimenName.equals(inputEdittextSpacing)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_edittext_spacing_large");
            }

            else if (dimenName.equals(inputSmsBtnWidth)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_sms_btn_width_large");
            }

            else if (dimenName.equals(inputButtonMargin)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_button_margin_large");
            }

            else if (dimenName.equals(inputBindStatusPaddingVertical)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_bind_status_padding_vertical_large");
            }

            else if (dimenName.equals(inputBindStatusPaddingHorizontal)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_bind_status_padding_horizontal_large");
            }

        } else {
            if (dimenName.equals(titleBackText)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_title_back_text_small");
            }

            else if (dimenName.equals(titleBackTextToIcon)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_title_back_text_to_icon_small");
            }

            else if (dimenName.equals(subtitleTextSize)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_subtitle_text_small");
            }

            else if (dimenName.equals(subtitleMarginBottom)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_subtitle_margin_bottom_small");
            }

            else if (dimenName.equals(inputEdittextHeight)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_edittext_height_small");
            }

            else if (dimenName.equals(inputEdittextTextSize)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_edittext_text_size_small");
            }

            else if (dimenName.equals(inputEdittextTextMargin)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_edittext_text_margin_small");
            }

            else if (dimenName.equals(inputEdittextRightButtonWidth)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_edittext_right_button_width_small");
            }

            else if (dimenName.equals(inputEdittextSpacing)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_edittext_spacing_small");
            }

            else if (dimenName.equals(inputSmsBtnWidth)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_sms_btn_width_small");
            }

            else if (dimenName.equals(inputButtonMargin)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_button_margin_small");
            }

            else if (dimenName.equals(inputBindStatusPaddingVertical)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_bind_status_padding_vertical_small");
            }

            else if (dimenName.equals(inputBindStatusPaddingHorizontal)) {
                id = ResourceIds.getResourceId("dimen", "mumu_sdk_input_bind_status_padding_horizontal_small");
            }
        }

        // Only an unmatched key is caught here. Whatever ResourceIds returns for a matched name
        // goes straight to getDimension.
        return id == -1 ? -1 : (int)context.getResources().getDimension(id);
    }

    /**
     * Uses the view's window token with flags 0. Errors such as a missing input service are
     * logged, not rethrown.
     */
    public static void hideKeyboard(TextView v) {
        try {
            if (v != null) {
                Context context = v.getContext();
                if (context != null) {
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Reads the width from the context's resources first. The WindowManager's default display is
     * consulted only when that width is zero or negative. It returns 0 for a null context, null
     * resources or any exception, and returns the non-positive value unchanged if no WindowManager
     * is available.
     */
    public static int getScreenWidth(Context context) {
        int s = 0;
        if (context == null) {
            return 0;
        }
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                return 0;
            }
            s = resources.getDisplayMetrics().widthPixels;
            if (s <= 0) {
                WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics outMetrics = new DisplayMetrics();
                if (windowManager == null) {
                    return s;
                }
                windowManager.getDefaultDisplay().getMetrics(outMetrics);
                s = outMetrics.widthPixels;
                return s;
            }
        } catch (Exception e) {
            Logger.log(e);
            s = 0;
        }
        return s;
    }

    /**
     * Mirrors getScreenWidth, using heightPixels, with the same fallback order and the same zero
     * results.
     */
    public static int getScreenHeight(Context context) {
        int s = 0;
        if (context == null) {
            return 0;
        }
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                return 0;
            }
            s = resources.getDisplayMetrics().heightPixels;
            if (s <= 0) {
                WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics outMetrics = new DisplayMetrics();
                if (windowManager == null) {
                    return s;
                }
                windowManager.getDefaultDisplay().getMetrics(outMetrics);
                s = outMetrics.heightPixels;
                return s;
            }
        } catch (Exception e) {
            Logger.log(e);
            s = 0;
        }
        return s;
    }

    /**
     * The Activity check must come before the ContextWrapper check, because Activity is itself a
     * ContextWrapper. Otherwise an Activity would be unwrapped past and lost. Each recursive call
     * peels one wrapper layer, and the method returns null when the chain ends without an
     * Activity.
     */
    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity)context;
        }
        if (context instanceof ContextWrapper) {
            context = ((ContextWrapper)context).getBaseContext();
            if(context != null) {
                return getActivity(context);
            }
        }
        return null;
    }

    /**
     * Builds a rectangle with equal rounded corners. Two valid color ids give a left-to-right
     * gradient from start to end. If either id is -1, a solid fill from startColorId is used
     * instead. Any exception yields a new GradientDrawable with no shape, colors or radii set.
     */
    public static GradientDrawable createGradientDrawable(Resources resources, int startColorId, int endColorId, float radius){
        GradientDrawable gd;
        try {
            gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            if(startColorId == -1 || endColorId == -1){
                gd.setColor(resources.getColor(startColorId));
            }else {
                gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                int[] clors = new int[2];
                clors[0] = resources.getColor(startColorId);
                clors[1] = resources.getColor(endColorId);
                gd.setColors(clors);
            }
            // The eight values are the x and y radii for each of the four corners, so every corner
            // gets the same radius.
            gd.setCornerRadii(new float[]{radius,radius,radius,radius,radius,radius,radius,radius});
        } catch (Exception e) {
            gd = new GradientDrawable();
        }
        return gd;
    }

    /**
     * Edits the view's existing LayoutParams in place and reapplies them so the change takes
     * effect. It returns null when the view is null or has no LayoutParams yet, for example before
     * the view is added to a parent.
     */
    public static LayoutParams setViewSize(final View v, int width, int height) {
        LayoutParams lp = null;
        if(v == null) {
            return lp;
        }
        lp = v.getLayoutParams();
        if(lp == null) {
            return lp;
        }
        lp.width = width;
        lp.height = height;
        v.setLayoutParams(lp);
        return lp;
    }

    /**
     * The visibility is written only when it differs from the current value, so repeated calls
     * with the same value cause no extra visibility change.
     */
    public static void setViewVisibility(final View v, int visibility) {
        if(v == null) return;
        if(v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    /**
     * onDebouncedClick runs for accepted clicks. getIntervalMillis returns 0 to skip the first
     * timing check.
     */
    public interface DebouncedClickCallback {
        void onDebouncedClick();
        long getIntervalMillis();
    }

    /**
     * Replaces any existing click listener on the view. A null view throws.
     */
    public static void setDebouncedClickListener(View view, final DebouncedClickCallback callback) {
        view.setOnClickListener(new View.OnClickListener() {
            // Per-listener state; 0 means no click has been accepted yet, so the first click
            // passes that check. Rejected clicks don't update it. Example: with an interval of 0,
            // clicks at elapsed times 1000, 1200 and 1450 give accepted, rejected (200 ms),
            // accepted (450 ms measured from 1000).
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                // elapsedRealtime is used because it counts time since boot and is unaffected by
                // wall-clock changes.
                long currentTime = SystemClock.elapsedRealtime();
                long customInterval = callback.getIntervalMillis();

                // Clicks less than 400 ms after the callback's time or the last accepted click are ignored
                if ((customInterval == 0 || currentTime - customInterval >= 400) &&
                        (lastClickTime == 0 || currentTime - lastClickTime >= 400)) {
                    lastClickTime = currentTime;
                    callback.onDebouncedClick();
                }
            }
        });
    }

    /**
     * Returns 0 as the interval, so only the gap since the last accepted click is checked. A null
     * action is allowed and makes accepted clicks do nothing.
     */
    public static void setClickListener(final View v, final ClickAction action) {
        setDebouncedClickListener(v, new DebouncedClickCallback() {
            @Override
            public void onDebouncedClick() {
                if(action != null) {
                    action.perform();
                }
            }

            @Override
            public long getIntervalMillis() {
                return 0L;
            }
        });
    }

    /**
     * The callback fires from onTextChanged, during each edit and before afterTextChanged, and
     * receives no text or positions. A null callback would throw on the first edit, not at
     * registration.
     */
    public static void addTextChangeCallback(EditText editText, final TextChangeCallback callback) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                callback.onTextChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Always uses the small dimension variants, whatever the screen. editLayout must already have
     * LayoutParams. The views found by these ids must be an EditText and a MuMuCaptchaButton, or
     * the casts throw ClassCastException.
     */
    public static void adjustCaptchaLayout(MuMuEditTextLayout editLayout, Context context, boolean isHorizontal) {
        View localView = editLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_edittext"));
        LayoutParams layoutParams = editLayout.getLayoutParams();
        // getDimen returns -1 for an unmatched key, which would land in height as-is. Both keys
        // used here are matched in getDimen.
        layoutParams.height = ViewUtils.getDimen(context, ViewUtils.inputEdittextHeight, false);
        editLayout.setLayoutParams(layoutParams);
        if (localView != null) {
            LayoutParams lp = localView.getLayoutParams();
            lp.height = ViewUtils.getDimen(context, ViewUtils.inputEdittextHeight, false);
            localView.setLayoutParams(lp);
            ((EditText)localView).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getDimen(context, ViewUtils.inputEdittextTextSize, false));
            ((EditText)localView).setHint(ResourceIds.getResourceId("string", "mumu_sdk_login_captcha_hint"));
            // Only the right padding is replaced, so the left, top and bottom padding set in the
            // layout are kept. The value comes from a captcha-specific dimen when isHorizontal is
            // true, and from "mumu_sdk_dp_50" otherwise.
            int marginRight;
            if (isHorizontal) {
                marginRight = (int)context.getResources().getDimension(ResourceIds.getResourceId("dimen", "mumu_sdk_input_padding_right_with_captcha"));
            } else {
                marginRight = (int)context.getResources().getDimension(ResourceIds.getResourceId("dimen", "mumu_sdk_dp_50"));
            }
            ((EditText)localView).setPadding(((EditText)localView).getPaddingLeft(), ((EditText)localView).getPaddingTop(), marginRight ,((EditText)localView).getPaddingBottom());
        }
        // Resizes the SMS button's width and sets its text in pixels from the same key as the
        // input, so both text sizes stay equal.
        localView = editLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_sms_btn"));
        if (localView != null) {
            LayoutParams lp = localView.getLayoutParams();
            lp.width = ViewUtils.getDimen(context, ViewUtils.inputSmsBtnWidth, false);
            localView.setLayoutParams(lp);
            ((MuMuCaptchaButton)localView).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getDimen(context, ViewUtils.inputEdittextTextSize, false));
        }
    }

    /**
     * Tests only the FLAG_FULLSCREEN bit in the window's attribute flags. The activity and its
     * window must be non-null.
     */
    public static boolean isFullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;
    }
}
