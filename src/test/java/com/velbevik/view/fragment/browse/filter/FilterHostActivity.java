/*
 * Stands in for the list behind the filter dialogs. It counts reloadData calls, collects each
 * category id passed to onPhotoSourceSelected in order, and keeps the last city so that
 * getSelectedCity returns it. Its date callbacks do nothing.
 */
package com.velbevik.view.fragment.browse.filter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Test host: records what the filter dialogs ask of the list behind them. */
public class FilterHostActivity extends FragmentActivity implements DisplayModeDialog.DisplayModeListener,
        CityListFragment.CitySelectionListener, DateListFragment.DateSelectionListener {

    /**
     * Read directly by DisplayFilterTest, which lives in the same package.
     */
    final List<Integer> toggled = new ArrayList<>();
    int reloads;
    /**
     * Starts empty, so getSelectedCity reports no city until one is chosen.
     */
    String city = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the AppCompat-based dialogs this activity
        // hosts can inflate.
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPhotoSourceSelected(int categoryId) {
        toggled.add(categoryId);
    }

    @Override
    public void reloadData() {
        reloads++;
    }

    @Override
    public void onCitySelected(String city) {
        this.city = city;
    }

    @Override
    public String getSelectedCity() {
        return city;
    }

    @Override
    public void onDateSelected(String type, Date startDate, Date endDate, boolean ascending) {
    }

    @Override
    public String getSelectedType() {
        return "";
    }

    @Override
    public Date getStartDate() {
        return null;
    }

    @Override
    public Date getEndDate() {
        return null;
    }
}
