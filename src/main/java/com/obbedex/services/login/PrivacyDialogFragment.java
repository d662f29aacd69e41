/*
 * Shows a privacy agreement screen and reports the user's choice. onCreateView reads the HTML text
 * from the fragment arguments, renders it with tappable links, and wires the agree and disagree
 * buttons to finishWith. finishWith closes the screen and then passes the choice, together with
 * the same text, to the handler that MuMuApiImpl holds. The back press is swallowed, so only the
 * two buttons end this screen.
 */
package com.obbedex.services.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;

/**
 * 隐私协议弹窗。Shows the privacy text passed as "privacy_content"; agree or disagree goes to the
 * handler's onPrivacyResult, then the screen closes.
 */
public class PrivacyDialogFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * No arguments are set here, so the caller must add a "privacy_content" bundle with
     * setArguments before showing the fragment, or the text comes out empty.
     */
    public static Fragment newInstance() {
        return new PrivacyDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_fragment_privacy"), container, false);
        Bundle bundle = getArguments();
        // A missing bundle and a missing key both give "", so Html.fromHtml never receives null.
        final String content = bundle != null ? bundle.getString("privacy_content", "") : "";

        TextView contentView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_privacy_content"));
        // The text may carry links to the full policy, which open in the browser.
        contentView.setText(Html.fromHtml(content));
        // Without LinkMovementMethod the link spans from Html.fromHtml are drawn but do not react
        // to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_privacy_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler receives exactly the text that was shown, because it is captured
                // once in the final local.
                finishWith(true, content);
            }
        });
        rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_privacy_disagree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(false, content);
            }
        });
        return rootView;
    }

    private void finishWith(boolean agreed, String content) {
        // The screen closes first; the result reaches the handler once.
        close();
        // Both buttons lead here, so each tap closes the screen first and then reports through the
        // same handler call.
        MuMuApiImpl.getInstance().getHandler().onPrivacyResult(agreed, content);
    }

    /**
     * Back is consumed: the user has to agree or disagree.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
