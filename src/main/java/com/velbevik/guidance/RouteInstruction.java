/*
 * Holds one step of a guidance list and turns it into display text. Callers fill the public
 * fields. getText resolves the numeric ids in messageResId, fromStopId and toStopId into names
 * once, caches them in roadName, secondaryName and thirdName, and then picks a localized template
 * by the maneuver. getTurnSymbol maps the same maneuver to a one-character symbol, and toString
 * gives a debug line.
 */
package com.velbevik.guidance;

import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.mode.Maneuver;
import com.velbevik.mode.TransportMode;
import com.velbevik.model.MetroLines;
import com.velbevik.model.StreetNames;
import com.velbevik.tools.AppUtils;

import org.mapsforge.core.model.GeoPoint;

import java.util.HashMap;

/**
 * A route instruction.
 */
public final class RouteInstruction {

	public Maneuver turn;
	public GeoPoint location;

	/**
	 * Neither getText nor getTurnSymbol reads distance; only toString prints it.
	 */
	public double distance = 0;
	public String roadName;
	public String secondaryName;
	public String thirdName;
	/**
	 * -1 marks an absent id, and any negative id resolves to an empty name. messageResId may also
	 * hold one of the compass-direction string resources.
	 */
	public int messageResId = -1, fromStopId = -1, toStopId = -1;
	public TransportMode mode;
	
    /**
     * Set once the names are resolved, so later getText calls reuse the cached names and ignore
     * the tripDao passed in.
     */
    private boolean resolved = false;


	/**
	 * Returns an empty string for a null maneuver or one not in the switch. CONTINUE and HEAD
	 * share one symbol, as do EXIT, ENTER, TRANSIT and STOP.
	 */
	public final String getTurnSymbol() {
		if (turn != null) {
			switch(turn) {
				case RIGHT: return "m";
				case LEFT: return "l";
				case SLIGHT_LEFT: return "o";
				case SLIGHT_RIGHT: return "p";
				case CONTINUE: 
				case HEAD: return "n";
				case EXIT:
				case ENTER:
				case TRANSIT:
				case STOP: return "5";
				case TAKEMETRO: return "4";
			}
		}
		return "";
	}


	public final String getText(Context context, TripDao tripDao) {
		try {
			
			if (!resolved) {
				
				// The eight compass-direction resources are shown as their own resource text
				// instead of being looked up as a line, street or station id.
				boolean isId = (messageResId == R.string.NORTH) || (messageResId == R.string.SOUTH) ||
						(messageResId == R.string.NORTH_EAST) || (messageResId == R.string.NORTH_WEST) || (messageResId == R.string.EAST) ||
						(messageResId == R.string.WEST) || (messageResId == R.string.SOUTH_WEST) || (messageResId == R.string.SOUTH_EAST);
				
				if( turn == Maneuver.TAKEMETRO) {
					
					HashMap<String, String> metroLines = MetroLines.getMetroLines(tripDao);
					
					if( isId ) { 
						roadName = context.getString(messageResId);
					}
					else {
						// Metro lines are keyed by the id's decimal string, so messageResId 12
						// looks up key "12". A missing key gives null.
						roadName = ((messageResId >= 0) ? metroLines.get(Integer.valueOf(messageResId).toString()) : "");
					}
					
					if( fromStopId >= 0) {
						
						// In WALK mode stop ids are also read from the metro line map; otherwise
						// they are station ids resolved through the DAO. With a null tripDao
						// outside WALK mode, secondaryName keeps its previous value, which may be
						// null.
						if( mode == TransportMode.WALK ) {
							secondaryName = metroLines.get(Integer.valueOf(fromStopId).toString());
						}
						else if(tripDao != null) {
							secondaryName = MetroLines.getStationName(fromStopId, tripDao);
						}
						
					}
					else {
						secondaryName = "";
					}
					
					if( toStopId >= 0) {

						if( mode == TransportMode.WALK ) {
							thirdName = metroLines.get(Integer.valueOf(toStopId).toString());
						}
						else if(tripDao != null) {
							thirdName = MetroLines.getStationName(toStopId, tripDao);
						}
						
					}
					else {
						thirdName = "";
					}
					
				} else {

					if( isId ) {
						roadName = context.getString(messageResId);
					}
					else {
						// Outside TAKEMETRO, WALK ids name streets and every other mode names
						// stations. A null tripDao or a negative id yields an empty name.
						roadName = ((messageResId >= 0) && (tripDao != null) ) ? 
								(mode == TransportMode.WALK)?StreetNames.getStreetName(messageResId, tripDao):MetroLines.getStationName(messageResId, tripDao) : "";
					}
					
					if( fromStopId >= 0 && (tripDao != null) ) {
						secondaryName = (mode == TransportMode.WALK)?StreetNames.getStreetName(fromStopId, tripDao):MetroLines.getStationName(fromStopId, tripDao);
					} else {
						secondaryName = "";
					}
	
					if( toStopId >= 0 && (tripDao != null)) {
						thirdName = (mode == TransportMode.WALK)?StreetNames.getStreetName(toStopId, tripDao):MetroLines.getStationName(toStopId, tripDao);
					} else {
						thirdName = "";
					}
					
				}
				
				// Set only after every name is assigned, so an exception during resolution leaves
				// it false and the next call retries.
				resolved = true;

			}
		
			if (turn == Maneuver.HEAD) {
				if( secondaryName.equals("") ) return context.getString(R.string.Head_STRING, roadName);
				return context.getString(R.string.Head_STRING_on_STRING, roadName, secondaryName);
			}
			
			if (turn == Maneuver.CONTINUE) {
				if( roadName.equals("") ) return context.getString(R.string.Continue);
				return context.getString(R.string.Continue_onto_STRING, roadName);
			}
			
			if (turn == Maneuver.RIGHT) {
				String right = context.getString(R.string.Right);
				if( roadName.equals("") ) return context.getString(R.string.Turn_STRING, right);
				return context.getString(R.string.Turn_STRING_at_STRING, right, roadName);
			}
			
			if (turn == Maneuver.LEFT) {
				String left = context.getString(R.string.Left);
				// Only the LEFT case also treats a lone newline as no road name.
				if( roadName.equals("") || roadName.equals("\n") ) return context.getString(R.string.Turn_STRING, left);
				return context.getString(R.string.Turn_STRING_at_STRING, left, roadName);
			}
			
			if (turn == Maneuver.SLIGHT_LEFT) {
				String left = context.getString(R.string.Left);
				if( roadName.equals("") ) return context.getString(R.string.Slight_STRING, left);
				return context.getString(R.string.Slight_STRING_at_STRING, left, roadName);
			}

			if (turn == Maneuver.SLIGHT_RIGHT) {
				String right = context.getString(R.string.Right);
				if( roadName.equals("") ) return context.getString(R.string.Slight_STRING, right);
				return context.getString(R.string.Slight_STRING_at_STRING, right, roadName);
			}

			if (turn == Maneuver.ENTER) {
				return context.getString(R.string.Enter_Metro_at_Station_STRING, roadName);
			}
			
			if (turn == Maneuver.EXIT) {
				return context.getString(R.string.Stop_and_Exit_Metro_at_Station_STRING, roadName);
			}
			
			if (turn == Maneuver.STOP) {
				return context.getString(R.string.Stop_at_Station_STRING, roadName);
			}
			
			if (turn == Maneuver.TAKEMETRO) {
				// secondaryName can be null here, for instance when tripDao was null outside WALK
				// mode or the line map had no entry. The check runs before the direction template
				// is chosen.
				if( (secondaryName != null) && (secondaryName.length() > 0)  ) {
					return context.getString(R.string.Take_line_STRING_direction_STRING, roadName, secondaryName);
				}
				return context.getString(R.string.Take_line_STRING, roadName);
			}
			
			if (turn == Maneuver.TRANSIT) {
				return context.getString(R.string.Transit_to_Station_STRING, roadName);
			}

		} catch(Exception e) {
			// Any failure, such as a null name reaching equals, is logged, and getText falls
			// through to the empty string.
			AppUtils.logThrowable(e, false);
		}
		
		return  "";
	}

	@Override
	public final String toString() {
		// An instruction with no maneuver and no names prints as empty.
		if( (turn == null) && (roadName == null) && (secondaryName == null) && (thirdName == null) ) return "";
		return "Instruction: " + turn + " distance :" + distance + " name1: " + roadName + " name2: " + secondaryName + " name3: " + thirdName;
	}
}
