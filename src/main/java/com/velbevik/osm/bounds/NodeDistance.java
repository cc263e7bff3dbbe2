package com.velbevik.osm.bounds;

import org.mapsforge.a.a.a_2;

/**
 * A point on the map plus its distance to a node and the ids of the start and end nodes it relates
 * to.
 */
public final class NodeDistance extends a_2 {
	public double distanceToNode;
	public int relatedStartNodeId;
	public int relatedEndNodeId;
	
	public NodeDistance(double latitude, double longitude, double distance, int start, int end) {
		super(latitude, longitude);
		this.distanceToNode = distance;
		this.relatedStartNodeId = start;
		this.relatedEndNodeId = end;
	}
	public final String toString() {
		return "distanceToNode : " + this.distanceToNode + " relatedStartNodeId : " + this.relatedStartNodeId + " relatedEndNodeId: " + this.relatedEndNodeId;
	}
}
