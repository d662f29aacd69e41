/*
 * Shows the page at a given URL inside a dialog. show passes the URL in the arguments and adds the
 * dialog under its class's simple name. onCreateView inflates the web view and a loading
 * indicator. onViewCreated reads the URL, installs a delegate and starts both the page load and
 * the indicator. The dialog closes itself when paused, and when the requested URL itself fails to
 * load.
 */
package com.obbedex.services.usercenter.coupon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.WebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

/**
 * Dialog that shows the web page at the given URL.
 */
public class WebDialogFragment extends DialogFragment {

    private String url = "";
    private WebViewEx webView;
    private LoadingView loadingView;


    /**
     * The dialog is tagged with its own simple name in the fragment manager.
     */
    public static void show(FragmentActivity fragmentActivity, @NonNull String url) {
        DialogFragment f = new WebDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WEB_DIALOG_URL", url);
        f.setArguments(bundle);
        f.show(fragmentActivity.getSupportFragmentManager(), WebDialogFragment.class.getSimpleName());
        // Cancelability is set on the instance after show has been called.
        f.setCancelable(true);
    }

    @Override
    public void dismiss() {
        // Dismissal is ignored unless the fragment is resumed, which covers calls from onPause and
        // from late web view callbacks.
        if (!isResumed()) {
            return;
        }
        super.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, ResourceIds.getResourceId("style", "MuMuSdkWebDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = View.inflate(getContext(), ResourceIds.getResourceId("layout", "mumu_sdk_dialog_webview"), null);
        loadingView = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_dialog_webview_loading"));
        webView = root.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_dialog_webview"));
        webView.setBackgroundColor(Color.TRANSPARENT);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.url = getArguments().getString("WEB_DIALOG_URL");
        webView.setDelegate(new WebViewDelegate() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Only an error on the requested URL closes the dialog. Errors on other URLs, such
                // as sub-resources, are ignored.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(url)) {
                    Toast.makeText(getActivity(), getString(ResourceIds.getResourceId("string", "mumu_sdk_user_center_webview_load_fail_tips")), Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // History is cleared only when the requested page itself finishes. Any finished
                // page reveals the web view and stops the indicator.
                if (!TextUtils.isEmpty(url) && url.equals(WebDialogFragment.this.url)) {
                    WebDialogFragment.this.webView.clearHistory();
                }
                WebDialogFragment.this.webView.setVisibility(View.VISIBLE);
                loadingView.stopLoading();
            }
        });
        webView.loadUrl(url);
        loadingView.startLoading();
    }
}
