/*
 * Runs one route calculation between an origin and a destination and hands the result to a
 * RouteDao. calculate first lets the DAO load a trip into this router and returns early when
 * requestId is then set. Otherwise it runs either a transit search through MetroRouter or a direct
 * RouteSolver search. Both paths fill point and instruction lists, update totalTime, and pass the
 * lists to notifyResult, which saves them under a fresh random requestId when buildSteps gave a
 * non-zero result. cancel and destroy clear requestId, mark the router failed and release the
 * active solver.
 */
package com.velbevik.guidance;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.dao.RouteDao;
import com.velbevik.dao.TripDao;
import com.velbevik.itinerary.MetroRouter;
import com.velbevik.itinerary.RouteSolver;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Calculates a route between two locations and stores it through a RouteDao.
 */
public final class Router {

	public GeoPoint destination;
	public GeoPoint origin;
	
    private String storageDir;
    /**
     * Volatile, so a clear from cancel or destroy on another thread is visible to the calculating
     * thread. Each calculation assigns a new random UUID.
     */
    public volatile String requestId;

    public boolean active = true;
    public boolean hasRoute = false;
    
    public int errorResId;
    /**
     * Only the constructor sets this false. After a calculation throws or cancel or destroy runs,
     * later transit searches on this router skip findRoute and buildSteps.
     */
    private boolean failed;

    public double totalTime = 0;
    private RouteSolver calculator = null;

    public Router(android.content.Context context, TripDao tripDao) {
        this.storageDir = AppPaths.getInstance(context).getRoutePath(tripDao)+"/";
        this.failed = false;
        this.errorResId = -1;
    }
    

    public final boolean isFailed() {
    	return failed;
    }
        

    /**
     * Perform calculation of the path between the given locations of origin and destination, with
     * or without stops in different public transport entities.
     */
    public final boolean calculate(android.content.Context ctx, GeoPoint dest, GeoPoint ori, RouteDao routeDao, boolean stopsRequired) {
    	
        this.destination = dest;
    	this.origin = ori;
    	this.active = true;
    	
        if( routeDao != null ) {
    		
        	// loadTrip receives this router. A non-null requestId afterwards makes calculate
        	// return true with active false and no new search.
        	routeDao.loadTrip(ori, dest, stopsRequired, this);
        	
        	if(this.requestId != null) {
        		this.active = false;
        		return true;
        	}
        	
        }
        
        return stopsRequired ?
                calculateWithTransfers(ctx, dest, ori, routeDao) : calculateDirect(ctx, dest, ori, routeDao);
    }

    
    /**
     * Calculate the route via public transport stops.
     */    
    private boolean calculateWithTransfers(android.content.Context ctx, GeoPoint dest, GeoPoint ori, RouteDao routeDao) {
    	ArrayList<GeoPoint> endPoints = new ArrayList<GeoPoint>();
    	ArrayList<RouteInstruction> instructions = new ArrayList<RouteInstruction>();
    	
        try {

            this.requestId = UUID.randomUUID().toString();

            // calculator shares the MetroRouter, so releaseCalculator in finally frees it on every
            // exit path, including exceptions.
            MetroRouter metroRouter = new MetroRouter(storageDir);
            calculator = metroRouter;
            ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>(); 

            ArrayList<RouteInstruction> instructs = new ArrayList<RouteInstruction>();

            if(!failed) {
            	getClass().getName();
            	new EmptyHolder();
                metroRouter.prepareEndpoints(ori, dest);
                metroRouter.findRoute(geoPoints, instructs);
            }

            totalTime += metroRouter.totalCost;

            // With no transit points, only the single buildSteps result is saved. A false hasRoute
            // replaces that result with the no-public-transport message.
            if(geoPoints.isEmpty()) {

                geoPoints.clear();
                instructs.clear();

                if(!failed) errorResId = metroRouter.buildSteps(endPoints, instructions);

                totalTime += metroRouter.travelTime / 80.0;
                if(!metroRouter.hasRoute()) {
                	errorResId = R.string.No_public_transport_near_POI;
                }

                notifyResult(routeDao, endPoints, instructions, false, ori, dest);
                
            } else {

            	// buildSteps runs both before and after the findRoute lists are appended into the
            	// same endPoints and instructions. errorResId keeps the result of the last run.
            	calculator.setEndpoints(ori, dest);

            	metroRouter.readNode(metroRouter.endNode);
            	
            	
            	if(!failed) {
            		errorResId = metroRouter.buildSteps(endPoints, instructions);
                }
                
            	// totalTime is added to here, so it sums the transit cost and each buildSteps
            	// travel time divided by 80.0. calculateDirect assigns it instead.
            	totalTime += metroRouter.travelTime / 80.0;
            	
            	endPoints.addAll(geoPoints);
            	instructions.addAll(instructs);

            	metroRouter.travelTimeTo(metroRouter.startNode, dest);

                if(!failed) {
                	errorResId = metroRouter.buildSteps(endPoints, instructions);
                }
                
                totalTime += metroRouter.travelTime / 80.0;

                notifyResult(routeDao, endPoints, instructions, true, ori, dest);

            }

            AppPreferences.setCurrentDirection(-1, ctx);
        }catch(Exception e) {
            this.failed = true;
            AppUtils.logThrowable(e, false);
            return false;
        }finally {
        	// notifyResult already empties the lists after saving. Clearing them again here covers
        	// the exception path, and the solver is released whether or not the search succeeded.
        	endPoints.clear();
        	instructions.clear();
        	releaseCalculator();
        }

        return true;
    }


    /**
     * Calculate the direct route between locations of origin and destination.
     */
    private boolean calculateDirect(android.content.Context ctx, GeoPoint dest, GeoPoint ori, RouteDao routeDao) {
    	ArrayList<GeoPoint> endPoints = new ArrayList<GeoPoint>(); 
    	ArrayList<RouteInstruction> instructions = new ArrayList<RouteInstruction>();

        try {
            this.requestId = UUID.randomUUID().toString();
            // Any solver left by an earlier call is released before a new one is created.
            releaseCalculator();
            getClass().getName();
            new EmptyHolder();

            calculator = new RouteSolver(storageDir);
            calculator.setEndpoints(ori, dest);
            this.errorResId = calculator.buildSteps(endPoints, instructions);
            // Assigned, not added, so a direct search replaces any earlier totalTime.
            totalTime = calculator.travelTime / 80.0;
            notifyResult(routeDao, endPoints, instructions, false, ori, dest);

            AppPreferences.setCurrentDirection(-1, ctx);
        }catch(Exception e) {
            this.failed = true;
            AppUtils.logThrowable(e, false);
            return false;
        }finally {
        	endPoints.clear();
        	instructions.clear();
        	releaseCalculator();
        }

        return true;
    }


    private void notifyResult(RouteDao routeDao, ArrayList<GeoPoint> geoPoints, ArrayList<RouteInstruction> instructions, boolean stopsRequired, GeoPoint ori, GeoPoint dest) {
    	// A zero buildSteps result means no route: nothing is saved and the generic
    	// cannot-calculate message is set. Any non-zero value saves the trip, the route and the
    	// instructions under requestId.
    	if( errorResId != 0 ) {

    		routeDao.saveTrip(this, requestId, stopsRequired);
    		
    		routeDao.saveRoute(geoPoints, requestId, dest, ori);
    		// Each list is cleared right after its save, so the DAO must be finished with it when
    		// saveRoute or saveInstructions returns.
    		geoPoints.clear();
    		
    		routeDao.saveInstructions(instructions, requestId);
    		instructions.clear();
    		
    		this.hasRoute = true;
    	}
    	else {
    		errorResId = R.string.We_cannot_calculate_the_routing_between_the_specified_locations;
    		this.hasRoute = false;
    	}
    }
    
    
    private void releaseCalculator() {
    	// Reads the field once into a local, so the null check and releaseRoute act on the same
    	// solver.
    	RouteSolver calculator = this.calculator;
    	if( calculator != null ) {
    		calculator.releaseRoute();
    		this.calculator = null;
    	}
    }

    
    /**
     * Abort the calculation.
     */
    public final void cancel() {
    	failed = true;
        this.requestId = null;
        releaseCalculator();
    }

    /**
     * Abort the calculation and release resources.
     */
    public final void destroy() {
    	failed = true;
        this.requestId = null;
        releaseCalculator();
        storageDir = null;
    }
	
}
