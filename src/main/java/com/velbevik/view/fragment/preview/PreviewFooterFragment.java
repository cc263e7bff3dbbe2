/*
 * Fills an upgrade footer that promotes the premium guide, and sets its button to add the app to
 * the cart. The fragment calls bindFooter only while online and hides the view otherwise.
 * bindFooter is static, so other screens holding a footer view and a BaseMtripActivity can bind
 * the same layout.
 */
package com.velbevik.view.fragment.preview;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.MtripBaseFragment;

/**
 * Fragment class for footer.
 */
public class PreviewFooterFragment extends MtripBaseFragment {
    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = aInflater.inflate(R.layout.preview_footer_fragment, container);
        if (isOnline()) {
            // Binding is skipped offline, so the footer texts and button listener are left unset.
            bindFooter(view, (BaseMtripActivity) getActivity());
        } else {
        	view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Helper method for binding the footer.
     * @param view footer view
     * @param activity base mtrip activity
     */
    public static void bindFooter(View view, final BaseMtripActivity activity) {
    	Context context = view.getContext();
    	AppSettings.getInstance(context);
    	String appName = AppSettings.getAppNameFor(context);        
    	// This integer is shown as a place count in the promotional text below.
    	int mapMode = AppPreferences.getMapMode(appName, context);
    	
    	TextView detailedInfoView = (TextView) view.findViewById(R.id.detailedInfoTV);
    	
        TextView moreItemView = (TextView) view.findViewById(R.id.moreItemTV);
                        
        moreItemView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);              
        detailedInfoView.setText(activity.getString(R.string.also_included_tow_points____Offline_maps___Navigation___Trip_Genius___Add_your_own_places___Sync_itineraries_between_devices));
        // A positive map mode is shown as is. Zero or a negative value falls back to 1000, so 250
        // gives 250 places and 0 gives 1000.
        moreItemView.setText(activity.getString(R.string.Get__decimalValue__places_in_the_premium_guide, mapMode > 0 ? mapMode : 1000));
        
        View upgradeButton = view.findViewById(R.id.upgradeBtn);  
        
        upgradeButton.setOnClickListener(new FooterUpgradeClickListener(activity));
        
        // The already-bought button is always hidden in this footer.
        view.findViewById(R.id.alreadyBougthBtn).setVisibility(View.GONE);
    }
}
