/*
 * Web view client for WebViewDialog: it reports network errors to the tracker when the dialog's
 * reportErrors flag is set, and it keeps every link inside the dialog's own web view.
 */
package com.brimemex.userterm.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import com.brimemex.userterm.DfgaUserTermTracker;

class DialogWebViewClient extends WebViewDialog.ErrorWebViewClient {
	private final WebViewDialog dialog;

	DialogWebViewClient(WebViewDialog dialog) {
		// ErrorWebViewClient is an inner class of WebViewDialog, so it must be bound to this
		// dialog instance.
		dialog.super();
		this.dialog = dialog;
	}

	@Override
	protected void showNetError() {
		super.showNetError();
		if (dialog.reportErrors) {
			DfgaUserTermTracker.INSTANCE.reportSubpageError(dialog.getContext(), dialog.url);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		dialog.netErrorLayout.setVisibility(View.GONE);
		dialog.webView.setVisibility(View.VISIBLE);
	}

	/**
	 * 在Dialog模式下，所有的URL加载都在本Webview中进行
	 */
	@Override
	public boolean handleUrlLoading(WebView view, String url) {
		return false;
	}
}
