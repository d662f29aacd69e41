/*
 * Shows a one-button dialog with a title, a message and a confirm button. One of the two factory
 * methods passes the text in through the fragment's arguments bundle. onCreateView picks a layout
 * by name at runtime, looks up the three views by name, binds the arguments and applies an
 * optional custom font, and onResume then fixes the window at 350 by 200 dp. Tapping the button
 * always dismisses the dialog before calling the listener set through setClickListener. The
 * listener is read at click time, so it can be set any time before the tap.
 */
package com.brimemex.fatigue.qrcode;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.util.ViewUtil;

public class CommonOneBtnDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by the factory methods and bindArguments; both sides must use these same
     * constants or values come back as defaults.
     */
    private static final String TITLE_KEY = "KEY_TITLE";
    private static final String CONTENT_KEY = "KEY_CONTENT";
    private static final String BUTTON_KEY = "KEY_BUTTON";
    private static final String HAS_TITLE_KEY = "KEY_HAS_TITLE";

    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;

    /**
     * Application context cached in onCreateView and reused by onResume for the dp conversion.
     */
    private Context context;

    /**
     * Optional extra action run after the dialog dismisses itself; when null, tapping only closes
     * the dialog.
     */
    private View.OnClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        // A layout supplied by the game takes precedence over the library's default one
        int customResourceLayoutId = 0;
        // A lookup failure is only logged and leaves the id at 0, which sends control to the
        // default layout below.
        try {
            customResourceLayoutId = ViewUtil.getResourceId(context,
                    "game_one_sdk_zxing_qr_common_dialog_one_btn", "layout");
            Logger.log("CommonOneBtnDialogFragment customResourceLayoutId=" + customResourceLayoutId);
        } catch (Exception e) {
            Logger.log("CommonOneBtnDialogFragment customEResourceLayoutId=" + customResourceLayoutId);
        }
        // Zero or negative means no usable custom layout, for example a lookup that returned 0, so
        // the library layout name is looked up instead.
        if (customResourceLayoutId <= 0) {
            int defaultResourceLayoutId = ViewUtil.getResourceId(context,
                    "lib_zxing_qr_common_dialog_one_btn", "layout");
            Logger.log("CommonOneBtnDialogFragment defaultResourceLayoutId=" + defaultResourceLayoutId);
            customResourceLayoutId = defaultResourceLayoutId;
        }
        // Inflated with a null parent, so the root's own layout parameters are not applied and the
        // window size set in onResume decides the dialog's size.
        View contentView = inflater.inflate(customResourceLayoutId, null);
        // Views are found by id name rather than by R constants, so any custom layout must define
        // lib_common_title, lib_common_content and lib_common_btn, or these fields are null when
        // bindArguments uses them.
        titleView = contentView.findViewById(ViewUtil.getIdByName(context, "lib_common_title"));
        this.contentView = contentView.findViewById(ViewUtil.getIdByName(context, "lib_common_content"));
        confirmButton = contentView.findViewById(ViewUtil.getIdByName(context, "lib_common_btn"));
        Bundle argument = getArguments();
        // Must run after the three view fields are assigned, since bindArguments writes to them
        // directly.
        bindArguments(argument, contentView);

        // A null typeface leaves each view with the font from the layout.
        Typeface typeface = ViewUtil.loadCustomFont(context);
        if (typeface != null) {
            titleView.setTypeface(typeface);
            this.contentView.setTypeface(typeface);
            confirmButton.setTypeface(typeface);
        }

        return contentView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The window exists once the dialog is showing; 350 by 200 dp is converted to pixels for
        // the current screen density.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewUtil.dpToPx(context, 350),
                    ViewUtil.dpToPx(context, 200));
        }
    }

    /**
     * Builds a dialog whose title is always shown, because HAS_TITLE_KEY is not put and
     * bindArguments reads its default of true.
     */
    public static CommonOneBtnDialogFragment newInstance(Context context, String title,
                                                         String content, String buttonStr) {
        CommonOneBtnDialogFragment fragment = new CommonOneBtnDialogFragment();
        // The frameless style and the named theme are set here, before the fragment creates its
        // dialog.
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME,
                ViewUtil.getStyleId(context, "LibZxingCommonDialog"));

        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(CONTENT_KEY, content);
        args.putString(BUTTON_KEY, buttonStr);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a dialog without title text; when hasTitle is true the title view is shown but holds
     * an empty string, since TITLE_KEY is never put.
     */
    public static CommonOneBtnDialogFragment newInstanceHasTitle(Context context,
                                                                 String content, String buttonStr, boolean hasTitle) {
        CommonOneBtnDialogFragment fragment = new CommonOneBtnDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME,
                ViewUtil.getStyleId(context, "LibZxingCommonDialog"));

        Bundle args = new Bundle();
        args.putString(CONTENT_KEY, content);
        args.putString(BUTTON_KEY, buttonStr);
        args.putBoolean(HAS_TITLE_KEY, hasTitle);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Missing keys fall back to empty text, so a bundle from either factory binds without null
     * checks.
     */
    private void bindArguments(Bundle arguments, View view) {
        titleView.setText(arguments.getString(TITLE_KEY, ""));
        contentView.setText(arguments.getString(CONTENT_KEY, ""));
        confirmButton.setText(arguments.getString(BUTTON_KEY, ""));

        // Defaults to true so that newInstance, which never stores this flag, keeps the title
        // visible; false uses GONE so the title also takes no space.
        boolean hasTitle = arguments.getBoolean(HAS_TITLE_KEY, true);
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the dialog even if the listener then throws or opens
                // another dialog.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
