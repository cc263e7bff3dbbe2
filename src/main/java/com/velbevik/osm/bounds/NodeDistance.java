/*
 * Mapsforge GeoPoint that also carries a distance and the ids of a start node and an end node, all
 * set once by the constructor.
 */
package com.velbevik.osm.bounds;

import org.mapsforge.core.model.GeoPoint;

public final class NodeDistance extends GeoPoint {
	public double distanceToNode;
	public int relatedStartNodeId;
	public int relatedEndNodeId;
	
	public NodeDistance(double latitude, double longitude, double distance, int start, int end) {
		super(latitude, longitude);
		this.distanceToNode = distance;
		this.relatedStartNodeId = start;
		this.relatedEndNodeId = end;
	}
	/**
	 * Prints the distance and both node ids but not the coordinates.
	 */
	public final String toString() {
		return "distanceToNode : " + this.distanceToNode + " relatedStartNodeId : " + this.relatedStartNodeId + " relatedEndNodeId: " + this.relatedEndNodeId;
	}
}
