/*
 * Shows a single url in a WebView under a title bar, and swaps to a retry panel when that url
 * itself fails to load. onCreateView wires three paths: the title bar's close and back buttons,
 * the WebView delegate that reacts to errors, finished pages and titles, and the retry button that
 * reloads the url. The start url is the shared reference point, since the delegate compares
 * against it to decide when to show the retry panel and when to clear history.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.webview.WebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

/**
 * 通用webview
 */

public class WebLinkFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * The url is kept in a field and in the arguments Bundle, so a fragment the system recreates
     * from its arguments reads it back in onCreateView.
     */
    public static WebLinkFragment newInstance(String url) {
        WebLinkFragment webLinkFragment = new WebLinkFragment();
        webLinkFragment.url = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        webLinkFragment.setArguments(args);
        return webLinkFragment;
    }

    private String url;

    private View contentView;

    private WebViewEx webView;
    private TitleBarView titleBarView;
    private View refreshLayout;

    @Override
    public boolean onBackPressed() {
        back();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (url == null && getArguments() != null) {
            url = getArguments().getString("url");
        }

        // The inflated view is kept across view recreations, and a reused one is first detached
        // from its old parent, because a view that has a parent cannot be added to another
        // container. endViewTransition lets removeView act even while a disappearing transition
        // still holds the view.
        if (contentView == null) {
            contentView = inflater.inflate(
                    ResourceIds.getResourceId("layout", "mumu_sdk_uc_web_link"), container, false);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.endViewTransition(contentView);
                parent.removeView(contentView);
            }
        }

        titleBarView = contentView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Until a page title arrives, the back button leaves the fragment. onReceivedTitle later
        // replaces this listener with one that walks the web history first.
        titleBarView.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, null);

        webView = contentView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_webview"));
        webView.setBackgroundColor(0);
        webView.setDelegate(new WebViewDelegate() {
                                @Override
                                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                    // Only a failure of the start url swaps in the retry panel;
                                    // errors on pages reached from it leave the WebView showing.
                                    if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(url)) {
                                        webView.clearHistory();
                                        webView.setVisibility(View.GONE);
                                        refreshLayout.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    // Clearing history once the start url has loaded makes
                                    // canGoBack false on that page, so back leaves the fragment
                                    // instead of stepping to an earlier page.
                                    if (!TextUtils.isEmpty(url) && url.equals(WebLinkFragment.this.url)) {
                                        webView.clearHistory();
                                    }
                                }


                                @Override
                                public void onReceivedTitle(WebView view, String title) {
                                    titleBarView.showBackTitle(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // History is used only while the WebView is visible.
                                            // With the retry panel up, or on the first page, back
                                            // leaves the fragment unless mAc is finishing.
                                            if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
                                                webView.goBack();
                                            } else if (!mAc.isFinishing()) {
                                                back();
                                            }
                                        }
                                    }, title);
                                }
                            }

        );

        // Looked up before loadUrl below, since onReceivedError reads refreshLayout once loading
        // starts.
        refreshLayout = contentView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_webview_refresh_layout"));
        refreshLayout.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_uc_webview_refresh")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Starts the reload with a fresh history, as the first load does.
                webView.clearHistory();
                webView.loadUrl(url);
            }
        });

        webView.loadUrl(url);
        return contentView;
    }


}
