/*
 * Shows a promotional banner with an upgrade button while online and hides the whole inflated view
 * otherwise. The tap is handled by BannerUpgradeClickListener.
 */
package com.velbevik.view.fragment.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.MtripBaseFragment;

/**
 * Fragment class for banner.
 */
public class PreviewBannerFragment extends MtripBaseFragment {
    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = aInflater.inflate(R.layout.previousbarll, container, false);
        // Offline, the view is still returned, but as GONE, so it takes no space in its container.
        if (isOnline()) {
        	// The cast assumes the host is a BaseMtripActivity; the listener checks it for null
        	// and finishing at click time.
        	BaseMtripActivity activity = (BaseMtripActivity) getActivity(); 
            
            ((TextView)view.findViewById(R.id.moreItemTV)).setText(view.getContext().getString(R.string.Get_OFFLINE_maps___navigation_with_additional_features_and_content));            
            view.setVisibility(View.VISIBLE);
            
            View upgradeButton = view.findViewById(R.id.upgradeBtn);            
            // The inflated root is passed so the listener can take a context from it when clicked.
            upgradeButton.setOnClickListener(new BannerUpgradeClickListener(view, activity));
        } else {
        	view.setVisibility(View.GONE);
        }
        return view;
    }	
}
