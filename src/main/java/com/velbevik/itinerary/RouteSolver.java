/*
 * Finds a walking route between two points on the street graph and turns it into route points and
 * RouteInstruction steps. buildSteps snaps each end to its nearest graph node with a linear scan
 * and runs findPath. It then walks the node list and groups consecutive edges with the same street
 * key into one step. The three data files are opened lazily by the read helpers and stay open in
 * fields until closeFiles or releaseRoute. Callers set both endpoints before buildSteps;
 * prepareEndpoints does this after resetting travelTime and the cancel flag.
 */
package com.velbevik.itinerary;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.guidance.RouteInstruction;
import com.velbevik.mode.Maneuver;
import com.velbevik.mode.TransportMode;
import com.velbevik.model.TilePoint;
import com.velbevik.osm.bounds.SearchNode;
import com.velbevik.tools.GeoUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.PriorityQueue;

import org.mapsforge.core.model.GeoPoint;

/**
 * A* search for walking routes over the street graph of the guide's street files under the data
 * folder: coord_streets_node_dat.PNG (16-byte nodes: latitude and longitude doubles, as StreetNames
 * reads them), adj_streets_node_dat.PNG (edge lists laid out like the metro's: slot nodeId+1 holds
 * the start of a -1-terminated list of neighbour ids) and streets_name_dat.PNG (street key of each
 * edge, at the edge's index). travelTime is the walked distance in metres.
 */
public class RouteSolver
{
	protected final String dataDir;
	protected GeoPoint startPoint;
	protected GeoPoint endPoint;
	protected Object startStops;
	protected Object endStops;
	/**
	 * Volatile because releaseRoute can set it while a search is running; findPath reads it before
	 * taking each node from the queue.
	 */
	protected volatile boolean cancelled;
	protected final ArrayList<Integer> candidateIndices = new ArrayList<Integer>();
	/**
	 * Metres of the last route, including the straight legs from the start point to the first node
	 * and from the last node to the end point; it stays 0 after a failed search.
	 */
	public double travelTime;

	/**
	 * Opened on first use by the read helpers and kept open across searches until closeFiles.
	 */
	private RandomAccessFile nodeFile;
	private RandomAccessFile adjacencyFile;
	private RandomAccessFile wayNameFile;

	public RouteSolver(String dataFolder)
	{
		this.dataDir = dataFolder;
	}

	// Starts a new search.
	public void loadTileDefinitions()
	{
		travelTime = 0.0D;
		// Clearing the flag matters after releaseRoute, which leaves it set; otherwise the next
		// findPath would return null at once.
		cancelled = false;
	}

	public void setEndpoints(GeoPoint start, GeoPoint end)
	{
		this.startPoint = start;
		this.endPoint = end;
	}

	public final void prepareEndpoints(GeoPoint start, GeoPoint end)
	{
		loadTileDefinitions();
		setEndpoints(start, end);
	}

	// Ends the walk at the given point.
	public final void readNode(GeoPoint end)
	{
		this.endPoint = end;
	}

	// Sets both ends of the next walk.
	public final void travelTimeTo(GeoPoint start, GeoPoint end)
	{
		this.startPoint = start;
		this.endPoint = end;
	}

	// Whether stops were found near both ends.
	public final boolean hasRoute()
	{
		return startStops != null && endStops != null;
	}

	public void releaseRoute()
	{
		// The cancel flag is set before the files close, so a running search stops at its next
		// check.
		cancelled = true;
		closeFiles();
		startPoint = null;
		endPoint = null;
		startStops = null;
		endStops = null;
	}

	public void closeFiles()
	{
		// A failing close is ignored so the remaining files still get closed, and all three fields
		// are cleared so the next read reopens its file.
		RandomAccessFile[] files = { nodeFile, adjacencyFile, wayNameFile };
		for (RandomAccessFile f : files)
		{
			try
			{
				if (f != null)
					f.close();
			}
			catch (IOException e)
			{
			}
		}
		nodeFile = null;
		adjacencyFile = null;
		wayNameFile = null;
	}

	protected final double distanceMeters(double lat1, double lon1, double lat2, double lon2)
	{
		return GeoUtils.distanceMeters(lat1, lon1, lat2, lon2);
	}

	/**
	 * Walks from the start point to the end point: adds the route points and the HEAD and turn
	 * steps, and sets travelTime. Returns -1 when a route was found and 0 when none was.
	 */
	public final int buildSteps(ArrayList<GeoPoint> route, ArrayList<RouteInstruction> steps) throws IOException
	{
		travelTime = 0.0D;
		// Every early return gives 0 with travelTime still 0 and adds nothing to route or steps.
		if (startPoint == null || endPoint == null)
			return 0;
		int startNode = nearestNode(startPoint);
		int endNode = nearestNode(endPoint);
		if (startNode < 0 || endNode < 0)
			return 0;
		LinkedList<Integer> path = findPath(startNode, endNode);
		if (path == null)
			return 0;

		ArrayList<TilePoint> points = new ArrayList<TilePoint>();
		for (Integer nodeId : path)
			points.add(readNodeAt(nodeId.intValue()));
		travelTime = GeoUtils.distanceBetween(startPoint, points.get(0))
				+ GeoUtils.distanceBetween(points.get(points.size() - 1), endPoint);
		route.add(startPoint);

		RouteInstruction step = null;
		// While step is still null the first edge always opens a step, whatever its street key is.
		int currentWay = -2;
		double previousBearing = 0;
		for (int i = 0; i < points.size(); i++)
		{
			TilePoint point = points.get(i);
			route.add(point);
			// The last node is added to the route but has no outgoing edge, so it gets no step.
			if (i == points.size() - 1)
				break;
			TilePoint next = points.get(i + 1);
			double length = GeoUtils.distanceBetween(point, next);
			travelTime += length;
			// The street key is stored at the same index as the edge's slot in the adjacency file.
			int way = readWayName(edgeIndex(path.get(i).intValue(), path.get(i + 1).intValue()));
			double bearing = bearing(point, next);
			// Example: nodes A, B, C with edge AB on key 5 and BC on key 7 give a HEAD step at A
			// with AB's length and a turn step at B with BC's length. If both edges had key 5, a
			// single HEAD step would cover AB plus BC.
			if (step == null || way != currentWay)
			{
				step = new RouteInstruction();
				step.mode = TransportMode.WALK;
				step.location = point;
				if (i == 0)
				{
					step.turn = Maneuver.HEAD;
					step.messageResId = compassResource(bearing);
					// the street it heads along
					step.fromStopId = way;
				}
				else
				{
					// The change is this edge's bearing minus the previous edge's, so the turn
					// compares the direction into this node with the direction out of it.
					step.turn = turnFor(bearing - previousBearing);
					// For turn steps, messageResId holds the street key rather than a string
					// resource.
					step.messageResId = way;
				}
				steps.add(step);
				currentWay = way;
			}
			// The length is added after the check for a new step, so it goes to the step just
			// opened or to the one still running.
			step.distance += length;
			previousBearing = bearing;
		}
		route.add(endPoint);
		return -1;
	}

	private LinkedList<Integer> findPath(int startNode, int endNode) throws IOException
	{
		// The queue can hold several entries for one node: openTable keeps the best cost seen for
		// each node, and closed holds the nodes already expanded.
		PriorityQueue<SearchNode> open = new PriorityQueue<SearchNode>(100, ArrivalTimeComparator.INSTANCE);
		HashMap<Integer, SearchNode> openTable = new HashMap<Integer, SearchNode>();
		HashMap<Integer, SearchNode> closed = new HashMap<Integer, SearchNode>();
		TilePoint goal = readNodeAt(endNode);
		// The start node has cost 0, an estimate equal to its straight distance to the goal, and
		// no parent.
		SearchNode first = new SearchNode(startNode, 0, GeoUtils.distanceBetween(readNodeAt(startNode), goal), -1, -1, null);
		open.add(first);
		openTable.put(startNode, first);
		while (!open.isEmpty())
		{
			// A cancel returns null, which buildSteps reports as no route.
			if (cancelled)
				return null;
			SearchNode current = open.poll();
			// A stale entry for a node that was already reached by a cheaper path is dropped here.
			if (closed.containsKey(current.nodeId))
				continue;
			if (current.nodeId.intValue() == endNode)
			{
				LinkedList<Integer> path = new LinkedList<Integer>();
				// Parents are followed from the goal back to the start and prepended, so the list
				// runs from start to goal.
				for (SearchNode n = current; n != null; n = n.cameFrom)
					path.addFirst(n.nodeId);
				return path;
			}
			closed.put(current.nodeId, current);
			TilePoint from = readNodeAt(current.nodeId.intValue());
			// Slot nodeId+1 gives the index where this node's list starts, and the list is read
			// until its -1 terminator.
			for (int idx = readAdjacency(1 + current.nodeId.intValue()); ; idx++)
			{
				int neighbour = readAdjacency(idx);
				if (neighbour == -1)
					break;
				if (closed.containsKey(neighbour))
					continue;
				TilePoint to = readNodeAt(neighbour);
				// The cost is the distance walked along the path so far plus this edge's straight
				// length.
				double g = current.gScore + GeoUtils.distanceBetween(from, to);
				SearchNode known = openTable.get(neighbour);
				if (known == null || g < known.gScore)
				{
					// A cheaper path is queued again; the stale entry is skipped once closed.
					SearchNode node = new SearchNode(neighbour, g, g + GeoUtils.distanceBetween(to, goal), -1, -1, current);
					openTable.put(neighbour, node);
					open.add(node);
				}
			}
		}
		// An empty queue means the goal can't be reached from the start.
		return null;
	}

	// The node nearest to the point; -1 when the graph has no node.
	private int nearestNode(GeoPoint point) throws IOException
	{
		if (nodeFile == null)
			nodeFile = new RandomAccessFile(dataDir + "/" + "coord_streets_node_dat.PNG", "r");
		// Each node takes 16 bytes, so a 1600-byte file holds nodes 0 to 99. An empty file leaves
		// best at -1.
		long count = nodeFile.length() / 16;
		int best = -1;
		double bestDistance = Double.MAX_VALUE;
		for (int n = 0; n < count; n++)
		{
			double d = GeoUtils.distanceBetween(readNodeAt(n), point);
			// Strict less-than keeps the lowest id among nodes at the same distance.
			if (d < bestDistance)
			{
				bestDistance = d;
				best = n;
			}
		}
		return best;
	}

	private int edgeIndex(int from, int to) throws IOException
	{
		// Walks from's neighbour list until it meets to or the -1 terminator. Example: a list
		// starting at index 40 holding 12, 9, -1 gives 41 for to = 9, and a neighbour missing from
		// the list yields the terminator's index 42.
		int idx = readAdjacency(1 + from);
		for (int n = readAdjacency(idx); n != -1 && n != to; n = readAdjacency(idx))
			idx++;
		return idx;
	}

	private TilePoint readNodeAt(int nodeId) throws IOException
	{
		if (nodeFile == null)
			nodeFile = new RandomAccessFile(dataDir + "/" + "coord_streets_node_dat.PNG", "r");
		// The long multiplier keeps large node ids from overflowing int; latitude is read before
		// longitude.
		nodeFile.seek(16L * nodeId);
		return new TilePoint(nodeFile.readDouble(), nodeFile.readDouble(), 0, 0);
	}

	private int readAdjacency(int edgeIndex) throws IOException
	{
		if (adjacencyFile == null)
			adjacencyFile = new RandomAccessFile(dataDir + "/" + "adj_streets_node_dat.PNG", "r");
		// Entries are 4-byte big-endian ints, as RandomAccessFile.readInt reads them, so the byte
		// offset is four times the index.
		adjacencyFile.seek(4L * edgeIndex);
		return adjacencyFile.readInt();
	}

	private int readWayName(int edgeIndex) throws IOException
	{
		if (wayNameFile == null)
			wayNameFile = new RandomAccessFile(dataDir + "/" + "streets_name_dat.PNG", "r");
		wayNameFile.seek(4L * edgeIndex);
		return wayNameFile.readInt();
	}

	// Initial bearing from a to b in degrees, 0 is north, clockwise.
	static double bearing(GeoPoint a, GeoPoint b)
	{
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		// atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps this into 0 up
		// to 360. For example, due east from the equator gives 90.
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	// The turn for a change of bearing: within 20 degrees straight on, up to 60 slight.
	static Maneuver turnFor(double change)
	{
		// Folds any change into -180 up to 180, with positive meaning clockwise. Example: from
		// bearing 350 to 10 the change is -340, which becomes 20, giving CONTINUE; a change of 100
		// gives RIGHT.
		double c = ((change % 360) + 540) % 360 - 180;
		if (Math.abs(c) <= 20)
			return Maneuver.CONTINUE;
		if (Math.abs(c) <= 60)
			return c > 0 ? Maneuver.SLIGHT_RIGHT : Maneuver.SLIGHT_LEFT;
		return c > 0 ? Maneuver.RIGHT : Maneuver.LEFT;
	}

	static int compassResource(double bearing)
	{
		int[] names = { R.string.NORTH, R.string.NORTH_EAST, R.string.EAST, R.string.SOUTH_EAST,
				R.string.SOUTH, R.string.SOUTH_WEST, R.string.WEST, R.string.NORTH_WEST };
		// Each name covers 45 degrees centred on its direction, and modulo 8 sends a rounded 8
		// back to NORTH. Example: 350 / 45 = 7.78 rounds to 8, giving NORTH, while 100 gives 2,
		// which is EAST.
		return names[(int) Math.round(bearing / 45.0) % 8];
	}
}
