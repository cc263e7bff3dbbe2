/*
 * Shows a text screen: after the base setup it sets the layout, logs the "About travel" view and
 * fills the description view from the KY_TEXT intent extra. Back closes it.
 */
package com.velbevik.view.travel;

import android.os.Bundle;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.view.BaseMtripActivity;

public class GuideAboutYourVoyageActivity extends BaseMtripActivity {
    @Override
    public final void onBackAction() {
        finish();
    }


    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        
        // The layout must be set before findViewById can find descriptionTV.
        setContentView(R.layout.guide_about_your_voyage);

        AnalyticsLogger.logActivityView("About travel");
        
        ((TextView) findViewById(R.id.descriptionTV)).setText(getIntent().getStringExtra("KY_TEXT"));
    }
}
