/*
 * Hosts the postcard screen. During service setup it logs a view event, applies the postcard style
 * and inflates the layout. On back it restarts the intent stored in the KY_PARENT_INTENT extra and
 * finishes. If that throws, it logs the error and opens the guide screen instead.
 */
package com.velbevik.view.postcard;

import android.content.Intent;
import android.os.Bundle;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;

/**
 * The activity that holds postcard.
 */
public class PostCardActivity extends BaseMtripActivity {

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		AnalyticsLogger.logActivityView("Postcard");
		applyStyle(getStyleSet().postcardStyle);
		
		setContentView(R.layout.guide_post_card_activity);
	}
	
    @Override
    public final void onBackAction(){
    	try{
    		startActivity((Intent) getIntent().getParcelableExtra("KY_PARENT_INTENT"));
    		finish();
    	}catch (Exception e) {
    		AppUtils.logThrowable(e, false);
    		AppNavigator.startGuideActivity(this);
		}
	}
}
