/*
 * Holds the points of interest for one day of a trip and reorders them into a short tour that
 * starts and ends at the origin. optimize groups points into clusters whose members lie within
 * CATEGORY_TRESHOLD of one another, orders the clusters, then orders the points inside each
 * cluster. It then flattens the clusters back into points and runs a final adjacent-swap pass.
 * splitByCategory deals the points, in their current order, out to opening periods. addPoint and
 * removePoint keep visitCounts in step with points.
 */
package com.velbevik.model;

import com.velbevik.mode.OpeningPeriod;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.GeoUtils;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** Itinerary stores a series of geographic points.
 * It can optimize the order of the points
 * and split them by category.
 */
public final class Itinerary {
	/**
	 * Distance limit for joining a point to a cluster and for merging two clusters, compared with
	 * Poi.distanceTo results.
	 */
	private static final int CATEGORY_TRESHOLD = 500;
	/**
	 * With up to this many clusters, they are chained by nearest neighbour from the origin; with
	 * more, each is placed by cheapest insertion instead.
	 */
	private static final int MAX_CLUSTERS = 4;
	public ArrayList<Poi> points;
	public double distance;
	public Date date; // what day
	public OpeningPeriod category; // the category chosen
	GeoPoint origin; // at the beginning of the itinerary
	/**
	 * Filled by splitByCategory, which clears it first; it stays empty until that runs.
	 */
	public HashMap<OpeningPeriod, ArrayList<Poi>> pointsByCategory;
	/**
	 * Counts per Poi.categoryId, raised by addPoint and lowered by removePoint; optimize only
	 * reorders points, so it leaves the counts valid.
	 */
	public IntegerMap visitCounts; // how many visits per category
	public Integer tripId;
	public Itinerary (GeoPoint origin, int tripId, double distance, Date date, OpeningPeriod category) {
		this.tripId = tripId;
		this.origin = origin;
		this.distance = distance;
		this.category = category;
		this.date = date;
		this.points = new ArrayList<>();
		this.pointsByCategory = new HashMap<>();
		this.visitCounts = new IntegerMap();
	}
	public final void addDistance(double length) {
		this.distance += length;
	}
	public final void addPoint(Poi poi) {
		// Adding one to getOrZero lets the first point of a category start its count at 1.
		visitCounts.put(poi.categoryId, visitCounts.getOrZero(poi.categoryId) + 1);
		points.add(poi);
	}
	public final void removePoint(Poi poi) {
		// The count is lowered before the lookup; poi must be in points, matched by equals, and
		// only its first occurrence is removed.
		visitCounts.put(poi.categoryId, visitCounts.getOrZero(poi.categoryId) - 1);
		int i = this.points.indexOf(poi);
		this.points.remove(i);
	}
	/** Greedy optimization for reordering the points.
	 */
	public final void optimize() {
		// An empty itinerary is left unchanged; later steps read clusters.get(0), so they need at
		// least one point.
		if (points.size() == 0) {
			return;
		}
		String log = tripId + " ";
		AppUtils.newLine();
		// group the POIs into multiple clusters of nearby points
		ArrayList<ArrayList<Poi>> clusters = new ArrayList<>();
		// Single pass in point order: each point joins the cluster holding its nearest other
		// member if that distance is at most CATEGORY_TRESHOLD, with ties going to the later
		// cluster; otherwise it starts a new cluster. The result depends on input order, so the
		// merge below joins clusters that only became close later.
		for (Poi pp : this.points) {
			// fine the best cluster to join, if any
			int bestCluster = -1;
			double bestDistance = CATEGORY_TRESHOLD;
			int cc = 0;
			for (ArrayList<Poi> cluster : clusters) {
				double distance = minDistanceToCluster(pp, cluster);
				if (distance <= bestDistance) {
					bestCluster = cc;
					bestDistance = distance;
				}
				cc++;
			}
			if (bestCluster == -1) {
				ArrayList<Poi> cluster = new ArrayList<>();
				cluster.add(pp);
				clusters.add(cluster);
			} else {
				clusters.get(bestCluster).add(pp);
			}
		}
		// merge clusters that are close to each other
		boolean finished = true;
		// Merges one pair per scan and restarts the scan, since removing from clusters
		// mid-iteration would break the loops; it stops once no two clusters are within
		// CATEGORY_TRESHOLD.
		while (finished) {
			finished = false;
			for (ArrayList<Poi> outer : clusters) {
				for (ArrayList<Poi> inner : clusters) {
					if (outer == inner) continue;
					if (minDistanceBetweenClusters(outer, inner) <= CATEGORY_TRESHOLD) {
						finished = true;
						outer.addAll(inner);
						clusters.remove(inner);
						break;
					}
				}
				if (finished) {
					break;
				}
			}
		}
		// re-order the clusters themselves
		ArrayList<ArrayList<Poi>> ordered = new ArrayList<>();
		// Nearest-neighbour chain: start with the cluster closest to the origin, then keep
		// appending the remaining cluster closest to the last one appended. The fallback to 0
		// covers every distance being 1000000 or more, such as a null origin, for which
		// minDistanceFromOrigin returns 100000000.
		if (clusters.size() <= MAX_CLUSTERS) {
			// greedy for minimum distance to the starting point
			int bestCluster = -1;
			double bestDistance = 1000000;
			for (int i = 0; i < clusters.size(); i++) {
				double distance = minDistanceFromOrigin(origin, clusters.get(i));
				if (distance < bestDistance) {
					bestCluster = i;
					bestDistance = distance;
				}
			}
			if (bestCluster == -1) {
				bestCluster = 0;
			}
			ordered.clear();
			ordered.add(clusters.get(bestCluster));
			clusters.remove(bestCluster);
			while (clusters.size() > 0) {
				bestCluster = -1;
				bestDistance = 1000000;
				for (int i = 0; i < clusters.size(); i++) {
					double distance = minDistanceBetweenClusters(ordered.get(ordered.size() - 1), clusters.get(i));
					if (distance < bestDistance) {
						bestCluster = i;
						bestDistance = distance;
					}
				}
				if (bestCluster == -1) {
					bestCluster = 0;
				}
				ordered.add(clusters.get(bestCluster));
				clusters.remove(bestCluster);
			}
			clusters.clear();
		} else {
			// re-position the clusters one by one
			ordered.clear();
			// Cheapest insertion places each remaining cluster where it adds the least. At the
			// front the cost is -d(origin, first) + d(origin, new) + d(new, first), so 300, 100
			// and 250 give 50. The end slot uses the same origin terms with the last cluster, and
			// an inner slot replaces the link between neighbours i-1 and i.
			ordered.add(clusters.get(0));
			clusters.remove(0);
			for (ArrayList<Poi> cluster : clusters) {
				int bestPosition = -1;
				double bestDistance = 1000000;
				for (int i = 0; i <= ordered.size(); i++) {
					if (i == 0) {
						double distance = -minDistanceFromOrigin(origin, ordered.get(0)) + minDistanceFromOrigin(origin, cluster) + minDistanceBetweenClusters(cluster, ordered.get(0));
						if (distance < bestDistance) {
							bestPosition = i;
							bestDistance = distance;
						}
					} else if (i == ordered.size()) {
						double distance = -minDistanceFromOrigin(origin, ordered.get(ordered.size() - 1)) + minDistanceFromOrigin(origin, cluster) + minDistanceBetweenClusters(cluster, ordered.get(ordered.size() - 1));
						if (distance < bestDistance) {
							bestPosition = i;
							bestDistance = distance;
						}
					} else {
						double distance = -minDistanceBetweenClusters(ordered.get(i - 1), ordered.get(i)) + minDistanceBetweenClusters(ordered.get(i - 1), cluster) + minDistanceBetweenClusters(cluster, ordered.get(i));
						if (distance < bestDistance) {
							bestPosition = i;
							bestDistance = distance;
						}
					}
				}
				if (bestPosition == -1) {
					bestPosition = 0;
				}
				ordered.add(bestPosition, cluster);
			}
			clusters.clear();
			clusters.addAll(ordered);
			// once more
			ordered.clear();
			// The second pass re-inserts every cluster, taking the first pass's order as input, so
			// clusters placed early, when few others were present, can move.
			ordered.add(clusters.get(0));
			clusters.remove(0);
			for (ArrayList<Poi> cluster : clusters) {
				int bestPosition = -1;
				double bestDistance = 1000000;
				for (int i = 0; i <= ordered.size(); i++) {
					if (i == 0) {
						double distance = -minDistanceFromOrigin(origin, ordered.get(0)) + minDistanceFromOrigin(origin, cluster) + minDistanceBetweenClusters(cluster, ordered.get(0));
						if (distance < bestDistance) {
							bestPosition = i;
							bestDistance = distance;
						}
					} else if (i == ordered.size()) {
						double distance = -minDistanceFromOrigin(origin, ordered.get(ordered.size() - 1)) + minDistanceFromOrigin(origin, cluster) + minDistanceBetweenClusters(cluster, ordered.get(ordered.size() - 1));
						if (distance < bestDistance) {
							bestPosition = i;
							bestDistance = distance;
						}
					} else {
						double distance = -minDistanceBetweenClusters(ordered.get(i - 1), ordered.get(i)) + minDistanceBetweenClusters(ordered.get(i - 1), cluster) + minDistanceBetweenClusters(cluster, ordered.get(i));
						if (distance < bestDistance) {
							bestPosition = i;
							bestDistance = distance;
						}
					}
				}
				if (bestPosition == -1) {
					bestPosition = 0;
				}
				ordered.add(bestPosition, cluster);
			}
			clusters.clear();
		}
		// re-order the clusters themselves, again
		if (ordered.size() > 2) {
			// Pairwise swap improvement on the closed tour origin, clusters, origin. Each round
			// tries every pair i<j with i starting at 1, so the first cluster stays fixed. It
			// applies only the best improving swap and repeats until no swap shortens the tour.
			finished = true;
			while (finished) {
				double optimalDistance = minDistanceFromOrigin(origin, ordered.get(0)) + minDistanceFromOrigin(origin, ordered.get(ordered.size() - 1));
				for (int i = 0; i < ordered.size() - 1; i++) {
					optimalDistance += minDistanceBetweenClusters(ordered.get(i), ordered.get(i + 1));
				}
				finished = false;
				int optimalI = -1;
				int optimalJ = -1;
				for (int i = 1; i < ordered.size() - 1; i++) {
					for (int j = i + 1; j < ordered.size(); j++) {
						// we try to swap the clusters i and j;
						// what will be the total distance?
						swap(ordered, i, j);
						double distance = minDistanceFromOrigin(origin, ordered.get(0)) + minDistanceFromOrigin(origin, ordered.get(ordered.size() - 1));
						for (int k = 0; k < ordered.size() - 1; k++) {
							distance += minDistanceBetweenClusters(ordered.get(k), ordered.get(k + 1));
						}
						if (distance < optimalDistance) {
							optimalDistance = distance;
							optimalI = i;
							optimalJ = j;
							finished = true;
						}
						swap(ordered, i, j);
					}
				}
				if (finished) {
					swap(ordered, optimalI, optimalJ);
					log += optimalI + ":" + optimalJ;
					AppUtils.newLine();
				}
			}
		}
		log += ordered.size();
		AppUtils.newLine();

		// re-order the points within each region
		log += ordered.size();
		AppUtils.newLine();
		AppUtils.newLine();

		for (int i = 0; i < ordered.size(); i++) {
			AppUtils.newLine();
			// cluster is the list held in ordered, so the edits below carry into the flattening
			// after this loop.
			ArrayList<Poi> cluster = ordered.get(i);
			// are we close to the origin?
			double bestDistanceFromOrigin = 1000000;
			// Moves to the front the point nearest the origin for the first cluster, or nearest
			// the last point of the previous cluster for the others. The previous cluster was
			// already rearranged earlier in this loop, so consecutive clusters link end to start.
			int nearestPoiId = -1;
			int pp = 0;
			for (Poi poi : cluster) {
				double distance;
				if (i == 0) {
					distance = poi.distanceTo(this.origin);
					if (distance < bestDistanceFromOrigin) {
						bestDistanceFromOrigin = distance;
						nearestPoiId = pp;
					}
				} else {
					distance = poi.distanceTo(ordered.get(i - 1).get(ordered.get(i - 1).size() - 1));
					if (distance < bestDistanceFromOrigin) {
						bestDistanceFromOrigin = distance;
						nearestPoiId = pp;
					}
				}
				pp++;
			}
			if (nearestPoiId != -1) {
				Poi poi = cluster.get(nearestPoiId);
				cluster.remove(nearestPoiId);
				cluster.add(0, poi);
			}
			// are we close to the next region?
			if (cluster.size() > 2) {
				// Moves one point other than the first to the end. For an inner cluster this is
				// the point nearest the next cluster. For the last cluster, the start value 0 with
				// a greater-than test picks the point farthest from the origin.
				AppUtils.newLine();
				pp = 0;
				double bestDistanceFromNextCategory;
				if (i == ordered.size() - 1) {
					bestDistanceFromNextCategory = 0;
				} else {
					bestDistanceFromNextCategory = 1000000;
				}
				nearestPoiId = -1;
				for (Poi poi : cluster) {
					if (pp == 0) {
						pp++;
						continue;
					}
					if (i == ordered.size() - 1) {
						// last cluster; we consider the distance to the origin
						double distance = poi.distanceTo(origin);
						if (distance > bestDistanceFromNextCategory) {
							bestDistanceFromNextCategory = distance;
							nearestPoiId = pp;
						}
					} else {
						double distance = minDistanceToCluster(poi, ordered.get(i + 1));
						if (distance < bestDistanceFromNextCategory) {
							bestDistanceFromNextCategory = minDistanceToCluster(poi, ordered.get(i + 1));
							nearestPoiId = pp;
						}
					}
					pp++;
				}
				if (nearestPoiId != -1) {
					Poi poi = cluster.get(nearestPoiId);
					cluster.remove(nearestPoiId);
					cluster.add(poi);
					log += poi.dbId;
					AppUtils.newLine();
				}
			}
			if (cluster.size() > 3) {
				// proceed with the traveling salesman greedy algorithm
				finished = true;
				// Swaps use j from 1 and k up to size-2, so the chosen first and last points stay
				// in place while the open path between them is shortened, one best swap per round,
				// until no swap helps.
				while (finished) {
					double optimalDistance = 0;
					for (int j = 0; j < cluster.size() - 1; j++)
						optimalDistance += cluster.get(j).distanceTo(cluster.get(j + 1));
					finished = false;
					int optimalJ = -1;
					int optimalK = -1;
					for (int j = 1; j < cluster.size() - 2; j++) {
						for (int k = j + 1; k < cluster.size() - 1; k++) {
							if (k == j)
								continue;
							// we try to swap the points j and k;
							// what will be the total distance?
							swap(cluster, j, k);
							double distance = 0;
							for (int m = 0; m < cluster.size() - 1; m++) {
								distance += cluster.get(m).distanceTo(cluster.get(m + 1));
							}
							if (distance < optimalDistance) {
								optimalDistance = distance;
								optimalJ = j;
								optimalK = k;
								finished = true;
							}
							swap(cluster, j, k);
						}
					}
					if (finished) {
						swap(cluster, optimalJ, optimalK);
					}
				}
			}
			// move points that lie close to an earlier point of the cluster in front of that point
			finished = true;
			// Repeats until a full scan moves nothing. A point j at least two places after k moves
			// to index k, just ahead of point k, when it lies closer to k than half the leg from k
			// to k+1. With a 400 leg, a point 150 from k moves, since 150 < 200. k=0 is never
			// used, and no point moves in the cluster at ordered index 1.
			while (finished) {
				final int RIGHT_TRESHOLD = 2; // minimum number of points left from current
				int size = cluster.size();
				finished = false;
				int leftPoint = -1;
				int rightPoint = -1;
				for (int j = 2; j < size; j++) {
					double minimumDistance = 1000000;
					// if point j is on the way of one of the previous points, we place it there
					// check every distance from points 1..j-2
					for (int k = 0; k <= j - RIGHT_TRESHOLD; k++) {
						if (i != 1 && k != 0) {
							// distance between point j and cluster.get(k)
							double distanceK0 = cluster.get(j).distanceTo(cluster.get(k));
							if ((distanceK0 < (cluster.get(k).distanceTo(cluster.get(k + 1)) / 2.0)) && (distanceK0 < minimumDistance)) {
								minimumDistance = distanceK0;
								leftPoint = j;
								rightPoint = k;
							}
						}
					}
					if (minimumDistance < 1000000) {
						finished = true;
						Poi poi = cluster.get(leftPoint);
						cluster.remove(leftPoint);
						cluster.add(rightPoint, poi);
						log += leftPoint + " " + rightPoint + " " + minimumDistance + " " + poi.dbId;
						AppUtils.newLine();
					}
				}
			}
		}
		// Rebuilds points from the clusters in their final order; ordered.clear afterwards only
		// empties the outer list.
		this.points.clear();
		for (ArrayList<Poi> cluster : ordered) {
			this.points.addAll(cluster);
		}
		ordered.clear();
		// Finally, global 2-opt
		finished = true;
		// Adjacent-swap pass over the flattened order, starting at i=1 so the first point stays
		// put. gain is d(i-1,i) + d(j,j+1) minus d(i-1,j) + d(i,j+1), with the origin standing in
		// for j+1 at the end. Any positive gain swaps the pair, and passes repeat until none does.
		while (finished) {
			finished = false;
			for (int i = 1; i < this.points.size() - 1; i++) {
				int j = i + 1;
				// exchange i with j, what is it worth?
				// current distance
				double gain = 0;
				if (i != 0) {
					gain += this.points.get(i).distanceTo(this.points.get(i - 1)) - this.points.get(j).distanceTo(this.points.get(i - 1));
				} else {
					gain += this.points.get(i).distanceTo(this.origin) - this.points.get(j).distanceTo(this.origin);
				}
				if (j != this.points.size() - 1) {
					gain += this.points.get(j).distanceTo(this.points.get(j + 1)) - this.points.get(i).distanceTo(this.points.get(j + 1));
				} else {
					gain += this.points.get(j).distanceTo(this.origin) - this.points.get(i).distanceTo(this.origin);
				}
				if (gain > 0) {
					swap(this.points, j, i);
					finished = true;
				}
			}
		}
	}

	/**
	 * Nearest distance from poi to a cluster member at different coordinates, so a point measured
	 * against its own cluster gets its nearest neighbour. Returns 100000000 for a null poi, an
	 * empty cluster, or a cluster whose members all share poi's position.
	 */
	private static double minDistanceToCluster(Poi poi, ArrayList<Poi> cluster) {
		double d = 100000000;
		if (poi != null) {
			for (Poi qq : cluster) {
				if (qq != null && (qq.getLatitude() == poi.getLatitude()) && (qq.getLongitude() == poi.getLongitude())) {
					continue;
				}
				d = Math.min (poi.distanceTo(qq), d);
			}
		}
		return d;
	}

	/**
	 * Smallest distance over every pair drawn from the two clusters; 100000000 when either cluster
	 * is empty.
	 */
	private static double minDistanceBetweenClusters(ArrayList<Poi> left1, ArrayList<Poi> left2) {
		double d = 100000000;
		for (Poi pp1 : left1) {
			for (Poi pp2 : left2) {
				d = Math.min(pp1.distanceTo(pp2), d);
			}
		}
		return d;
	}

	/**
	 * Nearest member distance from origin via GeoUtils.distanceMeters, skipping any member equal
	 * to origin; 100000000 when origin is null or no member qualifies.
	 */
	private static double minDistanceFromOrigin(GeoPoint origin, ArrayList<Poi> left) {
		double d = 100000000;
		if (origin != null) {
			for (Poi poi : left) {
				if (origin.equals(poi)) {
					continue;
				}
				d = Math.min(GeoUtils.distanceMeters(origin.getLatitude(), origin.getLongitude(), poi.getLatitude(), poi.getLongitude()), d);
			}
		}
		return d;
	}

	/**
	 * Out-of-range indices make this a no-op instead of throwing.
	 */
	private static <T> void swap(List<T> list, int i, int j) {
		if ((i < 0) || (i >= list.size()) || (j < 0) || (j >= list.size())) {
			return;
		}
		T t = list.get(i);
		T u = list.get(j);
		list.set(j, t);
		list.set(i, u);
	}

	/** Re-organize the POIs by category.
	 */
	public final void refreshCategories() {
		splitByCategory();
	}

	/** Reassigns each POI depending on the category, using a greedy approach.
	 */
	public final void splitByCategory() {
		// if a single category is selected, we put everything in it
		pointsByCategory.clear();
		// otherwise, the distribution depends on the various categories
		if (this.category != OpeningPeriod.ALL) {
			// With a single chosen period, every point goes into that one list and the flexible
			// periods are not used.
			pointsByCategory.put(this.category, new ArrayList<Poi>());
			pointsByCategory.get(this.category).addAll (points) ;
			return;
		}
		// calculate how many POIs there should be in each category, on average
		final OpeningPeriod[] values = OpeningPeriod.values();
		int duration = 0;
		for (Poi pp : points) {
			duration += pp.duration;
		}
		int flexibleCategories = 0;
		for (OpeningPeriod e : values) {
			if (e.flexible) {
				flexibleCategories++;
			}
		}
		final double flexibleCategoriesNumber = (double) flexibleCategories;
		final int totalVisits = points.size();
		final ArrayList<Integer> assigned = new ArrayList<>();
		int k = 0;
		// Per-period limits: for example, 10 points and 3 flexible periods give ceil(10/3) = 4
		// visits, and durations summing to 120 give ceil(120/3) = 40.
		int maximumVisitsPerCategory = (int) Math.ceil(totalVisits / flexibleCategoriesNumber);
		int maximumDurationPerCategory = (int) Math.ceil(duration / flexibleCategoriesNumber);
		// Points are dealt in list order, and k is shared across periods, so each flexible period
		// gets the next consecutive run. Points still left after the last flexible period stops
		// stay out of pointsByCategory.
		for (OpeningPeriod e : values) {
			if (!e.flexible) {
				continue;
			}
			if (!pointsByCategory.containsKey(e)) {
				pointsByCategory.put(e, new ArrayList<>());
			}
			int c = 0;
			while (k < totalVisits) {
				Poi poi = points.get(k);
				if (assigned.contains(poi.dbId)) {
					k++;
					continue;
				}
				// A period closes only when it has reached the visit limit and the next point
				// would bring its duration to the limit; c > 0 always admits at least one point.
				// With limits 4 and 40, a fifth point of duration 5 joins a period holding 30 but
				// not one holding 36.
				if (pointsByCategory.get(e).size() >= maximumVisitsPerCategory && c > 0 && (c + poi.duration >= maximumDurationPerCategory)) {
					break;
				}
				// A non-negative parentId also caps the period's size at that many points.
				if (e.parentId >= 0) {
					if (pointsByCategory.get(e).size() >= e.parentId) {
						break;
					}
				}
				c += poi.duration;
				pointsByCategory.get(e).add(poi);
				assigned.add(poi.dbId);
				k++;
			}
		}

		// clean
		assigned.clear();
	}

	/**
	 * Smallest distance from point to any other itinerary point or to the origin; 100000000 when
	 * neither exists.
	 */
	public final double minDistanceTo(Poi point) {
		double minimumDistance = 100000000;
		for (Poi pp : this.points) {
			if (!point.equals(pp)) {
							minimumDistance = Math.min(point.distanceTo(pp), minimumDistance);
			}
		}
		if (this.origin != null) {
			minimumDistance = Math.min(point.distanceTo(this.origin), minimumDistance);
		}
		return minimumDistance;
	}

	/**
	 * Largest distance from point to any other itinerary point or to the origin; 0 when there is
	 * nothing to compare.
	 */
	public final double maxDistanceTo(Poi point) {
		double maximumDistance = 0;
		for (Poi pp : this.points) {
			if (!point.equals(pp)) {
							maximumDistance =  Math.max(point.distanceTo(pp), maximumDistance);
			}
		}
		if (this.origin != null) {
			maximumDistance =  Math.max(point.distanceTo(this.origin), maximumDistance);
		}
		return maximumDistance;
	}

}
