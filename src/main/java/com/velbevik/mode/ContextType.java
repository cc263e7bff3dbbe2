/*
 * Two context constants, POI_DETAIL and TRIP, with no data attached.
 */
package com.velbevik.mode;

public enum ContextType {
	POI_DETAIL,
	TRIP
}
