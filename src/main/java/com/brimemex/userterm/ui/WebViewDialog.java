/*
 * Shows a web page full screen in a dialog, with back and close controls and a retry screen for
 * network failures. setLoadArguments stores the URL and the reporting flag. The first show runs
 * onCreate, which inflates the host's custom layout if one exists and the default layout
 * otherwise, finds widgets by resource name, attaches DialogWebViewClient and
 * ProgressChromeClient, and loads the URL. ErrorWebViewClient and reloadPage both swap between the
 * web view and the error layout, so only one of them is visible at a time.
 */
package com.brimemex.userterm.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimemex.fatigue.util.DeviceInfo2;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.util.ViewUtil;
import com.wellevia.framework.base.NetworkUtils;

public class WebViewDialog extends Dialog {
	private static final String LOG_TAG = "WebViewDialog";
	private Context context;
	/**
	 * webView, netErrorLayout, url and reportErrors are package-private because
	 * DialogWebViewClient reads them directly.
	 */
	WebView webView;
	private ProgressBar progressBar;
	private WebViewControlLayout controlLayout;
	View netErrorLayout;
	private TextView titleView;
	private TextView goBackView;
	private ImageView closeButton;
	private Button tryAgainButton;
	private TextView netErrorTip;
	String url;
	private int channelId;
	/**
	 * Errors are reported unless setLoadArguments passes false.
	 */
	boolean reportErrors = true;

	public WebViewDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this before any content is set, and setContentView runs later, inside
		// initViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initViews();
		setClickListeners();
		Window window = this.getWindow();
		if (window != null) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// layoutInDisplayCutoutMode exists only from API 28, so older versions skip it and
			// keep the default cutout handling.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			}
			window.setAttributes(layoutParams);

			View decorView = window.getDecorView();
			int flags = decorView.getSystemUiVisibility();
			// With immersive sticky, a swipe shows the navigation bar only for a short time before
			// it hides again.
			flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(flags);
		}
	}

	@Override
	public void show() {
		super.show();
		// Touches outside the window do not close the dialog; only the close control, or back with
		// no history, can do that.
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
		Window window = this.getWindow();
		if (window != null) {
			// Color 0 is fully transparent, which removes the default dialog background behind the
			// layout.
			window.setBackgroundDrawable(new ColorDrawable(0));
			// Copying the current attributes first means only the width and height change when
			// they are written back.
			dialogParams.copyFrom(window.getAttributes());
			dialogParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			dialogParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(dialogParams);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setWindowAnimations(ViewUtil.getResourceId(getContext(), "LibTipDialog_NoAnimationDialog", "style"));
		}
	}

	/**
	 * Despite the name, this dismisses only when DeviceInfo2 reports the activity as valid;
	 * otherwise it logs and leaves the dialog open. Any exception from dismiss is caught and
	 * printed.
	 */
	private void dismissIfContextInvalid() {
		boolean isActivityValid = DeviceInfo2.isActivityValid(LOG_TAG, context);
		if (!isActivityValid) {
			Logger.e(LOG_TAG, "initListener mReturnText context not invalid!!!");
			return;
		}
		try {
			this.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setClickListeners() {
		// 处理返回按钮
		goBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 能后退就返回上个网页，不能后退则关闭页面
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					dismissIfContextInvalid();
				}
			}
		});
		tryAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadPage();
			}
		});
		// 处理关闭按钮
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissIfContextInvalid();
			}
		});
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// 有些游戏提供了自定义的webview布局(game_one_sdk_fragment_webview)
		int customResourceLayoutId = 0;
		try {
			customResourceLayoutId = ViewUtil.getResourceId(getContext(), "game_one_sdk_fragment_webview", "layout");
			Logger.d(LOG_TAG, "WebViewDialog customResourceLayoutId=" + customResourceLayoutId);
		} catch(Exception e) {
			Logger.d(LOG_TAG, "WebViewDialog customEResourceLayoutId=" + customResourceLayoutId);
		}
		// A result of 0 or less, including the 0 kept when the lookup throws, means the host has
		// no custom layout.
		if (customResourceLayoutId <= 0) {
			// 如果没有自定义则使用默认布局(lib_tip_fragment_webview)
			customResourceLayoutId = ViewUtil.getResourceId(getContext(), "lib_tip_fragment_webview", "layout");
			Logger.d(LOG_TAG, "WebViewDialog defaultResourceLayoutId=" + customResourceLayoutId);
		}
		// The layout is inflated with no parent; setContentView attaches it below, once the
		// widgets are configured.
		View view = inflater.inflate(customResourceLayoutId, null);
// 		自定义的布局，也同样需要按(lib_tip_fragment_webview)定义控件ID及其他
		webView = view.findViewById(ViewUtil.getResourceId(getContext(), "lib_tip_webview", "id"));
		controlLayout = view.findViewById(ViewUtil.getResourceId(getContext(), "lib_tip_webview_control", "id"));
		progressBar = view.findViewById(ViewUtil.getResourceId(getContext(), "lib_tip_webview_progressbar", "id"));
		netErrorLayout = view.findViewById(ViewUtil.getResourceId(getContext(), "Lib_tip_net_error_layout", "id"));
		titleView = view.findViewById(ViewUtil.getResourceId(getContext(), "lib_tip_webview_title", "id"));
		goBackView = view.findViewById(ViewUtil.getResourceId(getContext(), "lib_tip_webview_goback", "id"));
		closeButton = view.findViewById(ViewUtil.getResourceId(getContext(), "lib_tip_webview_close", "id"));
		netErrorTip = view.findViewById(ViewUtil.getResourceId(getContext(), "Lib_tip_net_error_tip", "id"));
		tryAgainButton = view.findViewById(ViewUtil.getResourceId(getContext(), "Lib_tip_net_error_try_again", "id"));
		// 获取网络错误提示语
		netErrorTip.setText(ViewUtil.getStringByName(getContext(), "Lib_tip_net_error_tip"));
		tryAgainButton.setText(ViewUtil.getStringByName(getContext(), "Lib_tip_net_error_try_again"));
		// If no font is returned, the three text views keep their layout typeface.
		Typeface customFont = ViewUtil.loadCustomFont(getContext().getApplicationContext());
		if (customFont != null) {
			titleView.setTypeface(customFont);
			netErrorTip.setTypeface(customFont);
			tryAgainButton.setTypeface(customFont);
		}
		titleView.setText("法律条款");
		if (controlLayout != null) {
			// 自定义的布局有可能控件上有默认文字/背景/其他内容，需要主动隐藏
			controlLayout.setVisibility(View.GONE);
		}
		// Clients are attached before loadUrl so the first load already reaches the error and
		// progress callbacks.
		configureWebView();
		setContentView(view);
		// url comes from setLoadArguments, which therefore has to run before the first show, since
		// onCreate runs then.
		webView.loadUrl(this.url);
	}

	private void configureWebView() {
		// Script and DOM storage are turned on for pages that need JavaScript and localStorage.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setTextZoom(100); // 不允许字体随系统改变
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new DialogWebViewClient(this));
		webView.setWebChromeClient(new ProgressChromeClient());
	}

	/**
	 * Reloads the page, then checks the network at once: with no connection the error layout
	 * replaces the web view without waiting for an error callback.
	 */
	private void reloadPage() {
		netErrorLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		// 重新加载页面
		webView.reload();
		// 判断是否有网
		boolean isConnected = NetworkUtils.getInstance(getContext()).checkNetworkState();
		if (!isConnected) {
			netErrorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			netErrorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only stores the values; url is read by the load in onCreate, and reportErrors by
	 * DialogWebViewClient when an error is shown.
	 */
	public void setLoadArguments(String url, boolean reportErrors, int channelId) {
		this.url = url;
		this.reportErrors = reportErrors;
		this.channelId = channelId;
	}

	/**
	 * 针对不同channel设置不同标题
	 */
	private String getTitleByChannel(String title) {
		if (channelId == 154) {
			title = "法律条款";
		}
		Logger.d("FatiguePlatform", "getTitleByChannel title=" + title);
		return title;
	}

	private void onSetupDone() {
	}

	/**
	 * An inner class, so it changes the dialog's views directly. hasError is set by each error
	 * callback and never cleared here, so after any error onPageFinished leaves the error layout
	 * as it is, while onPageStarted still shows the web view.
	 */
	protected abstract class ErrorWebViewClient extends BaseWebViewClient {
		private boolean hasError = false;

		ErrorWebViewClient() {
		}

		protected void showNetError() {
			netErrorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.d(LOG_TAG, "onPageFinished: " + url);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			if (!hasError) {
				netErrorLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The super call runs BaseWebViewClient's first-load network check.
			super.onPageStarted(view, url, favicon);
			Logger.d(LOG_TAG, "onPageStarted: " + url);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			netErrorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// 6.0及以上系统由新的onReceivedError回调处理
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return;
			}
			showNetError();
			hasError = true;
		}

		@Override
		public void onReceivedHttpError(WebView view,
				WebResourceRequest request,
				WebResourceResponse errorResponse) {
			// Shows the error for any main-frame HTTP error, and for a subresource only if its
			// path does not end in /favicon.ico. For example, a failed subresource /favicon.ico
			// keeps the page visible, but it still sets hasError.
			if (request.isForMainFrame() || !request.getUrl().getPath().endsWith("/favicon.ico")) {
				showNetError();
			}
			hasError = true;
		}

		@Override
		public void onReceivedError(WebView view,
				WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Errors on subresources count as well, so one failed image or script replaces the
			// whole page with the error layout.
			showNetError();
			hasError = true;
		}
	}

	protected final class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// WebView reports progress from 0 to 100.
			progressBar.setProgress(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page title is only logged; the title view keeps the text set in initViews.
			Logger.d("GameWebviewFragment", "TITLE="+title);
		}
	}
}
