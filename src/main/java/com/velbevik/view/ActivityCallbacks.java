package com.velbevik.view;

/**
 * What a screen tells its fragments: texts about the shown item and the preference keys under
 * which the screen keeps its state. A screen answers only what it has; the rest is null.
 */
public abstract interface ActivityCallbacks {
	public default String getLabel() { return null; }

	@Deprecated
	public default String getSubtitle() { return null; }

	@Deprecated
	public default String getAddress() { return null; }

	@Deprecated
	public default String getPhone() { return null; }

	public default String getBackTitle() { return null; }

	public default String getOptionalTitle() { return null; }

	public default String getOptionalSubtitle() { return null; }

	public default String getNoResultsText() { return null; }

	public default String getAdDescription() { return null; }

	public default String getAdLink() { return null; }

	// Preference keys of the screen's state.
	public default String getSubjectKey() { return null; }

	public default String getCurrentSubjectKey() { return null; }

	public default String currentSubjectKey() { return null; }

	public default String getPositionKey() { return null; }

	public default String getCurrentPositionKey() { return null; }

	public default String positionPoiKey() { return null; }

	public default String getMunicipalityKey() { return null; }

	public default String municipalityKey() { return null; }

	public default String getCategoryKey() { return null; }

	public default String currentCategoryKey() { return null; }

	public default String getAccommodationKey() { return null; }

	public default String getIdsKey() { return null; }

	public default String getTextKey() { return null; }

	public default String getDataKey() { return null; }
}
