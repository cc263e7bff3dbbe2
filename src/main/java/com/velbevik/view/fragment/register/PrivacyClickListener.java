/*
 * Opens the terms and privacy policy page in a web view dialog when the policy text in the
 * registration dialog is tapped.
 */
package com.velbevik.view.fragment.register;

import android.view.View;

import com.velbevik.view.web.WebViewDialogFragment;

final class PrivacyClickListener implements View.OnClickListener {

	private final RegisterGuideDialog dialog;

	public PrivacyClickListener(RegisterGuideDialog fragment) {
		dialog = fragment;
	}

	@Override
	public final void onClick(View view) {
		WebViewDialogFragment.show(dialog.getActivity().getSupportFragmentManager(), -1,
				"https://shop.example/pages/app-terms-condition-and-privacy-policy",
				true, false, false);
	}
}
