/*
 * Callbacks the flight search dialog offers, adding nothing to ValidationListener.
 */
package com.velbevik.view.fragment.flight;

import com.velbevik.view.fragment.ValidationListener;

public interface FlightSearchContract extends ValidationListener {

}
