/*
 * Five location source constants with no data attached.
 */
package com.velbevik.mode;

public enum LocationSource {
	FOR_ROUTAGE_POI_DETAIL,
	ADD_A_PLACE,
	FOR_ROUTAGE_TRIP,
	MODIFY_A_PLACE,
	LOCATION_ON_PICTURE
	
}
