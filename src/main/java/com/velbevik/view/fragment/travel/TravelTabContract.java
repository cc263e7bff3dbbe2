/*
 * Lets a travel tab be told to reload its data and report which status filter it shows.
 */
package com.velbevik.view.fragment.travel;

public interface TravelTabContract {

    void reloadData();

    String getStatusFilter();
}
