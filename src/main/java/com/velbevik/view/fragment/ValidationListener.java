package com.velbevik.view.fragment;

/**
 * Contract between a form and the screen that owns its validate and cancel buttons.
 */
public interface ValidationListener {
	/**
	 * Enable/disable the validate button
	 */
	void setValidateEnabled(boolean enabled);

	/**
	 * Called when user clicks the validate button
	 */
	void onValidate();

	/**
	 * Called when user clicks the cancel button
	 */
	void onCancel();
}
