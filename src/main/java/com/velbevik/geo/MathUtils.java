/*
 * Converts an angle from degrees to radians by multiplying by pi over 180.
 */
package com.velbevik.geo;

public final class MathUtils {

	public static double toRadians(double angdeg){
		return angdeg*Math.PI/180d;
	}		
}
