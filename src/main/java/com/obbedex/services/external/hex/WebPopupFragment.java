/*
 * Shows a popup built from an HTML string in a WebView and closes it through dismiss. newInstance
 * stores the HTML and popup id in the arguments, and onCreateView loads the HTML against the API
 * base url. PopupWebViewClient turns delegate callbacks into analytics events, outside link
 * launches and closing. The noMoreDisplay flag and popupId are shared between the client and
 * dismiss: once the flag is set, dismiss queues a report on the host activity before finishing it.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.MultiLaunchHelper;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.WebViewDelegate;
import com.obbedex.services.view.webview.WebViewEx;
import com.obbedex.services.view.webview.WebViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理网页弹窗
 */
public class WebPopupFragment extends BaseFragment implements FragmentBackHandler {

    private View rootView;
    private WebViewEx webView;
    private LoadingView loadingView;

    private boolean noMoreDisplay;
    private String popupId;

    public static Fragment newInstance(@NonNull String domainHtml,String popupId) {
        Fragment popupFragment = new WebPopupFragment();
        Bundle args = new Bundle();
        args.putString("data", domainHtml);
        args.putString("id", popupId);
        popupFragment.setArguments(args);
        return popupFragment;
    }

    @Override
    public void dismiss() {
        // With no BaseActivity attached nothing happens, including the report.
        BaseActivity activity = getBaseActivityApi();
        if (activity != null) {
            if (noMoreDisplay && !TextUtils.isEmpty(popupId)) {
                // The report is queued with addPendingTask before finishWithoutResult. A true
                // noMoreDisplay with an empty popupId sends nothing.
                activity.addPendingTask(new Runnable() {

                    @Override
                    public void run() {
                        ApiClient.getInstance().reportNoMoreDisplay(popupId, new CallbackWrapper(getActivity()));
                    }
                });
            }
            activity.finishWithoutResult(mAc);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back always closes the popup after logging popup_close, and returning true keeps the
        // press from going further.
        Analytics.logEvent("popup_close", popupId);
        dismiss();
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    ResourceIds.getResourceId("layout", "mumu_sdk_activity_web"), container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        //获取传入的html内容（H5）
        String html = getArguments().getString("data", "");
        // popupId is reset from the arguments on every view creation, which overwrites an id set
        // earlier by noMoreDisplay.
        popupId = getArguments().getString("id");
        WebViewHelper.prepare(getActivity());
        //初始化界面
        loadingView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_activity_web_loading"));
        webView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_activity_web"));
        webView.setBackgroundColor(0);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        //设置Callback
        webView.setDelegate(new PopupWebViewClient());

        // Relative links in the HTML resolve against the API base url, and the loading view runs
        // until onPageFinished.
        webView.loadDataWithBaseURL(ApiClient.getInstance().getBaseUrl(), html, "text/html", "UTF-8", null);
        loadingView.startLoading();
        return rootView;
    }

    private class PopupWebViewClient extends WebViewDelegate {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only failures of urls starting with http close the popup; failures of other schemes
            // leave it open.
            if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http")) {
                Logger.info("receive error,close popup:" + failingUrl);
                dismiss();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Makes the page visible and stops the spinner once loading ends; clearing history
            // leaves no earlier entry to go back to.
            webView.clearHistory();
            webView.setVisibility(View.VISIBLE);
            loadingView.stopLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is handed to MultiLaunchHelper and true is returned, so the WebView
            // does not load the url itself.
            MultiLaunchHelper.launchUrl(WebPopupFragment.this.getActivity(), url);
            return true;
        }

        @Override
        public void closeWindow(String... args) {
            Analytics.logEvent("popup_close", popupId);
            Logger.log("close windows");
            dismiss();
        }

        @Override
        public void jumpLink(String... args) {
            // jumpLink, onCopy and userCenter each log popup_click with args[0] in a different
            // slot of logClick: fourth here, fifth for onCopy and third for userCenter. An empty
            // or missing argument logs nothing.
            if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
                Analytics.logClick("popup_click", popupId, null, args[0], null);
            }
        }

        @Override
        public void noMoreDisplay(String... args) {
            if (args.length == 0 || TextUtils.isEmpty(args[0])) {
                return;
            }
            Logger.log("no more display:" + args[0]);
            try {
                // args[0] is JSON such as {"no_more_display":true,"popup_id":"p1"}, which sets the
                // flag and sets popupId to p1. A missing popup_id gives an empty id, which dismiss
                // then skips. Malformed JSON is logged and leaves both fields unchanged.
                JSONObject object = new JSONObject(args[0]);
                noMoreDisplay = object.optBoolean("no_more_display", false);
                popupId = object.optString("popup_id");
                Analytics.logEvent("popup_no_more_display", popupId);
            } catch (JSONException e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onCopy(String... args) {
            if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
                Analytics.logClick("popup_click", popupId, null, null, args[0]);
            }
        }

        @Override
        public void userCenter(String... args) {
            if (args.length > 0 && !TextUtils.isEmpty(args[0])) {
                Analytics.logClick("popup_click", popupId, args[0], null, null);
            }
        }
    }
}
