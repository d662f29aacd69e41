/*
 * Full-screen web page fragment for the URL passed in its arguments, with a loading indicator and
 * a refresh panel shown when the main page fails. onCreateView keeps one root view across view
 * recreations and detaches it from its old parent. Each call rebinds the views and delegate and
 * reloads the page. Back moves through WebView history and dismisses once there is none or the
 * refresh panel is showing.
 */
package com.obbedex.services.external.hex;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.WebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;

public class WebFragment extends BaseFragment implements FragmentBackHandler {
	private View rootView;
	private LoadingView loadingView;
	private WebViewEx webView;
	private View refreshContainer;

	/**
	 * Read from the "url" argument on each onCreateView; an empty string if it is absent.
	 */
	private String url;

	/**
	 * Shared by the first load and the refresh button: it restarts the spinner, hides the refresh
	 * panel and shows the web view again.
	 */
	private void loadUrl(String url)
	{
		webView.clearHistory();
		webView.loadUrl(url);
		loadingView.startLoading();
		refreshContainer.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * The URL goes into the arguments so it survives fragment recreation.
	 */
	public static Fragment newInstance(@NonNull String url) {
		Fragment frag = new WebFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		frag.setArguments(bundle);
		return frag;
	}

    @Override
    public boolean onBackPressed() {
        // Always returns true, so the back press never reaches the host.
        if (refreshContainer.getVisibility() == View.VISIBLE || !webView.canGoBack()) {
            dismiss();
        }
        else {
            webView.goBack();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // reuse the previous view instead
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.getResourceId("layout", "mumu_sdk_activity_full_web"), container, false);
        } else {
            // Ends any pending transition on the old parent before removing the view, so the view
            // can be attached to the new container.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
		url = getArguments().getString("url", "");
		Logger.log("WebView-h5:"+url);
		rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_full_refresh_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
	            loadUrl(url);
            }
        });
		loadingView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_activity_full_web_loading"));
		webView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_activity_full_web"));
		refreshContainer = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_full_refresh_container"));
		webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setDelegate(new WebViewDelegate() {
            @Override
            public void onPageStarted(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	// History is cleared when the main page finishes, so back from it dismisses
            	// instead of returning to earlier entries.
            	if(!TextUtils.isEmpty(url) && url.equals(WebFragment.this.url))
		        {
			        webView.clearHistory();
		        }
				loadingView.stopLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errCode, String errDesc, String failUrl) {
            	// Here url is the fragment's field. For example, a failing subresource or a
            	// non-http address leaves the page visible; only a failure of the main URL shows
            	// the refresh panel.
            	if(TextUtils.isEmpty(failUrl) || !failUrl.startsWith("http") || !failUrl.equals(url)) return;
				refreshContainer.setVisibility(View.VISIBLE);
				refreshContainer.bringToFront();
				webView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
	            // False lets the WebView load every link itself.
	            return false;
            }


	        @Override
	        public void closeWindow(String... args) {
		        Logger.log("close windows");
				dismiss();
	        }
        });
        loadUrl(url);
	    return rootView;
    }
}
