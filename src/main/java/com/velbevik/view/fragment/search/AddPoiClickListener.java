/*
 * Opens the other-subjects dialog through the list fragment's child fragment manager when the
 * add-place button in its footer is tapped.
 */
package com.velbevik.view.fragment.search;

import android.view.View;

import com.velbevik.view.fragment.subjects.OtherSubjectsDialog;

/**
 * Click listener for add poi button.
 */
final class AddPoiClickListener implements View.OnClickListener {
	
	PoiListFragment fragment;
	
	public AddPoiClickListener(PoiListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
    public final void onClick(View v) {        
		OtherSubjectsDialog.showOtherSubjects(fragment.getChildFragmentManager());
    }
}
