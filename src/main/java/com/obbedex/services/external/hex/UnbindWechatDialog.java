/*
 * Confirmation dialog for unbinding WeChat. show creates it, attaches the callback and shows it
 * under the tag "ConfirmDialog". Style, layout, views and text are looked up by name through
 * ResourceIds. Cancel only dismisses, while confirm dismisses and then calls onConfirm.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;

public class UnbindWechatDialog extends DialogFragment {
	/**
	 * Held only in this field, not in the arguments Bundle, so a copy recreated by the system has
	 * a null callback and confirm just dismisses.
	 */
	private ConfirmCallback callback;

	public static void show(FragmentActivity activity, ConfirmCallback callback) {
		UnbindWechatDialog dialog = new UnbindWechatDialog();
		dialog.setCallback(callback);
		dialog.show(activity.getSupportFragmentManager(), "ConfirmDialog");
		dialog.setCancelable(true);
	}

	private void setCallback(ConfirmCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, ResourceIds.getResourceId("style", "MuMuSdkConfirmDialog"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return View.inflate(getContext(), ResourceIds.getResourceId("layout", "mumu_sdk_confirm_quit"), null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Each view is null-checked, so a layout missing one of these ids still shows without that
		// part.
		TextView subTitleView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_subtitle"));
		View cancelView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button_1"));
		View confirmView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button_2"));
		if (subTitleView != null) {
			subTitleView.setText(ResourceIds.getResourceId("string", "mumu_sdk_unbind_wechat_alert"));
		}
		if (cancelView != null) {
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		if (confirmView != null) {
			confirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismiss runs before onConfirm, so the dialog is already closing when the
					// caller reacts.
					dismiss();
					if (callback != null) {
						callback.onConfirm();
					}
				}
			});
		}
	}

	public interface ConfirmCallback {
		void onConfirm();
	}
}
