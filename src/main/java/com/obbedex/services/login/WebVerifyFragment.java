/*
 * Hosts a web page that runs a verification step and reports the result to the SDK handler.
 * newInstance packs url and cancelable into the arguments, which onCreateView reads on every view
 * creation before wiring the buttons and a WebViewEx delegate and loading the page. A verify call
 * from the page with at least one argument sends its first value as a ticket to onVerify(true,
 * ...) and closes. dismiss sends onVerify(false, null) and closes. A load error on the main url
 * swaps the web view for a refresh panel, and loadUrl brings the web view and spinner back.
 */
package com.obbedex.services.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.ActivityHelper;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.view.webview.WebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

public class WebVerifyFragment extends BaseFragment implements FragmentBackHandler {
    private View rootView;
    private WebViewEx webView;
    private View refreshContainer;
    private ImageView loadingIcon;
    private TextView titleView;
    private String url;
    /**
     * When false, the title bar is hidden and back presses are consumed without doing anything.
     */
    private boolean cancelable;

    public static Fragment newInstance(@NonNull String url, boolean cancelable) {
        Fragment fragment = new WebVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("cancelable", cancelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadUrl(String url) {
        // History is cleared before loading, and onPageFinished clears it again once the main url
        // finishes, so goBack can't reach pages from an earlier attempt.
        webView.clearHistory();
        webView.loadUrl(url);

        showLoadingIcon();
        refreshContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void finishVerify(String ticket) {
        // true with the ticket signals success, and close runs only after the handler has been
        // told.
        MuMuApiImpl.getInstance().getHandler().onVerify(true, ticket);
        close();
    }

    private void hideLoadingIcon() {
        // The null check covers calls made before onCreateView has found the icon.
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
        }
    }

    private void showLoadingIcon() {
        if (loadingIcon != null) {
            // The linear interpolator keeps the spin at a constant speed.
            Animation animation = AnimationUtils.loadAnimation(getContext(), ResourceIds.getResourceId("anim", "mumu_sdk_rotate"));
            animation.setInterpolator(new LinearInterpolator());
            loadingIcon.setVisibility(View.VISIBLE);
            loadingIcon.startAnimation(animation);
        }
    }

    @Override
    public void dismiss() {
        // Reports failure with a null ticket, then closes exactly as a success would.
        MuMuApiImpl.getInstance().getHandler().onVerify(false, null);
        close();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ActivityHelper.configure(activity);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (cancelable) {
            // While the refresh panel shows, back dismisses instead of walking the hidden page's
            // history; otherwise it goes back through web history and dismisses on the first page.
            if (refreshContainer.getVisibility() != View.VISIBLE && webView.canGoBack()) {
                webView.goBack();
            } else {
                dismiss();
            }
        }
        // Returns true even when not cancelable, so back is consumed either way.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_fragment_h5"), container, false);
        } else {
            ViewGroup p = (ViewGroup) this.rootView.getParent();
            if (p != null) {
                p.endViewTransition(this.rootView);
                p.removeView(this.rootView);
            }
        }
        Bundle b = getArguments();
        // Read on every view creation. A missing url becomes empty, and a missing cancelable
        // becomes true.
        url = b.getString("url", "");
        cancelable = b.getBoolean("cancelable", true);

        Logger.log("WebView-VerifyUrl:" + url + cancelable);
        rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_back_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button follows the same rules as the system back press, including doing
                // nothing when not cancelable.
                onBackPressed();
            }
        });

        rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_h5_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_refresh_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(url);
            }
        });

        // The title bar shows only when the page is cancelable.
        rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_h5_title_bar")).setVisibility(cancelable ? View.VISIBLE : View.GONE);
        loadingIcon = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_h5_loading"));
        titleView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title"));
        webView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_webverify_webview"));
        refreshContainer = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_refresh_container"));

        // Colour 0 is fully transparent, so whatever lies behind the fragment shows through until
        // the page paints.
        webView.setBackgroundColor(0);
        webView.setDelegate(new WebViewDelegate() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only failures of the main url itself swap in the refresh panel; errors on other
                // urls, or on urls not starting with "http", leave the web view visible.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(url)) {
                    refreshContainer.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Compared against the fragment's field, not the parameter of the same name;
                // clearing here makes back from the first page dismiss instead of navigating.
                if (!TextUtils.isEmpty(url) && url.equals(WebVerifyFragment.this.url)) {
                    webView.clearHistory();
                }
                hideLoadingIcon();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself.
                return false;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }

            @Override
            public void onVerify(String... args) {
                // A verify call with no arguments is ignored, and the page stays open.
                if (args.length > 0) {
                    finishVerify(args[0]);
                }
            }
        });

        loadUrl(url);

        return rootView;
    }
}
