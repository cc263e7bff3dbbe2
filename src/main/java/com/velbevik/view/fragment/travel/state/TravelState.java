/*
 * Mutable holder for a selected voyage, list position and expanded flag.
 */
package com.velbevik.view.fragment.travel.state;

import com.velbevik.model.CategoryArticle;

public final class TravelState {

	public CategoryArticle voyage;

	public int position = 0;

	public boolean expanded;
}
