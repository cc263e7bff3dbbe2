/*
 * Three ordering outcomes, each holding the compare sign -1, 0 or 1 in value.
 */
package com.velbevik.mode;

public enum ComparisonResult {

	NSOrderedAscending(-1),
    NSOrderedSame(0),
    NSOrderedDescending(1);
	
	public int value;
	
	private ComparisonResult(int value) { this.value = value; }
}
