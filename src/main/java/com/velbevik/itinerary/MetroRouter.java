/*
 * Finds a metro route between two points with a best-first search over a stop graph kept in
 * fixed-width binary files under dataDir, read by seeking. loadTileDefinitions must run first,
 * because it sets the tile grid size that setEndpoints uses, through findNearestStops, to pick up
 * to five nearby entry stops for each point. findRoute then searches from the start stops to a
 * virtual node -1 that every end stop links to, rebuilds the stop chain, and fills the point list
 * and, through buildSteps, the instruction list. Most data files are opened on first read and held
 * until closeFiles; the way-direction file is opened anew for each read.
 */
package com.velbevik.itinerary;

import android.util.SparseArray;

import com.velbevik.guidance.RouteInstruction;
import com.velbevik.mode.Maneuver;
import com.velbevik.mode.TransportMode;
import com.velbevik.model.TilePoint;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.bounds.SearchNode;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.XmlPropertyParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

import org.mapsforge.core.model.GeoPoint;
import org.xml.sax.InputSource;

public final class MetroRouter extends RouteSolver
{
	/**
	 * Set by findRoute to the coordinates of the first stop of the found chain; startNode gets the
	 * last stop's coordinates.
	 */
	public GeoPoint endNode;
	public GeoPoint startNode;
	/**
	 * Ride cost of the last successful findRoute, in the same units as SearchNode.gScore; reset to
	 * 0 when no route is found.
	 */
	public double totalCost;
	/**
	 * These handles are opened lazily by the read helpers and stay open until closeFiles.
	 */
	private RandomAccessFile tileDefFile;
	private RandomAccessFile adjacencyFile;
	private RandomAccessFile wayNameFile;
	private RandomAccessFile nodeFile;
	private RandomAccessFile stationLinesFile;
	/**
	 * Tile grid size; a tile's index is row * lonTileCount + col, so 10 columns put row 2, column
	 * 3 at index 23.
	 */
	private int latTileCount;
	private int lonTileCount;

	public MetroRouter(String dataFolder)
	{
		super(dataFolder);
		return;
	}

	@Override
	public final void loadTileDefinitions()
	{
		super.loadTileDefinitions();

		totalCost = 0.0D;
		try
		{
			// Reads the integer values of the plist into a map keyed by name; both counts come out
			// as strings and are parsed here.
			HashMap params = new XmlPropertyParser(
					new InputSource(new FileInputStream(this.dataDir + "/" + "metro_tile_def.plist")),

					"key", "integer").getValues();

			this.latTileCount = Integer.valueOf((String)params.get("LAT_NB_TILES")).intValue();
			this.lonTileCount = Integer.valueOf((String)params.get("LON_NB_TILES")).intValue();
		}
		catch (Exception e)
		{
			// On any failure the exception is only logged, and both counts keep their previous
			// values.
			AppUtils.logThrowable(e, false);
		}
	}

	@Override
	public final void releaseRoute()
	{
		super.releaseRoute();
		this.endNode = null;
		this.startNode = null;
		return;
	}

	@Override
	public final void closeFiles()
	{
		// Each file gets its own try so that a failing close does not skip the rest; a field is
		// nulled only after its close succeeds, and the next read then reopens it.
		super.closeFiles();
		try
		{
			if (this.tileDefFile != null)
			{
				this.tileDefFile.close();
				this.tileDefFile = null;
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			if (this.adjacencyFile != null)
			{
				this.adjacencyFile.close();
				this.adjacencyFile = null;
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			if (this.wayNameFile != null)
			{
				this.wayNameFile.close();
				this.wayNameFile = null;
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			if (this.nodeFile != null)
			{
				this.nodeFile.close();
				this.nodeFile = null;
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			if (this.stationLinesFile != null)
			{
				this.stationLinesFile.close();
				this.stationLinesFile = null;
			}
		}
		catch (Exception e)
		{
		}
 	}

	public final void setEndpoints(GeoPoint start, GeoPoint end)
	{
		// Both lookups below run even if the first fails; a failure is swallowed and leaves that
		// stop list as it was, while a null result means no stop lies within range.
		this.startPoint = start;
		this.endPoint = end;
		EmptyHolder holder;
		try
		{
			holder = new EmptyHolder();
			this.startStops = findNearestStops(start);
		}
		catch (Exception e)
		{
		}
		try
		{
			holder = new EmptyHolder();
			this.endStops = findNearestStops(end);
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Returns 1 when a route is found and 0 when a stop list or endpoint is missing, the search is
	 * cancelled, the queue runs out or an exception occurs.
	 */
	public final int findRoute(ArrayList<GeoPoint> route, ArrayList<RouteInstruction> steps)
			throws IOException
	{
		if ((this.startStops == null) || (this.endStops == null)) return 0;
		if ((this.startPoint == null) || (this.endPoint == null)) return 0;

		ArrivalTimeComparator comparator = ArrivalTimeComparator.INSTANCE;
		PriorityQueue stopQueue = new PriorityQueue(100, comparator);

		// searchTable holds the open nodes by id and is kept in step with the queue; closedTable
		// holds the expanded ones.
		SparseArray searchTable = new SparseArray();
		SparseArray closedTable = new SparseArray();
		Iterator iterator = ((LinkedList<Integer>) this.startStops).iterator();
		while (iterator.hasNext())
		{
			Integer startStopId = (Integer)iterator.next();
			// Entry cost is 5 plus the walk distance times 1.1 over 80: a stop 400 away gives 5 +
			// 5.5 = 10.5. The fScore adds the straight distance to the end point over 600.
			double getInTime = 5.0D + travelTimeTo(startStopId.intValue(), this.startPoint) * 1.1D / 80.0D;

			SearchNode startNode = new SearchNode(startStopId, getInTime, getInTime +
					travelTimeTo(startStopId.intValue(), this.endPoint) / 600.0D, -100, -100, null);

			stopQueue.add(startNode);
			searchTable.put(startStopId.intValue(), startNode);
		}
		closedTable.clear();
		try {

			LinkedList<Integer> endStopIds = (LinkedList<Integer>)this.endStops;
			LinkedList<Integer> routeStops = new LinkedList<Integer>();

			SearchNode end;
			// The loop ends when no open node is left, when cancelled is set, or on reaching node
			// -1.
			while (searchTable.size() != 0) {
				if (this.cancelled) break;
				SearchNode current = (SearchNode) stopQueue.poll();
				searchTable.remove(current.nodeId.intValue());
				// node -1 is the virtual destination reached from any end stop
				if (current.nodeId.intValue() == -1) {
					// The node before -1 is the end stop whose get-out cost was lowest; walking
					// cameFrom back and prepending gives routeStops in start-to-end order.
					SearchNode backnode = current.cameFrom;
					this.totalCost = backnode.gScore;
					this.startNode = readNode(backnode.nodeId.intValue());
					routeStops.clear();
					routeStops.add(backnode.nodeId);
					while (backnode.cameFrom != null) {
						backnode = backnode.cameFrom;
						routeStops.add(0, backnode.nodeId);
					}
					double walkTime = travelTimeTo(backnode.nodeId.intValue(), this.startPoint);
					// The total is the end stop's score with the start walk taken out, so it keeps
					// the ride alone; Router adds both walks itself.
					this.totalCost -= 1.1D * walkTime / 80.0D;
					// After the walk back, backnode is the first stop of the chain.
					this.endNode = readNode(backnode.nodeId.intValue());
					// A one-stop chain gives no instructions, zero cost and no route points.
					if (routeStops.size() > 1)
						buildSteps(routeStops, steps);
					else {
						this.totalCost = 0.0D;
						routeStops.removeLast();
					}
					for (Object stopIter = routeStops.iterator(); ((Iterator) stopIter).hasNext(); ) {
						int stopId = ((Integer) ((Iterator) stopIter).next()).intValue();
						TilePoint point = readNode(stopId);
						// Only stops with tileX above 0 go into the point list; the others still
						// count in the search.
						if (point.tileX > 0) {
							route.add(point);
						}
					}
					routeStops.clear();
					closedTable.clear();
					// endStopIds is the same list object as endStops, so clearing it empties
					// endStops; setEndpoints must run again before another search can reach node
					// -1.
					endStopIds.clear();
					return 1;
				}
				// Closing the node before its edges are scanned keeps self-loops and neighbours
				// already expanded from being reopened.
				closedTable.put(current.nodeId.intValue(), current);
				// the node's first edge index; its edges follow until -1
				int adjIdx = readAdjacency(1 + current.nodeId.intValue());
				// adjIdx also indexes the way-name and way-direction files, so it must advance on
				// every edge, skipped ones included, to stay lined up.
				for (int neighborId = readAdjacency(adjIdx); neighborId != -1; neighborId = readAdjacency(adjIdx)) {
					if (closedTable.get(neighborId) != null) {
						adjIdx++;
						continue;
					}
					int wayId = readWayName(adjIdx);
					int wayDirection = readWayDirection(adjIdx);
					// current.depth and current.sequence hold the wayId and wayDirection of the
					// edge that reached current. The 4.5 penalty (5.0 - 0.5) applies where the
					// same wayId is met with a different direction. An edge of length 1200 costs
					// 1200 / 600 = 2.0, plus 0.5 gives 2.5. If no branch matches, as with a
					// current tileX of 1 and a neighbour tileX of 2, the edge adds no cost.
					double gScore = current.gScore;
					TilePoint currentPoint = readNode(current.nodeId.intValue());
					TilePoint point = readNode(neighborId);
					// edge cost: travel time plus line change penalties
					if ((currentPoint.tileX == 0) && (point.tileX == 0)) {
						end = current;
						gScore += travelTimeBetween(current.nodeId.intValue(), neighborId) / 600.0D;
					} else if (currentPoint.tileX == 0) {
						end = current;
						gScore += 0.5D + travelTimeBetween(current.nodeId.intValue(), neighborId) / 600.0D;
					} else if (point.tileX == 0) {
						end = current;
						gScore += travelTimeBetween(current.nodeId.intValue(), neighborId) / 600.0D;
						if ((end.depth == wayId) && (end.sequence != -1) && (end.sequence != wayDirection))
							gScore += 5.0D - 0.5D;
					} else if ((point.tileX != 2) && (currentPoint.tileX != 2)) {
						end = current;
						if (wayId != -1) {
							if ((end.depth == wayId) && (end.sequence != -1) && (end.sequence != wayDirection))
								gScore += travelTimeBetween(current.nodeId.intValue(), neighborId) / 600.0D + 5.0D - 0.5D;
							else
								gScore += travelTimeBetween(current.nodeId.intValue(), neighborId) / 600.0D + 0.5D;
						} else {
							// Edges with wayId -1 are costed like the entry walk, distance times
							// 1.1 over 80, plus 4.5 when the node before current has a tileY
							// different from current's.
							gScore += 1.1D * travelTimeBetween(current.nodeId.intValue(), neighborId) / 80.0D;
							if (end.cameFrom != null) {
								TilePoint previousPoint = readNode(end.cameFrom.nodeId.intValue());
								if (previousPoint.tileY != currentPoint.tileY)
									gScore += 5.0D - 0.5D;
							}
						}
					} else if ((currentPoint.tileX != 1) && (currentPoint.tileX != 2) && (point.tileX == 2)) {
						end = current;
						// With equal tileY on both ends this branch adds nothing to gScore.
						if (currentPoint.tileY != point.tileY) {
							gScore += travelTimeBetween(current.nodeId.intValue(), neighborId) / 600.0D;
							if ((end.depth == wayId) && (end.sequence != -1) && (end.sequence != wayDirection))
								gScore += 5.0D - 0.5D;
							else
								gScore += 0.5D;
						}
					} else if ((currentPoint.tileX == 2) && (point.tileX == 2)) {
						end = current;
						gScore += travelTimeBetween(current.nodeId.intValue(), neighborId) / 600.0D;
						if ((end.depth == wayId) && (end.sequence != wayDirection))
							gScore += 5.0D - 0.5D;
						else
							gScore += 0.5D;
					} else if ((currentPoint.tileX == 2) && (point.tileX != 0) && (point.tileX != 2)) {
						end = current;
						if (currentPoint.tileY != point.tileY) {
							gScore += travelTimeBetween(current.nodeId.intValue(), neighborId) / 600.0D;
							if ((currentPoint.tileY != readNode(end.cameFrom.nodeId.intValue()).tileY) && (end.depth == wayId) && (end.sequence != wayDirection))
								gScore += 5.0D - 0.5D;
							else
								gScore += 0.5D;
						} else {
							// Equal tileY gives a flat 4.5 with no distance part.
							gScore += 5.0D - 0.5D;
						}
					}
					// A first visit creates the node with the heuristic; a cheaper gScore rewrites
					// the open node in place with its new edge data and parent.
					SearchNode searchNode = (SearchNode) searchTable.get(neighborId);
					if (searchNode == null) {
						SearchNode nextNode = new SearchNode(Integer.valueOf(neighborId), gScore,
								gScore + travelTimeTo(neighborId, this.endPoint) / 600.0D, wayId, wayDirection, current);

						searchTable.put(nextNode.nodeId.intValue(), nextNode);
						stopQueue.add(nextNode);
					} else if (gScore < searchNode.gScore) {
						searchNode.gScore = gScore;
						searchNode.fScore = (gScore + travelTimeTo(neighborId, this.endPoint) / 600.0D);
						searchNode.depth = wayId;
						searchNode.sequence = wayDirection;
						searchNode.cameFrom = current;
					}
					adjIdx++;
				}
				// An end stop offers node -1 at its gScore plus its walk to the end point: gScore
				// 20 and a distance of 800 give 20 + 11 = 31. Node -1's fScore equals its gScore,
				// and the cheapest end stop stays its parent.
				if (endStopIds.contains(current.nodeId)) {
					end = current;
					double getOutTime = end.gScore + 1.1D * travelTimeTo(current.nodeId.intValue(), this.endPoint) / 80.0D;
					SearchNode searchNode = (SearchNode) searchTable.get(-1);
					if (searchNode == null) {
						SearchNode nextNode = new SearchNode(Integer.valueOf(-1), getOutTime, getOutTime, -100, -100, current);
						searchTable.put(nextNode.nodeId.intValue(), nextNode);
						stopQueue.add(nextNode);
					} else if (getOutTime < searchNode.gScore) {
						searchNode.gScore = getOutTime;
						searchNode.fScore = getOutTime;
						searchNode.depth = -100;
						searchNode.sequence = -100;
						searchNode.cameFrom = current;
					}
				}
			}
			// Reached only when no route was found, so the stop list is emptied and the cost
			// reset.
			endStopIds.clear();
			this.totalCost = 0.0D;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return 0;
		} finally {
			// Runs on every exit, the successful return included.
			searchTable.clear();
		}
		return 0;
	}

	/**
	 * Returns the plain GeoUtils distance; callers scale it by 1.1/80 or 1/600 to turn it into
	 * cost.
	 */
	private double travelTimeTo(int stopId, GeoPoint point)
			throws IOException
	{
		TilePoint pstop = readNode(stopId);

		return GeoUtils.distanceBetween(pstop, point);
	}

	private TilePoint readNode(int stopId)
			throws IOException
	{
		if (this.nodeFile == null) {
			this.nodeFile = new RandomAccessFile(this.dataDir + "/" + "coord_metro_node_dat.PNG", "r");
		}
		// Each node record is 24 bytes: two doubles and then two ints, passed to TilePoint in that
		// order.
		this.nodeFile.seek(24 * stopId);

		return new TilePoint(this.nodeFile.readDouble(), this.nodeFile.readDouble(),
				this.nodeFile.readInt(), this.nodeFile.readInt());
	}

	/**
	 * Writes ENTER at the first stop, EXIT at the last, and for each line change a STOP step,
	 * TRANSIT steps for edges with way name -1 where tileY changes, then a TAKEMETRO step. For
	 * stops A, B, C, D all on way 7 the output is ENTER at A, TAKEMETRO at A, then EXIT at D.
	 */
	private void buildSteps(List<Integer> routestops, ArrayList<RouteInstruction> steps)
			throws Exception
	{
		int stopCount = routestops.size();
		int i = 0;
		while (i < stopCount)
		{
			int stopId = routestops.get(i).intValue();
			TilePoint point = readNode(stopId);
			RouteInstruction step = new RouteInstruction();
			step.mode = TransportMode.METRO;
			step.location = point;
			// messageResId holds the stop's tileY here and the edge's way name in the TAKEMETRO
			// step.
			step.messageResId = point.tileY;
			step.fromStopId = -1;
			step.toStopId = -1;

			if (i == 0)
				step.turn = Maneuver.ENTER;
			else if (i < stopCount - 1) {
				step.turn = Maneuver.STOP;
			} else {
				step.turn = Maneuver.EXIT;
				steps.add(step);
				break;
			}
			steps.add(step);
			int nextStopId = routestops.get(i + 1).intValue();
			// The scan finds the edge from stopId to nextStopId; if nextStopId is absent it stops
			// at the -1 terminator.
			int adjIdx = readAdjacency(1 + stopId);
			int adjStopId = readAdjacency(adjIdx);
			while ((adjStopId != -1) && (adjStopId != nextStopId)) {
				adjIdx++;
				adjStopId = readAdjacency(adjIdx);
			}
			int wayName1 = readWayName(adjIdx);
			// segments without a line: add transit steps until a line is reached
			while (wayName1 == -1) {
				int nextLine = readNode(nextStopId).tileY;
				if (point.tileY != nextLine) {
					step = new RouteInstruction();
					step.mode = TransportMode.METRO;
					step.location = point;
					step.messageResId = nextLine;
					step.fromStopId = -1;
					step.toStopId = -1;
					step.turn = Maneuver.TRANSIT;
					steps.add(step);
				}
				i++;
				if (i == stopCount - 1) {
					step = new RouteInstruction();
					step.mode = TransportMode.METRO;
					step.location = point;
					step.messageResId = point.tileY;
					step.fromStopId = -1;
					step.toStopId = -1;
					step.turn = Maneuver.EXIT;
					steps.add(step);
					break;
				}

				int followingStopId = routestops.get(i + 1).intValue();
				adjIdx = readAdjacency(1 + nextStopId);
				adjStopId = readAdjacency(adjIdx);
				while ((adjStopId != -1) && (adjStopId != followingStopId)) {
					adjIdx++;
					adjStopId = readAdjacency(adjIdx);
				}
				wayName1 = readWayName(adjIdx);
				nextStopId = followingStopId;
			}
			if (i == stopCount - 1) break;
			int direction = readWayDirection(adjIdx);
			// A direction of -1 moves one more stop on and uses the following edge's index; the
			// direction read below has its result unused.
			if (direction == -1) {
				i++;
				int followingStopId = routestops.get(i + 1).intValue();
				adjIdx = readAdjacency(1 + nextStopId);
				adjStopId = readAdjacency(adjIdx);
				while ((adjStopId != -1) && (adjStopId != followingStopId)) {
					adjIdx++;
					adjStopId = readAdjacency(adjIdx);
				}
				readWayDirection(adjIdx);
				nextStopId = followingStopId;
			}

			RouteInstruction nextStep = new RouteInstruction();
			nextStep.mode = TransportMode.METRO;
			nextStep.location = point;
			nextStep.turn = Maneuver.TAKEMETRO;
			// fromStopId is filled with the way direction of the edge, not a stop id.
			nextStep.messageResId = readWayName(adjIdx);
			nextStep.fromStopId = readWayDirection(adjIdx);
			nextStep.toStopId = -1;
			steps.add(nextStep);

			i++;
			if (i != stopCount - 1) {
				int followingStopId = routestops.get(i + 1).intValue();
				adjIdx = readAdjacency(1 + nextStopId);
				adjStopId = readAdjacency(adjIdx);
				while ((adjStopId != -1) && (adjStopId != followingStopId)) {
					adjIdx++;
					adjStopId = readAdjacency(adjIdx);
				}
				int wayName2 = readWayName(adjIdx);
				// skip the stops that stay on the same line
				while ((i < stopCount) && (wayName1 == wayName2) && (++i != stopCount - 1)) {
					int afterStopId = routestops.get(i + 1).intValue();
					adjIdx = readAdjacency(1 + followingStopId);
					adjStopId = readAdjacency(adjIdx);
					while ((adjStopId != -1) && (adjStopId != afterStopId)) {
						adjIdx++;
						adjStopId = readAdjacency(adjIdx);
					}
					wayName2 = readWayName(adjIdx);
					followingStopId = afterStopId;
				}
			}
		}
	}

	private int readAdjacency(int edgeIndex) throws IOException
	{
		if (this.adjacencyFile == null) {
			this.adjacencyFile = new RandomAccessFile(this.dataDir + "/" + "adj_metro_node_dat.PNG", "r");
		}
		this.adjacencyFile.seek(4 * edgeIndex);

		// Entry 1 + nodeId holds that node's first edge index, and the entries from there list
		// neighbour ids up to a -1.
		return this.adjacencyFile.readInt();
	}

	private int readWayName(int edgeIndex) throws IOException
	{
		if (this.wayNameFile == null) {
			this.wayNameFile = new RandomAccessFile(this.dataDir + "/" + "metro_way_name_dat.PNG", "r");
		}
		this.wayNameFile.seek(4 * edgeIndex);

		return this.wayNameFile.readInt();
	}

	private int readWayDirection(int edgeIndex)
			throws IOException
	{
		// This file is opened and closed on each call, so closeFiles has no handle for it.
		RandomAccessFile stream = new RandomAccessFile(this.dataDir + "/" + "metro_way_direction_dat.PNG", "r");
		try
		{
			stream.seek(4 * edgeIndex);

			return stream.readInt();
		}
		finally
		{
			stream.close();
		}
	}

	private double travelTimeBetween(int stopId1, int stopId2) throws IOException
	{
		TilePoint point1 = readNode(stopId1);
		TilePoint point2 = readNode(stopId2);

		return GeoUtils.distanceBetween(point1, point2);
	}

	private Object findNearestStops(GeoPoint geoPoint)
			throws IOException
	{
		int startTileIndex=-1;
		int curTileIndex=0;
		// A linear scan finds the first tile whose bounding box contains the point. If none does,
		// startTileIndex stays -1, seeking to a negative offset throws, and the catch below
		// swallows it, so the result is null.
		int maxTiles = this.latTileCount * this.lonTileCount;
		while (curTileIndex<maxTiles)
		{
			if (this.tileDefFile == null)
				this.tileDefFile = new RandomAccessFile(this.dataDir + "/" + "metro_tile_def_dat.PNG", "r");

			// each tile record holds the four doubles of its bounds
			this.tileDefFile.seek(32 * curTileIndex);
			BoundingBox box = new BoundingBox(this.tileDefFile.readDouble(), this.tileDefFile.readDouble(),
					this.tileDefFile.readDouble(), this.tileDefFile.readDouble());
			if (box.containsPoint(geoPoint))
			{
				startTileIndex = curTileIndex;
				break;
			}
			curTileIndex++;
		}
		AppUtils.logDebug();

		curTileIndex = 0;
		candidateIndices.clear();
		candidateIndices.add(Integer.valueOf(startTileIndex));

		// the found tile and its neighbours
		int col = startTileIndex % this.lonTileCount;
		int row = startTileIndex / this.lonTileCount;
		int startRow = row - 1;
		if (startRow < 0) startRow = 0;
		// The row loop is bounded by latTileCount and the column loop by lonTileCount.
		for (int tileRow = startRow; tileRow < this.latTileCount; tileRow++)
		{
			if (tileRow > row + 1) break;
			int startCol = col - 1;
			if (startCol < 0) startCol = 0;
			for (int tileCol = startCol; tileCol < this.lonTileCount; tileCol++)
			{
				if (tileCol > col + 1) break;
				if ((tileRow != row) || (tileCol != col))
					candidateIndices.add(Integer.valueOf(tileRow * this.lonTileCount + tileCol));
			}
		}
		ArrayList<Integer> nearestStopIds = new ArrayList<Integer>();
		ArrayList<Double> nearestStopCosts = new ArrayList<Double>();
		ArrayList<ArrayList<Integer>> stopLinesCacheList = new ArrayList<>();

		RandomAccessFile tileIndexFile = null;
		try
		{
			tileIndexFile = new RandomAccessFile(this.dataDir + "/" + "tile_index_metro_dat.PNG", "r");
			for (Integer tileIndex : this.candidateIndices) {
				tileIndexFile.seek(4 * tileIndex.intValue());

				// The two consecutive entries bound the tile's stop ids: entry i is its first id
				// and entry i + 1 is one past its last.
				int stopStart = tileIndexFile.readInt();
				int stopEnd = tileIndexFile.readInt();

				for (int stopIndex = stopStart; stopIndex < stopEnd; stopIndex++)
				{
					TilePoint pstop = readNode(stopIndex);
					// Only stops whose tileX is neither 0 nor 2 can be entry stops.
					if ((pstop.tileX != 0) && (pstop.tileX != 2))
					{
						double distSquared = distanceMeters(pstop.getLatitude(), pstop.getLongitude(),
								geoPoint.getLatitude(), geoPoint.getLongitude());

						// keep the five closest stops, sorted by distance
						int stopCount = nearestStopIds.size();
						// A stop is taken only below 1500, and only while fewer than five are held
						// or it beats the current last, which is then dropped.
						if ((distSquared < 1500.0D) && ((stopCount < 5) || (nearestStopCosts.get(nearestStopCosts.size() - 1).doubleValue() > distSquared)))
						{
							int insertIndex = nearestStopCosts.size() - 1;
							if (stopCount == 5) {
								Double tempcost = nearestStopCosts.get(insertIndex);
								double tempcoord = tempcost.doubleValue();
								if (tempcoord > distSquared) {
									stopCount--;
									nearestStopIds.remove(stopCount);
									nearestStopCosts.remove(tempcost);
								}
							}
							stopCount = nearestStopIds.size();
							// Finds the first position whose cost is not less than the new one, so
							// an equal cost is inserted ahead of the existing one.
							for (insertIndex = 0; (insertIndex < stopCount) && 
								(nearestStopCosts.get(insertIndex).doubleValue() < distSquared); insertIndex++);

							nearestStopIds.add(insertIndex, Integer.valueOf(stopIndex));
							nearestStopCosts.add(insertIndex, Double.valueOf(distSquared));
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
		finally {
			if (tileIndexFile != null)
				tileIndexFile.close();
		}
		// Cleared so that the next call starts with an empty candidate list.
		this.candidateIndices.clear();

		int stopCount = nearestStopIds.size();
		if (stopCount == 0)
		{
			nearestStopCosts.clear();
			return null;
		}

		int lineIndex = 0;
		int stationLine = 0;

		stopLinesCacheList.clear();
		for (Integer stopId : nearestStopIds) {
			// Station lines use the same layout as the adjacency file: entry stopId + 1 gives the
			// start index of a list ended by -1.
			lineIndex = readStationLines(stopId.intValue() + 1);
			ArrayList stopLinesCache = new ArrayList();
			stationLine = readStationLines(lineIndex);
			while (stationLine != -1)
			{
				stopLinesCache.add(Integer.valueOf(stationLine));
				lineIndex++;
				stationLine = readStationLines(lineIndex);
			}
			stopLinesCacheList.add(stopLinesCache);
		}

		// drop stops whose lines are all served by a closer stop that is quicker to reach
		LinkedList<Integer> finalStopIds = new LinkedList<Integer>();
		// The closest stop is always kept.
		finalStopIds.add(nearestStopIds.get(0));
		for (int stopIndex = 1; stopIndex < stopCount; stopIndex++)
		{
			Integer stopId = nearestStopIds.get(stopIndex);
			boolean finalStop = true;
			boolean sameStop;
			for (int closerIndex = 0; closerIndex < stopIndex; closerIndex++) {
				ArrayList<Integer> closerStopLines = (ArrayList)stopLinesCacheList.get(closerIndex);
				sameStop = true;
				Iterator iterator = ((ArrayList)stopLinesCacheList.get(stopIndex)).iterator();
				while (iterator.hasNext())
				{
					int lineId = ((Integer)iterator.next()).intValue();
					if (!closerStopLines.contains(Integer.valueOf(lineId)))
					{
						sameStop = false;
						break;
					}
				}
				Integer previousStopId = nearestStopIds.get(closerIndex);
				// A stop is dropped when all its lines are on a closer stop and walking to that
				// stop plus riding over is cheaper: walks of 100 and 200 with 50 between give
				// 1.375 + 0.083 < 2.75. A stop with no lines counts as covered, and stops already
				// dropped still act as closer stops.
				if ((sameStop) && (1.1D * travelTimeTo(previousStopId.intValue(), geoPoint) / 80.0D + travelTimeBetween(previousStopId.intValue(), stopId.intValue()) / 600.0D < 1.1D * travelTimeTo(stopId.intValue(), geoPoint) / 80.0D))
				{
					finalStop = false;
					break;
				}
			}
			if (finalStop)
				finalStopIds.add(stopId);
		}
		stopLinesCacheList.clear();
		nearestStopIds.clear();
		nearestStopCosts.clear();
		return finalStopIds;
	}

	private int readStationLines(int stopId) throws IOException
	{
		if (this.stationLinesFile == null) {
			this.stationLinesFile = new RandomAccessFile(this.dataDir + "/" + "station_lines_dat.PNG", "r");
		}
		// Each entry is a 4-byte int, so index n sits at byte 4n.
		this.stationLinesFile.seek(4 * stopId);

		return this.stationLinesFile.readInt();
	}
}
