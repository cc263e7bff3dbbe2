/*
 * Eleven maneuver constants with no data attached.
 */
package com.velbevik.mode;

public enum Maneuver {
	RIGHT,
	LEFT,
	SLIGHT_RIGHT,
	SLIGHT_LEFT,
	CONTINUE,
	HEAD,
	ENTER,
	EXIT,
	TAKEMETRO,
	STOP,
	TRANSIT
}
