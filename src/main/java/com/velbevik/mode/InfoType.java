/*
 * Four info categories, each bound to its own fixed integer code.
 */
package com.velbevik.mode;

public enum InfoType {
	PRICING_INFOS(908240),
	CONTACT_INFOS(908241),
	TRANSPORT_INFOS(908242),
	OPENING_HOURS(908243);

	public final int code;
	
	private InfoType(int value){
		this.code = value;
	}	
}
