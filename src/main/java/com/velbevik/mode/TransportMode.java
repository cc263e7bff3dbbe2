/*
 * Two transport constants, WALK and METRO, with no data attached.
 */
package com.velbevik.mode;

public enum TransportMode {
	WALK,
	METRO
}
