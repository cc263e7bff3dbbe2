/*
 * Routing modes with non-contiguous integer values, looked up by value through fromValue.
 */
package com.velbevik.mode;

public enum RoutageMode {
	EXPLORATION(0),
	ROUTAGE(1),
	STREETS(4), 
	LOCATE_POI(6),
	LOCATE_POI_PICTURE(7),
	TRIP_JOURNAL(9),
	LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_PLACE(11),
	LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME(12);
	
	

	public int value;
	
	private RoutageMode(int value) { this.value = value; }

	
	/**
	 * Linear scan: 11 gives LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_PLACE, and an unused value such as
	 * 5 falls back to EXPLORATION.
	 */
	public static RoutageMode fromValue(int value) {
		for (RoutageMode mode : RoutageMode.values()){
			if (mode.value == value) return mode;
		}
		return EXPLORATION;
	}
}
