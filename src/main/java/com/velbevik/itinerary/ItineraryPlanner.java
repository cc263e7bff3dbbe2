/*
 * Builds a day-by-day plan of points of interest for the current trip and stores it as visits, all
 * inside one constructor call. generate first turns preferences, vote totals and category weights
 * into a time budget per day (maxValue) and per category (distributionLine, later radiusLine). It
 * then loads candidate POIs and runs a fixed sequence of passes over the Itinerary objects in
 * tripList that place, move, drop and top up POIs. Each day's distance field is used as its
 * remaining time: every placement subtracts the POI's duration and every removal adds it back. The
 * public static cancelled flag is cleared on construction and checked before and inside many
 * stages, so setting it skips the guarded stages that remain. RankComparator orders POIs by rating
 * and votes, and DistanceComparator orders them by their closest distance to a given list of
 * points.
 */
package com.velbevik.itinerary;

import android.content.Context;
import android.util.SparseArray;

import com.velbevik.dao.TripDao;
import com.velbevik.mode.ComparisonResult;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.model.CategoryQueries;
import com.velbevik.model.DoubleMap;
import com.velbevik.model.IntegerMap;
import com.velbevik.model.Itinerary;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

/**
 * Distributes the points of interest of the current trip over the days of a date range.
 */
public final class ItineraryPlanner {
    /**
     * Every load and store in generate goes through this: categories, vote totals, POI lists,
     * opening checks and visit removal and creation.
     */
    private final TripDao dao;
    /**
     * The current trip. Its start day is day zero for the from/to offsets, and its rowId keys the
     * visits that are removed and appended.
     */
    private final Trip store;

    // Flag for cancellation
    public static boolean cancelled = false;

    /**
     * Generation runs entirely inside the constructor. dateFrom and dateTo are millisecond
     * timestamps; mode 0 ignores favorites, 1 adds them and 2 plans only favorites. A non-null
     * startPoint starts each day instead of the accommodation.
     */
    public ItineraryPlanner(Context context, TripDao dao, long dateFrom, long dateTo, int mode,
                            org.mapsforge.core.model.GeoPoint startPoint) {
        // The flag is cleared before anything else runs, so a cancellation left by an earlier
        // planner does not stop this one. Only a set made between here and the check below skips
        // generation entirely.
        cancelled = false;
        this.dao = dao;
        this.store = Trip.getCurrent(dao);
        if (!cancelled) {
            // generate also stores the result. The object keeps nothing of the plan afterwards;
            // only dao and store remain as fields.
            generate(context, dateFrom, dateTo, mode, startPoint);
        }

    }

    // mode > 0 takes the favorite POIs into account, mode 2 plans only them
    private void generate(Context context, long dateFrom, long dateTo, int mode,
                          org.mapsforge.core.model.GeoPoint startPoint) {
        //Prepare local variables
        int userShareId = AppPreferences.getUserIdShare(context);

        // requestedDays is the inclusive number of requested days, e.g. the same day for from and to gives 1.
        // It sets how many day itineraries are built and is not capped, unlike plannedDays below.
        double requestedDays = (int) CommonUtils.absDaysBetween(dateFrom, dateTo) + 1;

        // 0 keeps stored visits of the range in their days, uses category upper bounds as offsets
        // and loads getFavoritePois. 1, the default, uses lower bounds and getGeniusFavoritePois.
        // Any non-zero value removes stored visits in the range before planning, and values other
        // than 0 and 1 take neither favorite branch.
        int uDoRegenerate = AppPreferences.getIntOr(context, "U_DO_REGENERATE", 1);
        // The settings instance is fetched before the static getAppName is read; its return value
        // is not kept here. The app name keys the arrival and departure preferences below.
        AppSettings.getInstance(context);
        String curCity = AppSettings.getAppName();
        // 1 selects the "alternative" preference, which loads POIs through loadRatedPois and
        // loadPopularPois and sorts them. Any other value selects "popular", which uses
        // loadPoisByCategories and keeps the query order.
        int uDoVisitType = AppPreferences.getIntOr(context, "U_DO_VISIT_TYPE", 0);
        // Intensity scales the day budget (maxValue) and the number of days the POI totals can
        // fill. Below 0.25 it lowers each category's per-day limit by one, and at 0.95 or more it
        // turns on the chaining of nearby well rated POIs in the main pass.
        float uDoIntensity = AppPreferences.getFloat(context, "U_DO_INTENSITY", 1);


        //Trip startOn: morning(by default) or afternoon
        boolean isArrivalInThisMorning = (AppPreferences.getInstance(context).getBoolean("is_arrival_in_morning_".concat(String.valueOf(curCity)), true));

        //Trip durationOn: morning or afternoon(by default)
        boolean isDepartureInThisMorning = (AppPreferences.getInstance(context).getBoolean("is_departure_in_morning_".concat(String.valueOf(curCity)), false));

        // Is Regenerate Set
        boolean isRegenerate = uDoRegenerate == 1;

        // First day of the trip
        long dayStore = store.startDayMillis();

        // All three are cut to the start of their day, so the offsets below count whole days
        // whatever the time of day in the timestamps.
        long dayStart = CommonUtils.startOfDay(dayStore);
        long dayStartTrip = CommonUtils.startOfDay(dateFrom);
        long dayEndTrip = CommonUtils.startOfDay(dateTo);

        // from and to are zero-based day offsets from the trip's first day. For example, a
        // three-day range that starts two days after the trip start gives from 2 and to 4.
        // absDaysBetween is absolute, so a range that starts before the trip also gives a positive
        // offset.
        int from = (int) CommonUtils.absDaysBetween(dayStart, dayStartTrip);
        int to = from + (int) CommonUtils.absDaysBetween(dayStartTrip, dayEndTrip);

        // For example, a 20-day range gives 20, which is capped to 15 with to = from + 14.
        // requestedDays is not capped, so tripList still gets 20 itineraries, and every pass stops
        // at tripId > to.
        double plannedDays = to - from + 1;
        // Limit the number of days to 15
        if (plannedDays > 15) {
            plannedDays = 15;
            to = from + (int) plannedDays - 1;
        }

        // Vote threshold used for ranking the POIs
        int numberOfUserVote = 0;

        if (!cancelled) {
            try {
                // The vote totals can only shrink plannedDays and set the vote threshold. Index 1
                // drives the day count and indices 0 and 2 the threshold.
                int[] response = Poi.loadVoteTotals(this.dao);
                // response[1] divided by ten per unit of intensity gives the number of days the
                // POIs can fill. When that is fewer than the requested days, plannedDays shrinks to it
                // rounded up, e.g. 45 with intensity 1 gives 4.5, so plannedDays becomes 5.
                double m = response[1] / (10f * uDoIntensity);
                if (m > 0 && m < plannedDays) {
                    plannedDays = (int) Math.ceil(m);
                }

                // The threshold is response[0] divided by response[2], truncated to int. For
                // example, 5000 and 200 give 25. When response[2] is 0, both become 1, so the
                // threshold is 1 and there is no division by zero.
                double s = response[0];
                double n = response[2];
                if (n == 0) {
                    s = 1;
                    n = 1;
                }
                double numberOfAppVote = s / n;
                numberOfUserVote = (int) numberOfAppVote;

            } catch (Exception e) {
                // On any failure the totals are ignored: plannedDays keeps its value and
                // numberOfUserVote stays 0.
                AppUtils.logThrowable(e, false);
            }
        }

        // Arrival in the afternoon costs half a day
        if (!isArrivalInThisMorning) {
            plannedDays = plannedDays - 0.5;
        }
        // Departure in the morning costs half a day
        if (isDepartureInThisMorning) {
            // With both half days, 3 planned days become 2.0, and a single day with both becomes
            // 0.
            plannedDays = plannedDays - 0.5;
        }

        // Time budget of a full day
        double maxValue = (1000f * uDoIntensity) - 700;

        // maxValue is 300 at intensity 1 and 1300 at intensity 2. totalLimits is the budget of the
        // whole range, for example 300 × 2.5 = 750, and it is split among the categories below.
        double totalLimits = maxValue * plannedDays;

        // Initial offsets
        DoubleMap offsetMapping = new DoubleMap();

        // Favorite POIs
        ArrayList<Poi> src = new ArrayList<Poi>();

        // Categories
        SparseArray<CategoryQueries> categories = Poi.loadCategories(this.dao);
        // Without categories there is nothing to weight or query. Generation ends here, before any
        // stored visit is touched or any itinerary is built.
        if (categories.size() <= 0) {

            return;
        }

        // Refresh
        if (!cancelled) {
            // Offsets and favorites are only used when favorites are included (mode 1) or planned
            // alone (mode 2). In mode 0, offsetMapping and src stay empty.
            if (mode > 0) {
                int nModeZero;
                // nModeZero is only a switch between the keep branch (regenerate 0) and the
                // regenerate branch (regenerate 1).
                if (uDoRegenerate == 0) {
                    nModeZero = 1;
                } else {
                    nModeZero = 0;
                }
                int height = categories.size();
                for (int rowId = 0; rowId < height; rowId++) {
                    CategoryQueries category = categories.get(categories.keyAt(rowId));
                    int cId = category.index;
                    if (nModeZero != 0) {
                        // The offset is the time already reserved for the category by favorites.
                        // It is keyed by category index, the same key used for baseWeight and
                        // distributionLine.
                        offsetMapping.put(cId, category.upperBound);
                    } else if (isRegenerate) {
                        offsetMapping.put(cId, category.lowerBound);
                    }
                }

                if (nModeZero != 0) {
                    //Get favorite item;
                    src = Poi.getFavoritePois(this.dao);

                } else if (isRegenerate) {
                    //Get favorite item;
                    src = Poi.getGeniusFavoritePois(this.dao);
                }

            }
        }

        // Base weight
        SparseArray<Double> baseWeight = new SparseArray<Double>();
        double totalWeights = 0;

        int height = categories.size();
        for (int r = 0; r < height; r++) {
            CategoryQueries category = categories.get(categories.keyAt(r));
            // A scale of zero or less counts as 1. For example, offsets 2 and 1 with scales 0 and
            // 1 give weights 2 and 1, and a total of 3.
            double scale = (category.scale > 0)
                    ? category.scale : 1.0;
            double offset = scale * category.offset;
            baseWeight.put(category.index, offset);
            // Add to total weight
            totalWeights += offset;
        }
        DoubleMap categoryRatio = new DoubleMap();

        // Each weight becomes a fraction of the total, for example 2/3 and 1/3. categoryRatio is
        // also read later to set the per-day category limits in mark.
        for (int i = 0; i < baseWeight.size(); i++) {
            int cId = baseWeight.keyAt(i);
            double value = baseWeight.valueAt(i) / totalWeights;
            categoryRatio.put(cId, value);
        }

        // Distribution line
        DoubleMap distributionLine = new DoubleMap();
        // distributionLine holds each category's share of totalLimits in time units, for example
        // 2/3 × 600 = 400 and 1/3 × 600 = 200.
        Iterator catIter = categoryRatio.entrySet().iterator();
        while (catIter.hasNext()) {
            Map.Entry categoryEntry = (Map.Entry) catIter.next();
            double d = (Double) categoryEntry.getValue() * totalLimits;
            int fid = (Integer) categoryEntry.getKey();
            distributionLine.put(fid, d);
        }

        // Refine categories
        if (!cancelled) {
            if (mode > 0) {

                // totalWeights is reset here but only summed again when some category turned out
                // to be covered.
                totalWeights = 0;
                Iterator iterator = offsetMapping.entrySet().iterator();
                double remainingBudget = totalLimits;
                while (iterator.hasNext()) {
                    Map.Entry offsetEntry = (Map.Entry) iterator.next();
                    Double scale = (Double) offsetEntry.getValue();
                    Integer key = (Integer) offsetEntry.getKey();
                    // A category whose reserved offset is at least its share gets weight zero, and
                    // its offset is taken out of the remainingBudget left for the others.
                    double limitLine = (scale - distributionLine.getOrZero(key));
                    if (limitLine >= 0) {
                        // Category already covered by its offset
                        baseWeight.put(key, 0.0);
                        remainingBudget -= scale;
                    }
                }

                // Only when at least one category was covered are the remaining weights normalised
                // again and spread over remainingBudget, with zeroed categories getting 0. In the
                // example, weights 0 and 1 give the second category all 150.
                if (totalLimits != remainingBudget) {
                    //Init the new array and map to contain new distribution value
                    for (int i = 0; i < baseWeight.size(); i++) {
                        double value = baseWeight.valueAt(i);
                        totalWeights += value;
                    }

                    for (int i = 0; i < baseWeight.size(); i++) {
                        int cId = baseWeight.keyAt(i);
                        double value = baseWeight.valueAt(i) / totalWeights;
                        categoryRatio.put(cId, value);
                    }

                    iterator = categoryRatio.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry ratioEntry = (Map.Entry) iterator.next();
                        double n = (Double) ratioEntry.getValue() * remainingBudget;
                        Integer fid = (Integer) ratioEntry.getKey();
                        distributionLine.put(fid, n);
                    }
                }
                // Each category's line then loses its own offset, since that time is reserved for
                // the favorites. In the example, the covered category ends at 0 - 450 = -450, so
                // the main pass, which needs a positive budget, adds none of its POIs.
                iterator = distributionLine.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry n = (Map.Entry) iterator.next();
                    double fid = (Double) n.getValue();
                    Integer key = (Integer) n.getKey();
                    double m = fid - offsetMapping.getOrZero(key);
                    distributionLine.put(key, m);
                }
            }
        }

        // One itinerary per requested day, in day order, starting at tripId from. This is why
        // tripList.get(day - from) finds the itinerary whose tripId is day.
        ArrayList<Itinerary> tripList = new ArrayList<Itinerary>();

        // The picked starting point, else the accommodation. The location can be null; it is
        // used below only when non-null and i() holds.
        org.mapsforge.core.model.GeoPoint location = startPoint != null ? startPoint
                : Poi.findCurrentAccommodation(this.dao);

        if (!cancelled) {
            //Populate trip-list in each day.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT")); // creates calendar

            //Get start date
            c.setTimeInMillis(dateFrom); // sets calendar time/date

            // One itinerary is built per requested day, with tripId running from from to from + requestedDays
            // - 1. Days after to still get an entry but are skipped by every pass.
            for (int e = from; e <= (from + requestedDays - 1); e++) {
                if (cancelled) {
                    break;
                }
                // Each day starts with the full budget and no period restriction. Only the first
                // and last day below can change this.
                OpeningPeriod startOn = OpeningPeriod.ALL;
                double length = maxValue;
                // An afternoon arrival halves the first day's budget and starts it in the
                // afternoon. A morning departure halves the last day and limits it to the morning,
                // but only when to is the last requested day.
                if (((e == from) && !isArrivalInThisMorning) || ((e == to)
                        && (to == from + requestedDays - 1) && isDepartureInThisMorning)) {
                    // For example, maxValue 300 gives 150 for a half day. When a one-day range has
                    // both an afternoon arrival and a morning departure, the budget is halved once
                    // and the afternoon start wins.
                    length = length / 2;
                    startOn = (e == from) && !isArrivalInThisMorning ? OpeningPeriod.AFTERNOON : OpeningPeriod.MORNING;
                }
                // The day is read before it is advanced, so the first itinerary is dated dateFrom.
                Date visitDate = c.getTime();
                c.add(Calendar.DATE, 1);

                Itinerary itinerary;
                // The start location is passed only when it is non-null and i() holds; otherwise
                // the itinerary gets null.
                if (location != null && location.i()) {
                    itinerary = new Itinerary(location, e, length, visitDate, startOn);
                } else {
                    itinerary = new Itinerary(null, e, length, visitDate, startOn);
                }
                // Add to trip list
                tripList.add(itinerary);
            }
        }

        // Tracking visits
        ArrayList<Visit> bookmarks = new ArrayList<Visit>();
        // Do bookmark
        if (!cancelled) {
            // These are the trip's stored visits. Those whose day falls within from..to are either
            // removed (regenerate) or kept in their day; visits outside the range are left as they
            // are.
            bookmarks = Visit.loadItineraryVisits(this.dao);
            for (Visit item : bookmarks) {
                // dayNumber is one-based, so a visit on day 3 maps to offset 2, the same numbering
                // as tripId.
                int day = item.dayNumber - 1;
                if (day >= from && day <= to) {

                    if (uDoRegenerate != 0) {
                        // Remove the stored visit
                        if ((item.place != null) && item.place.isCompatible(userShareId)) {
                            // Only visits with a place that is compatible with the user's share id
                            // are removed. Visits without a place stay stored.
                            Visit.removeVisit(item.place.dbId, item.dayNumber, item.periodType, false, false, this.store.rowId, false, null, this.dao);
                        }
                    } else {
                        // Keep the stored visit in its day
                        tripList.get(day - from).addPoint(item.place);
                        tripList.get(day - from).addDistance(-item.place.duration);
                        // Remove limit
                        int cId = item.place.categoryId;
                        distributionLine.put(cId, distributionLine.getOrZero(cId) - item.place.duration);
                    }
                }
            }

            // Refresh trip
            if (bookmarks.size() > 0) {
                // The main trips are touched whenever any visit was loaded, even if none fell
                // within the range.
                Trip.touchMainTrips(this.dao);
            }
        }

        // Radius/category
        double maxRadius;
        // The radius factor falls as the trip grows. Above 2 up to 4 days gives 2.5, and 5 or more
        // gives 2.0. Everything else gives 3.0, which covers 2 days or fewer and also values
        // between 4 and 5 such as 4.5.
        if ((2.0 < plannedDays) && (plannedDays <= 4.0)) {
            maxRadius = 2.5;
        } else if (5.0 <= plannedDays) {
            maxRadius = 2.0;
        } else {
            maxRadius = 3.0;
        }

        // radiusLine first holds maxRadius × share / category radius, with 30 used when the
        // category is missing. For example, 3.0 × 200 / 30 = 20. Only the sign of this value is
        // read before it is replaced by the time budgets in the main pass.
        DoubleMap radiusLine = new DoubleMap();
        Iterator locationIter = distributionLine.entrySet().iterator();
        for (; locationIter.hasNext(); ) {
            Map.Entry distributionEntry = (Map.Entry) locationIter.next();
            Integer cId = (Integer) distributionEntry.getKey();
            CategoryQueries cat = categories.get(cId);
            double d = cat != null ? cat.radius : 30;

            double share = (Double) distributionEntry.getValue();
            double nLimit = maxRadius * share / d;
            radiusLine.put(cId, nLimit);
        }


        // Get list of locations/category
        String preference;

        if (uDoVisitType == 1) {
            preference = "alternative";
        } else {
            preference = "popular";
        }

        ArrayList<Integer> keyset = new ArrayList<Integer>();

        ArrayList<Poi> locations = new ArrayList<Poi>();
        ArrayList<Poi> firstArr = new ArrayList<Poi>();

        // In mode 2 the candidates are the favorites themselves. src is emptied, and later the two
        // lists are swapped, so the favorites that were not placed go through the closest-day
        // pass.
        if (!cancelled && mode == 2) {
            locations = (ArrayList<Poi>) src.clone();
            src.clear();
        } else if (!cancelled) {

            // Position/limit
            Iterator radiusIter = radiusLine.entrySet().iterator();
            for (; radiusIter.hasNext(); ) {
                if (cancelled) {
                    break;
                }

                Map.Entry radiusEntry = (Map.Entry) radiusIter.next();
                // Only categories with a positive share are queried. A category whose budget went
                // negative because of its offset contributes no POIs.
                if ((Double) radiusEntry.getValue() > 0) {
                    // Assign POIs to categories
                    int cId = categories.get((Integer) radiusEntry.getKey()).index;
                    keyset.add(cId);
                }
            }

            if (preference.equalsIgnoreCase("alternative")) {
                // The thresholds follow the vote average. With numberOfUserVote 40, the main list
                // uses 10, and the second list is bounded by 4 and 10.
                double voteThreshold = numberOfUserVote * 0.25;
                locations = Poi.loadRatedPois(keyset, voteThreshold, numberOfUserVote, this.dao);

            } else {
                //popular sorting is passed
                locations = Poi.loadPoisByCategories(keyset, this.dao);

            }

            if (preference.equalsIgnoreCase("alternative")) {

                double lowerVotes = numberOfUserVote * 0.1;
                double upperVotes = numberOfUserVote * 0.25;
                ArrayList<Poi> poisArr = Poi.loadPopularPois(keyset, lowerVotes, upperVotes, numberOfUserVote, this.dao);

                try {
                    // Both lists are ranked separately, and the second is appended after the
                    // first, so POIs of the main list are tried first in the passes below. If a
                    // sort throws, the exception is logged and the list keeps the order it has.
                    Collections.sort(locations, new RankComparator(preference, numberOfUserVote));
                    Collections.sort(poisArr, new RankComparator(preference, numberOfUserVote));
                } catch (Exception e) {

                    AppUtils.logThrowableWithMessage(e, false, "DCC4");
                }

                locations.addAll(poisArr);

                poisArr.clear();
            }
        }

        // Maximum number of visits per category and day
        IntegerMap mark = new IntegerMap();

        // mark holds the maximum number of visits per category and day. For example, a category
        // limit of 3 becomes 4 when the category has more than 80% of the weight, 2 when intensity
        // is below 0.25, and stays 3 otherwise. A category missing from categories gets no entry.
        Iterator iterator = categoryRatio.entrySet().iterator();
        for (; iterator.hasNext(); ) {
            Map.Entry item = (Map.Entry) iterator.next();
            CategoryQueries cat = categories.get((Integer) item.getKey());
            if (cat != null) {
                double d = (Double) item.getValue();
                if (d > 0.8) {
                    mark.put((Integer) item.getKey(), cat.limit + 1);
                } else {
                    boolean keepLimit;
                    if (uDoIntensity < 0.25) {
                        keepLimit = false;
                    } else {
                        keepLimit = true;
                    }
                    if (keepLimit) {
                        mark.put((Integer) item.getKey(), cat.limit);
                    } else {
                        mark.put((Integer) item.getKey(), cat.limit - 1);
                    }
                }
            }
        }

        // Solve for distance line
        if (!cancelled) {
            // From here on, radiusLine holds the time left per category, copied from
            // distributionLine. Each accepted POI subtracts its duration from it.
            catIter = radiusLine.entrySet().iterator();
            for (; catIter.hasNext(); ) {
                Map.Entry categoryEntry = (Map.Entry) catIter.next();
                Integer cId = (Integer) categoryEntry.getKey();
                double limit = distributionLine.getOrZero(cId);
                categoryEntry.setValue(limit);
            }

            // Add POIs to trip
            ArrayList<Poi> prFiltered = new ArrayList<Poi>();
            double distance;
            // Main pass: each candidate goes either to the first empty day that fits or to the
            // non-empty day whose points are closest to it. The distance rules, the category
            // budget and the per-day limit must all allow it.
            for (Poi poi : locations) {
                // Check for exists
                if (prFiltered.contains(poi)) {
                    continue;
                }

                // nSmallest is a sentinel far above any limit checked below, so a value under 500
                // or 1000 means a non-empty day was actually found.
                double nSmallest = 10000000;
                //entry to get distance
                int asc = 0;
                // An empty day was found
                int reId = 0;
                // Empty day
                int available = -1;
                // Closest day
                int nst = -1;
                for (; asc < tripList.size(); asc++) {
                    Itinerary itinerary = tripList.get(asc);
                    // Days before from and days that already have 12 points are skipped. The loop
                    // ends at the first day past to, since tripIds rise with the list index.
                    if ((itinerary.tripId < from) || (itinerary.points.size() >= 12)) {
                        continue;
                    }

                    // Out of loop
                    if (itinerary.tripId > to) {
                        break;
                    }

                    // Check for available trips
                    if ((itinerary.distance > (poi.duration * 0.7)) && poi.isOpenOn(itinerary.date, this.dao)) {

                        // Check for empty days
                        if ((reId == 0) && (itinerary.points.size() == 0)) {
                            reId = 1;
                            available = asc;
                            continue;
                        }

                        if (itinerary.points.size() != 0) {
                            // Among non-empty fitting days, the one with the smallest minimum
                            // distance to the POI is kept in nst.
                            distance = itinerary.minDistanceTo(poi);
                            if (distance < nSmallest) {
                                nst = asc;
                                nSmallest = distance;
                            }
                        }
                    }
                }

                // No day found
                if ((reId == 0) && (nst == -1)) {
                    continue;
                }

                // Try to add POI to trips
                Itinerary destinationItinerary;
                if (reId != 0) {
                    destinationItinerary = tripList.get(available);
                } else {
                    destinationItinerary = tripList.get(nst);
                }

                // A non-empty day closer than 500 wins over the empty day, which groups nearby
                // POIs. Resetting reId makes the distance limits below apply again.
                if ((reId != 0) && (nSmallest < 500)) {
                    reId = 0;
                    destinationItinerary = tripList.get(nst);
                }

                // Add POI to visit
                boolean check = true;

                // Get available distance
                double dis = destinationItinerary.maxDistanceTo(poi);
                // No destination may have any point more than 100000 away, whether the day is
                // empty or not.
                if (dis > 100000) {
                    check = false;
                }

                // Rated 4 or higher: at most 3500 from the day's points
                if (poi.rating2 >= 4) {

                    // These rating-based limits apply only when the POI goes to a non-empty day.
                    // For rating 4 or more, dis is the only limit, while lower ratings must also
                    // be within 1000 of the closest point.
                    if ((reId == 0) && (dis > 3500)) {
                        check = false;
                    }

                }
                // Rated under 4: at most 1000 from the closest and 3000 from the farthest point
                else {

                    if ((reId == 0) && (nSmallest > 1000)) {
                        check = false;
                    } else if ((reId == 0) && (dis > 3000)) {
                        check = false;
                    }

                }

                int cat = poi.categoryId;
                if (check) {
                    // The POI is refused when its category has no time left or the day already
                    // holds the category's maximum. An accepted POI can push the budget below
                    // zero, for example 20 left minus a duration of 60 gives -40, which blocks
                    // further POIs of that category.
                    Double timeLeft = radiusLine.getOrZero(cat);
                    if (!(timeLeft > 0) || destinationItinerary.visitCounts.getOrZero(cat) >= mark.getOrZero(cat)) {
                        check = false;
                    } else {
                        // Accept this point to trip
                        radiusLine.put(cat, timeLeft - poi.duration);
                    }
                }

                if (check) {
                    destinationItinerary.addDistance(-poi.duration);
                    destinationItinerary.addPoint(poi);

                    prFiltered.add(poi);

                    // Chaining runs only for trips of at least 3 days at an intensity of 0.95 or
                    // more. It adds further well rated POIs near the day that was just extended.
                    if ((plannedDays >= 3) && (uDoIntensity >= 0.95)) {
                        int checkedCount = 0;
                        for (Poi source : locations) {
                            // Check for available trips
                            if (!prFiltered.contains(source)
                                    && (destinationItinerary.distance > (source.duration * 0.7))
                                    && source.isOpenOn(destinationItinerary.date, this.dao) && (source.rating2 > 3.5)
                                    && (source.numberOfVotes > numberOfUserVote) && (destinationItinerary.minDistanceTo(source) < 500)) {
                                // Add POI
                                cat = source.categoryId;
                                Double timeLeft = radiusLine.getOrZero(cat);
                                // Check limit
                                if (timeLeft != null && timeLeft > 0 && destinationItinerary.visitCounts.getOrZero(cat) < mark.getOrZero(cat)) {
                                    // Accept this source for trip
                                    radiusLine.put(cat, timeLeft - source.duration);
                                    destinationItinerary.addDistance(-source.duration);
                                    destinationItinerary.addPoint(source);

                                    prFiltered.add(source);
                                }
                            }
                            // Every candidate counts, accepted or not.
                            checkedCount++;

                            // With exactly 3 planned days, the scan stops after more than half of
                            // the list is checked, for example after 21 of 40. In every case it
                            // stops once the day holds 12 points.
                            if (((plannedDays == 3) && (checkedCount > (locations.size() / 2)))
                                    || destinationItinerary.points.size() >= 12) {
                                break;
                            }
                        }
                    }
                }

            }

            //Remove added location in line
            TravelGuideUtils.removeItems(locations, prFiltered);
            prFiltered.clear();
        }

        if (!cancelled) {
            // Add POIs to trip if empty
            for (Itinerary fe : tripList) {
                if (fe.tripId < from) {
                    continue;
                }
                if (fe.tripId > to) {
                    break;
                }

                // Second pass: each day with time left and fewer than 12 points first gets one POI
                // within 3000 of its points. The POI's category must have budget, a positive
                // offset and room under its daily maximum.
                if (!cancelled && (fe.distance > 0) && (fe.points.size() < 12)) {
                    Poi poi = null;
                    int index = 0;

                    for (Poi source : locations) {
                        // Check for available trips
                        boolean check = (fe.distance > (source.duration * 0.7)) && (fe.minDistanceTo(source) <= 3000) && source.isOpenOn(fe.date, this.dao);
                        if (!check) {
                            index++;
                            continue;
                        }
                        // Check for total limit
                        int cat = source.categoryId;
                        Double timeLeft = radiusLine.getOrZero(cat);
                        if (!(timeLeft > 0)) {
                            index++;
                            continue;
                        }

                        // Check for category limit
                        CategoryQueries catx = categories.get(source.categoryId);
                        if (catx != null && catx.offset > 0 && fe.visitCounts.getOrZero(cat) < mark.getOrZero(cat)) {
                            // Set limit
                            radiusLine.put(cat, timeLeft - source.duration);
                        } else {
                            index++;
                            continue;
                        }

                        // index counts every skipped entry, so it equals the position of the
                        // chosen POI. The for-each is left by break before remove, so the list is
                        // not changed while it is iterated.
                        poi = source;
                        break;
                    }

                    // No usable POI: stop filling
                    if (poi == null) {
                        break;
                    }

                    // Add POI
                    fe.addDistance(-poi.duration);
                    fe.addPoint(poi);
                    // Remove for next time
                    locations.remove(index);
                }

                // The day then keeps taking POIs within 1000 until its time, the 12-point cap or
                // the candidates run out. There is no offset condition here.
                while (!cancelled && (fe.distance > 0) && (fe.points.size() < 12)) {
                    // Create an iteration
                    Poi poi = null;
                    int index = 0;

                    for (Poi source : locations) {
                        // Check for available trips
                        boolean check = (fe.distance > (source.duration * 0.7)) && (fe.minDistanceTo(source) <= 1000) && source.isOpenOn(fe.date, this.dao);
                        if (!check) {
                            index++;
                            continue;
                        }
                        // Check for total limit
                        int cat = source.categoryId;

                        Double timeLeft = radiusLine.getOrZero(cat);
                        if (!(timeLeft > 0)) {
                            index++;
                            continue;
                        }
                        // Check for category limit
                        if (fe.visitCounts.getOrZero(cat) < mark.getOrZero(cat)) {
                            // Set limit
                            radiusLine.put(cat, timeLeft - source.duration);
                        } else {
                            index++;
                            continue;
                        }

                        poi = source;
                        break;
                    }

                    // No usable POI
                    if (poi == null) {
                        break;
                    }

                    // Add POI
                    fe.addDistance(-poi.duration);
                    fe.addPoint(poi);
                    // Remove for next time
                    locations.remove(index);
                }
            }
        }

        // POIs still to place
        ArrayList<Poi> leftovers;
        // leftovers is the pool for the following passes. In mode 2 it is the src list that was
        // emptied earlier, so the leftover passes find nothing, and src now holds the favorites
        // that were not placed.
        if (!cancelled && mode == 2) {
            leftovers = src;
            src = locations;
        } else {
            leftovers = locations;
        }

        // Maximum number of POIs per day for the following passes
        double dayCapacity;
        if (!cancelled && mode > 0) {
            int totalPoints = 0;
            for (Itinerary fe : tripList) {
                totalPoints += fe.points.size();
            }
            // The capacity lowers 12 by the average number of points per planned day, counting the
            // favorites still to place and every itinerary in tripList. For example, 10 placed
            // plus 5 favorites over 2.5 days gives 12 - 6 = 6. In mode 0 it stays 12.
            dayCapacity = 12.0 - (totalPoints + src.size()) / plannedDays;

            // Put each favorite into the closest day, preferring days below capacity
            for (Poi favorite : src) {
                // Each list keeps at most one entry, [tripId, score], for the best day so far. The
                // tripId, less from, is later used as an index into tripList.
                LinkedList<Number[]> crowded = new LinkedList<Number[]>();
                LinkedList<Number[]> free = new LinkedList<Number[]>();
                for (Itinerary fe : tripList) {
                    if (fe.tripId >= from) {
                        if (fe.tripId > to) {
                            break;
                        }
                        if (favorite.isOpenOn(fe.date, this.dao)) {
                            double dist = fe.minDistanceTo(favorite);
                            if (fe.points.size() > dayCapacity) {
                                // Days above capacity are penalised in proportion to their excess.
                                // For example, a distance of 800 with 8 points against a capacity
                                // of 6 scores 800 + 2 × 800 / 4 = 1200.
                                double weighted = dist + (fe.points.size() - dayCapacity) * dist / 4.0;
                                if (crowded.size() == 0
                                        || weighted < crowded.getLast()[1].doubleValue()) {
                                    if (crowded.size() != 0) {
                                        crowded.removeLast();
                                    }
                                    crowded.add(new Number[]{fe.tripId, Double.valueOf(weighted)});
                                }
                            } else if (free.size() == 0 || free.getLast()[1].doubleValue() > dist) {
                                if (free.size() != 0) {
                                    free.removeLast();
                                }
                                free.add(new Number[]{fe.tripId, Double.valueOf(dist)});
                            }
                        }
                    }
                }
                // A day below capacity is always preferred, even when a crowded day is closer. A
                // favorite that is open on no day in the range is not placed.
                if (free.size() > 0) {
                    int day = free.getLast()[0].intValue() - from;
                    tripList.get(day).addDistance(-favorite.duration);
                    tripList.get(day).addPoint(favorite);
                } else if (crowded.size() > 0) {
                    int day = crowded.getLast()[0].intValue() - from;
                    tripList.get(day).addDistance(-favorite.duration);
                    tripList.get(day).addPoint(favorite);
                }
                crowded.clear();
                free.clear();
            }
        } else {
            dayCapacity = 12.0;
        }

        // Add close POIs to days with time left
        ArrayList<Poi> added = new ArrayList<Poi>();
        // Top-up pass: each day below capacity with time left takes every leftover within 1000
        // that is open and fits its remaining time. The capacity is checked once per day, before
        // the scan.
        if (!cancelled && mode < 2) {
            for (Itinerary fe : tripList) {
                if (fe.tripId < from || fe.points.size() >= dayCapacity) {
                    continue;
                }
                if (fe.tripId > to) {
                    break;
                }
                if (fe.distance > 0) {
                    for (Poi source : leftovers) {
                        if (source.isOpenOn(fe.date, this.dao) && fe.distance > source.duration * 0.7 && fe.minDistanceTo(source) < 1000) {
                            fe.addDistance(-source.duration);
                            fe.addPoint(source);
                            added.add(source);
                            int cat = source.categoryId;
                            // The point is added even when its category is at the daily maximum.
                            // Only the category budget is left unchanged in that case.
                            if (fe.visitCounts.getOrZero(cat) < mark.getOrZero(cat)) {
                                radiusLine.put(cat, radiusLine.getOrZero(cat) - source.duration);
                            }
                        }
                    }
                    // Removal waits until the scan is over, because leftovers is being iterated.
                    CommonUtils.removeItems(leftovers, added);
                    added.clear();
                }
            }
        }
        added.clear();
        if (!cancelled && mode < 2) {
            for (Itinerary fe : tripList) {
                if (fe.tripId < from || fe.points.size() >= dayCapacity) {
                    continue;
                }
                if (fe.tripId > to) {
                    break;
                }
                // Days with at least a third of the full budget left take leftovers within 2000.
                // For example, with maxValue 300 that means 100 or more left.
                if (fe.distance >= maxValue / 3.0) {
                    for (Poi source : leftovers) {
                        if (fe.distance > source.duration * 0.7 && source.isOpenOn(fe.date, this.dao) && fe.minDistanceTo(source) < 2000) {
                            fe.addDistance(-source.duration);
                            fe.addPoint(source);
                            added.add(source);
                            int cat = source.categoryId;
                            if (fe.visitCounts.getOrZero(cat) < mark.getOrZero(cat)) {
                                radiusLine.put(cat, radiusLine.getOrZero(cat) - source.duration);
                            }
                        }
                    }
                    CommonUtils.removeItems(leftovers, added);
                    added.clear();
                }
            }
        }

        // Move POIs from nearly full days to days that are closer to them
        for (Itinerary fe : tripList) {
            // Move pass: a day below capacity takes points from nearly full days when those points
            // lie clearly closer to it. This pass runs in every mode, whether cancelled is set or
            // not.
            if (fe.tripId < from || fe.points.size() >= dayCapacity) {
                continue;
            }
            if (fe.tripId > to) {
                break;
            }
            for (Itinerary other : tripList) {
                if (other.tripId >= from) {
                    if (other.tripId > to) {
                        break;
                    }
                    double otherDistance = other.distance;
                    // A day is nearly full when less than 15% of the budget is left, for example
                    // less than 45 of 300.
                    double lowLimit = maxValue * 0.15;
                    if (otherDistance < lowLimit && other != fe) {
                        boolean moved = true;
                        moveLoop:
                        while (moved && other.distance < lowLimit) {
                            for (Poi point : other.points) {
                                double near = fe.minDistanceTo(point);
                                double current = other.minDistanceTo(point);
                                // A point moves when it is more than 500 closer to the receiving
                                // day, or when it lies within 500 of that day and is more than 250
                                // closer. For example, 1400 vs 800 moves the point, and 700 vs 400
                                // moves it through the second rule.
                                if (fe.distance >= point.duration * 0.7 && point.isOpenOn(fe.date, this.dao)
                                        && (current > near + 500 || near < 500 && current - near > 250) && fe.distance >= 0) {
                                    // After a move, the labelled continue restarts the scan of
                                    // other.points, because that list was just changed. The loop
                                    // ends when nothing moves or other has enough time left again.
                                    other.removePoint(point);
                                    other.addDistance(point.duration);
                                    fe.addPoint(point);
                                    fe.addDistance(-point.duration);
                                    moved = true;
                                    continue moveLoop;
                                }
                            }
                            moved = false;
                        }
                    }
                }
            }
        }

        // Fill days that still have a fifth of their time left
        if (!cancelled && mode < 2) {
            for (Itinerary fe : tripList) {
                if (fe.tripId < from) {
                    continue;
                }
                if (fe.tripId > to) {
                    break;
                }
                // A day with more than a fifth of the budget left gets one fitting leftover within
                // 100000 whose category is under its daily maximum. The category budget is charged
                // but not required to be positive.
                if (!cancelled && fe.distance > 0.2 * maxValue) {
                    Poi poi = null;
                    int index = 0;
                    for (Poi source : leftovers) {
                        if (!(fe.distance >= source.duration * 0.7) || !(fe.minDistanceTo(source) <= 100000) || !source.isOpenOn(fe.date, this.dao)) {
                            index++;
                            continue;
                        }
                        int cat = source.categoryId;
                        if (fe.visitCounts.getOrZero(cat) >= mark.getOrZero(cat)) {
                            index++;
                            continue;
                        }
                        radiusLine.put(cat, radiusLine.getOrZero(cat) - source.duration);
                        poi = source;
                        break;
                    }
                    // With no match, continue moves on to the next day and skips that day's fill
                    // loop below.
                    if (poi == null) {
                        continue;
                    }
                    fe.addDistance(-poi.duration);
                    fe.addPoint(poi);
                    leftovers.remove(index);
                }
                // The day then fills with leftovers within 1000 while it has time and is below
                // capacity.
                while (!cancelled && fe.distance > 0 && fe.points.size() < dayCapacity) {
                    Poi poi = null;
                    int index = 0;
                    for (Poi source : leftovers) {
                        if (fe.distance >= source.duration * 0.7 && fe.minDistanceTo(source) <= 1000 && source.isOpenOn(fe.date, this.dao)) {
                            int cat = source.categoryId;
                            if (fe.visitCounts.getOrZero(cat) < mark.getOrZero(cat)) {
                                radiusLine.put(cat, radiusLine.getOrZero(cat) - source.duration);
                                poi = source;
                                break;
                            }
                        }
                        // index also grows for POIs that pass the distance test but fail the
                        // category maximum, so it still points at the chosen entry.
                        index++;
                    }
                    if (poi == null) {
                        break;
                    }
                    fe.addDistance(-poi.duration);
                    fe.addPoint(poi);
                    leftovers.remove(index);
                }
            }
        }

        // Drop far away or weakly rated POIs from days that are nearly full
        if (!cancelled && mode < 2) {
            for (Itinerary fe : tripList) {
                // Removal pass: only days with at least two points in the range are checked.
                if (fe.tripId < from || fe.points.size() < 2) {
                    continue;
                }
                if (fe.tripId > to) {
                    break;
                }
                boolean removed = true;
                removeLoop:
                while (removed) {
                    for (Poi point : fe.points) {
                        double dist = fe.minDistanceTo(point);
                        // A point is a removal candidate only if it is neither fixed nor a
                        // favorite and lies more than 2000 from the day's points, and only while
                        // less than 15% of the budget is left.
                        if (!point.isFixed && (fe.distance < maxValue * 0.15 && !point.favorite && dist > 2000)) {
                            // A candidate within 4000 is kept if it meets the bar of the active
                            // preference. Under "popular" that is a rating of at least 3.6, under
                            // "alternative" at least 4.0, and in both cases at least
                            // numberOfUserVote votes. Anything farther than 4000 is always
                            // removed.
                            if (!(dist > 4000) && ((!preference.equalsIgnoreCase("popular")
                                    || !(point.rating2 < 3.6) && point.numberOfVotes >= numberOfUserVote)
                                    && (!preference.equalsIgnoreCase("alternative")
                                    || !(point.rating2 < 4.0F) && point.numberOfVotes >= numberOfUserVote))) {
                                continue;
                            }
                            fe.addDistance(point.duration);
                            fe.removePoint(point);
                            int cat = point.categoryId;
                            // The removed point's duration goes back to its category, and the
                            // labelled continue restarts the scan of the changed list.
                            radiusLine.put(cat, radiusLine.getOrZero(cat) + point.duration);
                            continue removeLoop;
                        }
                    }
                    removed = false;
                }
            }
        }

        added.clear();
        if (!cancelled && mode < 2) {
            for (Itinerary fe : tripList) {
                if (fe.tripId < from || fe.points.size() >= dayCapacity) {
                    continue;
                }
                if (fe.tripId > to) {
                    break;
                }
                if (fe.distance > 0) {
                    for (Poi source : leftovers) {
                        // Further top-ups with tighter radii: first within 500, then in the next
                        // pass within 1000, with the same rules as the earlier top-up.
                        if (source.isOpenOn(fe.date, this.dao) && (fe.distance > source.duration * 0.7 && fe.minDistanceTo(source) < 500)) {
                            fe.addDistance(-source.duration);
                            fe.addPoint(source);
                            added.add(source);
                            int cat = source.categoryId;
                            if (fe.visitCounts.getOrZero(cat) < mark.getOrZero(cat)) {
                                radiusLine.put(cat, radiusLine.getOrZero(cat) - source.duration);
                            }
                        }
                    }
                    CommonUtils.removeItems(leftovers, added);
                    added.clear();
                }
            }
        }
        added.clear();
        if (!cancelled && mode < 2) {
            for (Itinerary fe : tripList) {
                if (fe.tripId < from || fe.points.size() >= dayCapacity) {
                    continue;
                }
                if (fe.tripId > to) {
                    break;
                }
                if (fe.distance > 0) {
                    for (Poi source : leftovers) {
                        if (source.isOpenOn(fe.date, this.dao) && (fe.distance > source.duration * 0.7 && fe.minDistanceTo(source) < 1000)) {
                            fe.addDistance(-source.duration);
                            fe.addPoint(source);
                            added.add(source);
                            int cat = source.categoryId;
                            if (fe.visitCounts.getOrZero(cat) < mark.getOrZero(cat)) {
                                radiusLine.put(cat, radiusLine.getOrZero(cat) - source.duration);
                            }
                        }
                    }
                    CommonUtils.removeItems(leftovers, added);
                    added.clear();
                }
            }
        }

        // Further POIs of the categories that still have room
        if (!cancelled && mode < 2) {
            // Each category that still has time left is queried again by category id. This gives a
            // fresh pool, firstArr, that is independent of leftovers.
            for (Map.Entry<Integer, Double> entry : (java.util.Set<Map.Entry<Integer, Double>>) radiusLine.entrySet()) {
                if (entry.getValue().doubleValue() > 0.0) {
                    CategoryQueries category = categories.get(entry.getKey().intValue());
                    if (category != null) {
                        firstArr.addAll(Poi.loadPoisByCategories(new ArrayList<>(java.util.Collections.singletonList(category.id)), this.dao));
                    }
                }
            }
            // The days' points are not stored yet, so the query still gives them: each is planned once.
            for (Itinerary fe : tripList) {
                CommonUtils.removeItems(firstArr, fe.points);
            }
        }

        if (!cancelled && mode < 2) {
            for (Itinerary fe : tripList) {
                if (fe.tripId < from) {
                    continue;
                }
                if (fe.tripId > to) {
                    break;
                }
                double remaining = fe.distance;
                double lowLimit = maxValue * 0.15;
                // Only empty days with more than 15% of the budget left get a first POI from this
                // pool. Unlike the 70% rule elsewhere, the POI's whole duration must fit.
                if (remaining > lowLimit && fe.points.size() < dayCapacity && fe.points.size() == 0) {
                    try {
                        // The pool is sorted against the day's points, which are empty here, so
                        // every distance stays at the comparator's sentinel.
                        Collections.sort(firstArr, new DistanceComparator(fe.points));
                    } catch (Exception e) {
                        AppUtils.logThrowableWithMessage(e, false, "DCC");
                    }
                    Poi poi = null;
                    int index = 0;
                    for (Poi source : firstArr) {
                        if (!(fe.distance >= source.duration) || !source.isOpenOn(fe.date, this.dao)) {
                            index++;
                            continue;
                        }
                        int cat = source.categoryId;
                        if (!(radiusLine.getOrZero(cat) > 0) || fe.visitCounts.getOrZero(cat) >= mark.getOrZero(cat)) {
                            index++;
                            continue;
                        }
                        radiusLine.put(cat, radiusLine.getOrZero(cat) - source.duration);
                        poi = source;
                        break;
                    }
                    // No usable POI: stop filling
                    if (poi == null) {
                        break;
                    }
                    fe.addDistance(-poi.duration);
                    fe.addPoint(poi);
                    firstArr.remove(index);
                    // The chosen POI is also taken out of leftovers, so the later passes cannot
                    // place it a second time.
                    leftovers.remove(poi);
                }
                // While the day has more than 15% left and is below capacity, the pool is sorted
                // again against the day's current points before each pick. Picks must lie within
                // 1000 and their category must still have time.
                while (fe.distance > lowLimit && fe.points.size() < dayCapacity) {
                    try {
                        Collections.sort(firstArr, new DistanceComparator(fe.points));
                    } catch (Exception e) {
                        AppUtils.logThrowableWithMessage(e, false, "DCC2");
                    }
                    Poi poi = null;
                    int index = 0;
                    for (Poi source : firstArr) {
                        if (fe.minDistanceTo(source) <= 1000 && fe.distance >= source.duration * 0.7 && source.isOpenOn(fe.date, this.dao)) {
                            int cat = source.categoryId;
                            if (radiusLine.getOrZero(cat) > 0 && fe.visitCounts.getOrZero(cat) < mark.getOrZero(cat)) {
                                radiusLine.put(cat, radiusLine.getOrZero(cat) - source.duration);
                                poi = source;
                                break;
                            }
                        }
                        index++;
                    }
                    if (poi == null) {
                        break;
                    }
                    fe.addDistance(-poi.duration);
                    fe.addPoint(poi);
                    firstArr.remove(index);
                    leftovers.remove(poi);
                }
            }
        }

        // Fill days with few POIs
        if (!cancelled && mode < 2) {
            for (Itinerary fe : tripList) {
                if (fe.tripId < from) {
                    continue;
                }
                if (fe.tripId > to) {
                    break;
                }
                // Days with more than a fifth of the budget left but fewer than 4 points get one
                // leftover from anywhere within 100000. As in the earlier pass, continue skips
                // that day's fill loop when nothing matches.
                if (!cancelled && fe.distance > 0.2 * maxValue && fe.points.size() < 4) {
                    Poi poi = null;
                    int index = 0;
                    for (Poi source : leftovers) {
                        if (!(fe.distance >= source.duration * 0.7) || !(fe.minDistanceTo(source) <= 100000) || !source.isOpenOn(fe.date, this.dao)) {
                            index++;
                            continue;
                        }
                        int cat = source.categoryId;
                        if (fe.visitCounts.getOrZero(cat) >= mark.getOrZero(cat)) {
                            index++;
                            continue;
                        }
                        radiusLine.put(cat, radiusLine.getOrZero(cat) - source.duration);
                        poi = source;
                        break;
                    }
                    if (poi == null) {
                        continue;
                    }
                    fe.addDistance(-poi.duration);
                    fe.addPoint(poi);
                    leftovers.remove(index);
                }
                // This is followed by the same fill within 1000 that runs while the day has time
                // and is below capacity.
                while (!cancelled && fe.distance > 0 && fe.points.size() < dayCapacity) {
                    Poi poi = null;
                    int index = 0;
                    for (Poi source : leftovers) {
                        if (fe.distance >= source.duration * 0.7 && fe.minDistanceTo(source) <= 1000 && source.isOpenOn(fe.date, this.dao)) {
                            int cat = source.categoryId;
                            if (fe.visitCounts.getOrZero(cat) < mark.getOrZero(cat)) {
                                radiusLine.put(cat, radiusLine.getOrZero(cat) - source.duration);
                                poi = source;
                                break;
                            }
                        }
                        index++;
                    }
                    if (poi == null) {
                        break;
                    }
                    fe.addDistance(-poi.duration);
                    fe.addPoint(poi);
                    leftovers.remove(index);
                }
            }
        }

        // Drop the lowest ranked POIs from overbooked days
        if (!cancelled && mode < 2) {
            for (Itinerary fe : tripList) {
                if (fe.tripId < from) {
                    continue;
                }
                if (fe.tripId > to) {
                    break;
                }
                double remaining = fe.distance;
                // A day counts as overbooked when it has spent more than 15% beyond its budget,
                // for example below -45 with maxValue 300.
                double overLimit = -maxValue * 0.15;
                if (remaining < overLimit) {
                    ArrayList<Poi> reduced = new ArrayList<Poi>();
                    for (Poi point : fe.points) {
                        if (!point.favorite && !point.isFixed) {
                            // Only points that are neither favorite nor fixed are ranked and can
                            // be dropped.
                            reduced.add(point);
                        }
                    }
                    try {
                        Collections.sort(reduced, new RankComparator(preference, numberOfUserVote));
                    } catch (Exception e) {
                        AppUtils.logThrowableWithMessage(e, false, "DCC3");
                    }
                    // The points ranked last are dropped, returning their time to the day, until
                    // it is no longer overbooked or only 2 ranked points remain. Dropped points
                    // are not returned to leftovers or to their category budget.
                    while (fe.distance < overLimit && reduced.size() > 2) {
                        fe.addDistance(reduced.get(reduced.size() - 1).duration);
                        reduced.remove(reduced.size() - 1);
                    }
                    // Favorites and fixed points are appended after the ranked ones, and the day's
                    // list is replaced, so they always survive this pass.
                    for (Poi point : fe.points) {
                        if (!point.favorite && !point.isFixed) {
                            continue;
                        }
                        reduced.add(point);
                    }
                    fe.points = reduced;
                }
            }
        }

        // Store the result
        if (!cancelled) {
            // In keep mode, the stored visits in the range were copied into their days earlier.
            // They are removed now and stored again with the rest of the plan below.
            if (uDoRegenerate == 0) {
                for (Visit item : bookmarks) {
                    int day = item.dayNumber - 1;
                    if (day >= from && day <= to && item.place.isCompatible(userShareId)) {
                        Visit.removeVisit(item.place.dbId, item.dayNumber, item.periodType, true, false, this.store.rowId, false, null, this.dao);
                    }
                }
                if (bookmarks.size() > 0) {
                    Trip.touchMainTrips(this.dao);
                }
            }
            for (Itinerary fe : tripList) {
                if (fe.tripId < from) {
                    continue;
                }

                // Storing stops at the first day past to, or as soon as the plan is cancelled.
                if (fe.tripId > to || cancelled) {
                    break;
                }
                // Each day is optimised twice and then split into OpeningPeriod groups. Every
                // compatible point is stored with the one-based day number tripId + 1 and the id
                // of its period.
                fe.optimize();
                //optimize 1 more time to refine the result
                fe.optimize();
                fe.splitByCategory();

                for (Map.Entry<OpeningPeriod, ArrayList<Poi>> pair : fe.pointsByCategory.entrySet()) {
                    if (cancelled) {
                        break;
                    }
                    ArrayList<Poi> points = pair.getValue();
                    for (Poi point : points) {
                        if (cancelled) {
                            break;
                        }
                        if (point.isCompatible(userShareId)) {

                            Visit.appendVisit(point.dbId, fe.tripId + 1, pair.getKey().id, this.store.rowId, null, this.dao);
                        }

                    }
                }
                // The trip cache is cleared after each day's visits are written.
                Trip.clearCache();
            }
        }

        // Clear ArrayList
        tripList.clear();
        // All working lists are emptied before returning. In mode 2, leftovers and src were
        // swapped, so both are cleared either way.
        leftovers.clear();
        firstArr.clear();
        src.clear();
    }

    /**
     * Implement method compare of Comparator
     */
    private static final class RankComparator implements Comparator {
        /**
         * Either "popular" or "alternative" in this file's calls. A null mode skips every
         * trade-off rule.
         */
        private final String mode;
        /**
         * The vote threshold used to scale vote differences in the trade-off rules.
         */
        private final int value;

        private RankComparator(String defPreference, int numbersOfAppVote) {
            this.mode = defPreference;
            this.value = numbersOfAppVote;
        }

        @Override
        public final int compare(Object o1, Object o2) {
            Poi left = (Poi) o1;
            Poi right = (Poi) o2;
            // Null entries are ordered against non-null ones before any field is read, so the
            // comparison never dereferences null.
            if (left == null && right == null) {
                return ComparisonResult.NSOrderedSame.value;
            } else if (right == null && left != null) {
                return ComparisonResult.NSOrderedDescending.value;
            } else if (left == null && right != null) {
                return ComparisonResult.NSOrderedAscending.value;
            } else {

                int leftVote = left.numberOfVotes;
                double leftRate = left.rating2;

                int rightVote = right.numberOfVotes;
                double rightRate = right.rating2;

                // A POI that is at least as high as the other in both rating and votes wins
                // outright, and a full tie returns NSOrderedSame.
                if (leftRate == rightRate && leftVote == rightVote) {
                    return ComparisonResult.NSOrderedSame.value;
                }

                //If left record has both vote and rate at least as high as right record, return orderedAscending immediately
                else if (leftRate >= rightRate && leftVote >= rightVote) {
                    return ComparisonResult.NSOrderedAscending.value;
                }

                //If right record has both vote and rate at least as high as left record, return orderedDescending immediately
                else if (rightRate >= leftRate && rightVote >= leftVote) {
                    return ComparisonResult.NSOrderedDescending.value;
                } else if (rightRate >= leftRate + 2) {
                    return ComparisonResult.NSOrderedDescending.value;
                } else if (leftRate >= rightRate + 2) {
                    return ComparisonResult.NSOrderedAscending.value;
                } else if (this.mode != null) {
                    double diffRate;
                    if ((leftRate > rightRate) && (leftVote < rightVote)) {
                        if (this.mode.equalsIgnoreCase("top")) {
                            diffRate = leftRate - rightRate;
                            if (diffRate < 1) {
                                // In "top" mode, the better rated side wins if its vote deficit
                                // stays under a share of the threshold that grows with the rating
                                // gap. For example, with a threshold of 40 and a gap of 0.5, a
                                // deficit under 14 wins.
                                if ((rightVote - leftVote) < (this.value * 0.35)) {
                                    return ComparisonResult.NSOrderedAscending.value;
                                } else {
                                    return ComparisonResult.NSOrderedDescending.value;
                                }
                            } else if (diffRate < 2) {
                                if ((rightVote - leftVote) < (this.value * 0.4)) {
                                    return ComparisonResult.NSOrderedAscending.value;
                                } else {
                                    return ComparisonResult.NSOrderedDescending.value;
                                }
                            } else if (diffRate < 3) {
                                if ((rightVote - leftVote) < (this.value * 0.44999999999999996)) {
                                    return ComparisonResult.NSOrderedAscending.value;
                                } else {
                                    return ComparisonResult.NSOrderedDescending.value;
                                }
                            } else if (diffRate < 4) {
                                if ((rightVote - leftVote) < (this.value * 0.5)) {
                                    return ComparisonResult.NSOrderedAscending.value;
                                } else {
                                    return ComparisonResult.NSOrderedDescending.value;
                                }
                            } else {
                                if ((rightVote - leftVote) < (this.value * 0.55)) {
                                    return ComparisonResult.NSOrderedAscending.value;
                                } else {
                                    return ComparisonResult.NSOrderedDescending.value;
                                }
                            }
                        } else if (this.mode.equalsIgnoreCase("popular")) {
                            diffRate = leftRate - rightRate;
                            int diffVote = (rightVote - leftVote);
                            // diffVote / value is integer division. For example, a gap of 0.5 with
                            // 30 fewer votes and a threshold of 25 gives 30 / 25 = 1, and since
                            // 0.5 > 1 is false, the better voted side wins.
                            if ((diffRate > diffVote / this.value)) {
                                return ComparisonResult.NSOrderedAscending.value;
                            } else {
                                return ComparisonResult.NSOrderedDescending.value;
                            }
                        } else if (this.mode.equalsIgnoreCase("alternative")) {

                            // In "alternative" mode, a rating lead over 1 wins, and so does a vote
                            // deficit under 10. Otherwise the better voted side wins.
                            if ((leftRate - rightRate) > 1) {
                                return ComparisonResult.NSOrderedAscending.value;
                            } else if ((rightVote - leftVote) < 10) {
                                return ComparisonResult.NSOrderedAscending.value;
                            } else {
                                return ComparisonResult.NSOrderedDescending.value;
                            }
                        }
                    } else if ((rightRate > leftRate) && (rightVote < leftVote)) {
                        if (this.mode.equalsIgnoreCase("top")) {
                            diffRate = (rightRate - leftRate);
                            if (diffRate < 1) {
                                if ((leftVote - rightVote) < (this.value * 0.35)) {
                                    return ComparisonResult.NSOrderedDescending.value;
                                } else {
                                    return ComparisonResult.NSOrderedAscending.value;
                                }
                            } else if (diffRate < 2) {
                                if ((leftVote - rightVote) < (this.value * 0.4)) {
                                    return ComparisonResult.NSOrderedDescending.value;
                                } else {
                                    return ComparisonResult.NSOrderedAscending.value;
                                }
                            } else if (diffRate < 3) {
                                if ((leftVote - rightVote) < (this.value * 0.44999999999999996)) {
                                    return ComparisonResult.NSOrderedDescending.value;
                                } else {
                                    return ComparisonResult.NSOrderedAscending.value;
                                }
                            } else if (diffRate < 4) {
                                if ((leftVote - rightVote) < (this.value * 0.5)) {
                                    return ComparisonResult.NSOrderedDescending.value;
                                } else {
                                    return ComparisonResult.NSOrderedAscending.value;
                                }
                            } else {
                                if ((leftVote - rightVote) < (this.value * 0.55)) {
                                    return ComparisonResult.NSOrderedDescending.value;
                                } else {
                                    return ComparisonResult.NSOrderedAscending.value;
                                }
                            }
                        } else if (this.mode.equalsIgnoreCase("popular")) {
                            diffRate = rightRate - leftRate;
                            int diffVote = (leftVote - rightVote);
                            if ((diffRate > diffVote / this.value)) {
                                return ComparisonResult.NSOrderedDescending.value;
                            } else {
                                return ComparisonResult.NSOrderedAscending.value;
                            }
                        } else if (this.mode.equalsIgnoreCase("alternative")) {

                            if ((rightRate - leftRate) > 1) {
                                return ComparisonResult.NSOrderedDescending.value;
                            } else if ((leftVote - rightVote) < 10) {
                                return ComparisonResult.NSOrderedDescending.value;
                            } else {
                                return ComparisonResult.NSOrderedAscending.value;
                            }

                        }
                    }
                }
            }
            // Reached when the mode matches none of the named ones, or when mode is null.
            return ComparisonResult.NSOrderedAscending.value;

        }
    }

    /**
     * Implement method compare of Comparator
     */
    public static final class DistanceComparator implements Comparator {
        /**
         * Holds the list passed in, not a copy, so it always reflects the day's current points.
         */
        private final ArrayList<Poi> candidates;

        private DistanceComparator(ArrayList<Poi> defPr) {
            this.candidates = defPr;
        }

        @Override
        public final int compare(Object o1, Object o2) {
            Poi left = (Poi) o1;
            Poi right = (Poi) o2;
            if (left == null && right == null) {
                return ComparisonResult.NSOrderedSame.value;
            } else if (right == null && left != null) {
                return ComparisonResult.NSOrderedDescending.value;
            } else if (left == null && right != null) {
                return ComparisonResult.NSOrderedAscending.value;
            } else {

                // The sentinel stays in place for both POIs when the list is empty, so they
                // compare as NSOrderedSame.
                double defDistance = 100000000;
                double leftDistance = defDistance;
                double rightDistance = defDistance;
                // Find Shortest Distance
                for (Poi entry : candidates) {
                    leftDistance = Math.min(left.distanceTo(entry), leftDistance);
                    rightDistance = Math.min(right.distanceTo(entry),
                            rightDistance);
                }

                // The POI whose closest point is farther gets NSOrderedAscending and the nearer
                // one NSOrderedDescending. For example, 1200 against 300 returns
                // NSOrderedAscending.
                if (leftDistance > rightDistance) {
                    return ComparisonResult.NSOrderedAscending.value;
                } else if (leftDistance < rightDistance) {
                    return ComparisonResult.NSOrderedDescending.value;
                } else {
                    return ComparisonResult.NSOrderedSame.value;
                }


            }

        }

    }
}
