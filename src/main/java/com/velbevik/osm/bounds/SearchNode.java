/*
 * Mutable search record holding a node id, two scores, a depth, a sequence number and a link to
 * the node it came from, so a path can be walked back through cameFrom links.
 */
package com.velbevik.osm.bounds;

public final class SearchNode {
	public SearchNode cameFrom;
	public Integer nodeId;
	public double gScore;
	public double fScore;
	public int sequence;
	public int depth;
	
	public SearchNode(int nodeId, double gScore, double fScore, int depth, int sequence, SearchNode cameFrom) {
		this.nodeId = nodeId;
		this.gScore = gScore;
		this.fScore = fScore;
		this.depth = depth;
		this.sequence = sequence;
		this.cameFrom = cameFrom;
	}
	
	public final String toString() {
		return "nodeId : " + nodeId + " gScore: " + gScore + " fScore: " + fScore ;
	}
}
