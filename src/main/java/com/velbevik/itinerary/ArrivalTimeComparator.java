/*
 * Orders SearchNode objects by ascending fScore for the route search's priority queue; both
 * arguments are cast, so any other type throws ClassCastException.
 */
package com.velbevik.itinerary;

import com.velbevik.osm.bounds.SearchNode;

import java.util.Comparator;

final class ArrivalTimeComparator
implements Comparator
{
  public static final ArrivalTimeComparator INSTANCE = new ArrivalTimeComparator();

  @Override
  public final int compare(Object o1, Object o2)
  {
    SearchNode a = (SearchNode)o1;
    SearchNode b = (SearchNode)o2;
    return Double.compare(a.fScore, b.fScore);
  }

  public ArrivalTimeComparator() {}
}
