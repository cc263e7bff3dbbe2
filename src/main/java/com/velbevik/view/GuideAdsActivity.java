/*
 * Shows one advertisement picture on its own screen. Setup wires the close button and picture
 * taps, then a background task asks the trip database for the next public item as a string array.
 * With no item the screen closes or opens the guide. Otherwise the array is kept in adFields, a
 * view event is tracked, the KEY_PUB_COUNT preference is reset to 0, the picture is loaded and a
 * close is scheduled 10 seconds later. Taps go through pictureAction, and closing through
 * closeRunnable or closeOrExit, which choose between finish and the guide by the KY_AUTO_CLOSE
 * extra.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.download.ImageUrls;
import com.velbevik.model.GuideQueries;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.loader.CustomAsyncTask;

public class GuideAdsActivity extends BaseMtripActivity implements ActivityCallbacks
{
	final static void pictureRunnable(final GuideAdsActivity m) { m.pictureAction(); }

	/**
	 * Unlike closeOrExit, this skips the isFinishing check and always sends a close tracking event
	 * first.
	 */
	final static void closeRunnable(final GuideAdsActivity m)
	{
		if (!CommonUtils.allBlank(m.adFields)) { m.getApplicationContext(); }
		TrackingHelper.sendEvent("ads", "close", m.adTrackingName, false, false, m.getApplicationContext());
		if (m.getIntent().getBooleanExtra("KY_AUTO_CLOSE", false))
		{
			m.finish();
		}
		else
		{
			AppNavigator.startGuideActivity(m);
		}
	}

	private ImageView pictureView;
	/**
	 * Item fields by index: 0 is the image reference, 1 the link, 2 the tracking name and 3 a
	 * number parsed for ImageUrls; null until the background load returns an item.
	 */
	String[] adFields;
	String adTrackingName;

	@Override protected void onDestroy()
	{
		super.onDestroy();
		// Clearing these, pictureView above all, makes a background result that arrives after
		// destruction stop early in onPostExecute.
		adFields = null;
		adTrackingName  = null;
		pictureView = null;

	}
	final void pictureAction()
	{
		try
		{
			// With no loaded item, or one whose fields allBlank reports as blank, a tap does
			// nothing.
			if (CommonUtils.allBlank(adFields)) { return; }
			TrackingHelper.sendEvent("ads", "tap", adTrackingName, false, false, getApplicationContext());
			final String link = adFields[1];
			if (!CommonUtils.isBlank(link))
			{
				getApplicationContext();
				// in-app links to a POI open inside the guide, others go to the external link handler
				if (link.startsWith("mtrip://poi/"))
				{
					PoiDialogFragment.showFromKey(link, 61000, this);
					return;
				}
				AppNavigator.openExternalLink(this, true, "", link);
			}
		}
		catch (final Exception ex)
		{
			// A failing tap is logged and ignored rather than ending the screen.
			AppUtils.logThrowable(ex, false);
		}
	} //end method

	/**
	 * Back does nothing here; the screen is left by closing, tapping through or the timed close.
	 */
	@Override public final void onBackAction()
	{
	}
	
	/**
	 * Example: for this class the key is KY_CURRENT_SUBJECT_com.velbevik.view.GuideAdsActivity_
	 * followed by the app name; getPositionKey builds its key the same way with the
	 * CURRENT_POSITION_POI_ prefix.
	 */
	@Override public final String getSubjectKey()
	{
		final String name = this.getClass().getName();
		AppSettings.getInstance(getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + name + "_" + AppSettings.getAppName();
	}


	@Override public final String getPositionKey()
	{
		final String name = this.getClass().getName();
		AppSettings.getInstance(getApplicationContext());
		return "CURRENT_POSITION_POI_" + name + "_" + AppSettings.getAppName();
	}

	/**
	 * Neither ad text nor an ad link is offered through the callback interface.
	 */
	@Override public final String getAdDescription()
	{
		return null;
	}
	@Override public final  String getAdLink()
	{
		return null;
	}
	@Override protected final void initServices(final Bundle savedInstanceState)
	{
		super.initServices(savedInstanceState);
		setContentView(R.layout.guide_ads_activity);
		this.findViewById(R.id.closePub).setOnClickListener(new BaseFragment(this));
		pictureView = (ImageView)this.findViewById(R.id.pictureAttractionDescription);
		pictureView.setOnClickListener(new PictureClickListener(this));

		new  CustomAsyncTask<Void,Object, Object>()
		{
		    @Override protected final void onPostExecute(final Object result)
		    {
		    	final 	String[] p = (String[])result;
	    		// Stops if the activity is finishing or was destroyed before the query returned.
	    		if (isFinishing()) { return;}
	    		if (pictureView == null) { return; }
	    		// A null result means there is no ad to show, so the screen leaves at once.
	    		if (p == null)
	    		{
	    			closeOrExit();
	    		}
	    		else
	    		{
	    			GuideAdsActivity.this.adFields = p;
	    			adTrackingName = p[2];
	    			TrackingHelper.sendEvent("ads", "view", adTrackingName, false, false, getApplicationContext());
	    			
	    			if (!CommonUtils.allBlank(adFields)) {getApplicationContext();}
	    			
	    			// The stored ad counter goes back to 0 once an ad is actually shown.
	    			prefs.putInt("KEY_PUB_COUNT", 0);
	    			
	    			final Context appCtx = getApplicationContext();
    				{			
    					// p[3] must parse as an integer; with p[0] it selects the image URL, and
    					// the pictures directory is passed as the storage location.
    					ImageLoader.loadFromUrl(p[0], ImageUrls.getImageUrl(Integer.valueOf(p[3]).intValue(), p[0]), pictureView,
    							 AppPaths.getInstance(appCtx).getPicturesDir());
    				}
	    			// Schedules the automatic close 10000 ms, or 10 seconds, after the ad is
	    			// shown.
	    			new Handler().postDelayed(new AutoCloseRunnable(GuideAdsActivity.this), 10000);
	    		} //end else
		    	
		    } //end method
			@Override protected final Object doInBackground()
			{
				// Returns the next public item's field array or null, which becomes
				// onPostExecute's result.
				return GuideQueries.getNextPublicItem(TripDao.getInstance(getApplicationContext()));
			}
		}
	    .execute();
	}

	final void closeOrExit()
	{
		// Returns when already finishing, so a second close does not start the guide again.
		if (this.isFinishing()) { return; }
		if (getIntent().getBooleanExtra("KY_AUTO_CLOSE", false))
		{
			finish();
		}
		else
		{
			AppNavigator.startGuideActivity(this);
		}
	}

} //end class
