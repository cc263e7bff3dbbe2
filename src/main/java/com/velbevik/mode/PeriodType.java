/*
 * Period types, each with a lowercase label, which toString returns, and an integer code.
 */
package com.velbevik.mode;

public enum PeriodType {
	ON_DATE("on_date",1),
	FOR_PERIOD("for_period",2),
	ALL_YEAR("all_year",3);
	
	public final int code;
	
	private final String label;

	private PeriodType(String value, int code) {
		this.label = value;
		this.code = code;
	}

	/**
	 * Case-insensitive label match, so "FOR_PERIOD" gives FOR_PERIOD; an unknown or null value
	 * gives null.
	 */
	public static PeriodType fromLabel(String value) {
		if(ON_DATE.label.equalsIgnoreCase(value)) return ON_DATE;
		if(FOR_PERIOD.label.equalsIgnoreCase(value)) return FOR_PERIOD;
		if(ALL_YEAR.label.equalsIgnoreCase(value)) return ALL_YEAR;
		return null;
	}
	
	@Override
	public final String toString(){
		return label;
	}
	
}
