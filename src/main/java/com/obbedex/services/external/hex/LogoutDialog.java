/*
 * Shows a cancellable confirmation dialog and reports a confirmed logout to a listener. show()
 * attaches the dialog to the activity's support fragment manager. onCreate applies the confirm
 * style, onCreateView inflates the quit-confirm layout, and onViewCreated sets the logout subtitle
 * and wires the two buttons. The listener lives only in a field set by show(), so a dialog that
 * the framework rebuilds through the no-argument constructor has none, and confirming then only
 * dismisses.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;

/**
 * Confirmation dialog for logging out of the current account. It reuses the quit-confirm layout
 * with the logout subtitle; confirming is a plain logout, never an unregister.
 */
public class LogoutDialog extends DialogFragment {
	/**
	 * Set only by show(); it is null when the fragment was created any other way, which the
	 * confirm handler checks for.
	 */
	private LogoutListener listener;

	/**
	 * Shows nothing when activity is not a FragmentActivity.
	 */
	public static void show(Activity activity, LogoutListener listener) {
		if (!(activity instanceof FragmentActivity)) {
			return;
		}
		LogoutDialog dialog = new LogoutDialog();
		dialog.listener = listener;
		dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), LogoutDialog.class.getSimpleName());
		// Applied after show() has queued the transaction; cancelling with the back key dismisses
		// the dialog without calling the listener.
		dialog.setCancelable(true);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, ResourceIds.getResourceId("style", "MuMuSdkConfirmDialog"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent because a DialogFragment's view is placed in the dialog's own
		// window, not in container.
		return View.inflate(getContext(), ResourceIds.getResourceId("layout", "mumu_sdk_confirm_quit"), null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView subTitleView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_subtitle"));
		View cancelView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button_1"));
		View confirmView = view.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_input_button_2"));
		// Each looked-up view is null-checked, so a layout that lacks one of these ids still
		// shows, only without that text or button.
		if (subTitleView != null) {
			subTitleView.setText(ResourceIds.getResourceId("string", "mumu_sdk_exit_login"));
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
					// Dismisses before notifying, and always passes false, so the listener treats
					// this as a plain logout and never as an unregister.
					dismiss();
					if (listener != null) {
						listener.onConfirm(false);
					}
				}
			});
		}
	}

	public interface LogoutListener {
		void onConfirm(boolean isUnregister);
	}
}
