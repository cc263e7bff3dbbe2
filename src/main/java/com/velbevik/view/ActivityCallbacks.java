package com.velbevik.view;

/**
 * Implementers must still provide the deprecated getters; only getLabel is not deprecated.
 */
public abstract interface ActivityCallbacks {
	public abstract String getLabel();

	@Deprecated
	public abstract String getSubtitle();

	@Deprecated
	public abstract String getAddress();

	@Deprecated
	public abstract String getPhone();
}
