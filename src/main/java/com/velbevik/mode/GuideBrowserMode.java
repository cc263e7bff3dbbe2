/*
 * Deprecated set of seven guide browser modes with no data attached.
 */
package com.velbevik.mode;

@Deprecated
public enum GuideBrowserMode {
	GUIDE_BROWSER,
	GUIDE_TRIP_BROWSER,
	GUIDE_BROWSER_ADD_TO_MY_TRIP,
	GUIDE_BROWSER_ACCO,
	GUIDE_BROWSER_FAVORITE,
	GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE,
	MORE_PICTURE

}
