/*
 * Fills the external rating block of a POI detail view from a YelpRatingInfo. The constructor
 * hides this block and the in-app review block, and bind shows it with a review count and five
 * star images chosen from the rating. Tapping the rate text passes the URL saved by the last bind
 * to AppNavigator.openExternalUrl.
 */
package com.velbevik.view.fragment.poi.review;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.binding.Bindable;
import com.velbevik.view.fragment.poi.detail.PoiBaseFragment;
import com.velbevik.view.web.WebHtmlHelper;

public final class YelpRatingHolder implements View.OnClickListener, Bindable {
	public View yelpContainer;
	public TextView rateOnYelpText;
	public TextView reviewCountText;
	public final PoiBaseFragment fragment;
	private final ImageView star1Image, star2Image, star3Image, star4Image,
			star5Image;
	/**
	 * Null until bind receives non-null info, so a click before then passes null to
	 * openExternalUrl.
	 */
	private String yelpUrl;

	public YelpRatingHolder(View view, PoiBaseFragment fragment) {
		yelpContainer = view.findViewById(R.id.reviewYelpInc);
		View other = view.findViewById(R.id.reviewInc);
		other.setVisibility(View.GONE);
		yelpContainer.setVisibility(View.GONE);
		rateOnYelpText = (TextView) yelpContainer
				.findViewById(R.id.rateOnYelpTV);
		reviewCountText = (TextView) yelpContainer
				.findViewById(R.id.reviewTV);

		star1Image = (ImageView) yelpContainer.findViewById(R.id.startYelp1IV);
		star2Image = (ImageView) yelpContainer.findViewById(R.id.startYelp2IV);
		star3Image = (ImageView) yelpContainer.findViewById(R.id.startYelp3IV);
		star4Image = (ImageView) yelpContainer.findViewById(R.id.startYelp4IV);
		star5Image = (ImageView) yelpContainer.findViewById(R.id.startYelp5IV);
		rateOnYelpText.setOnClickListener(this);
		this.fragment = fragment;
	}

	@Override
	public void unbind() {
		yelpContainer = null;
		rateOnYelpText = null;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rateOnYelpTV:
			AppNavigator.openExternalUrl(yelpUrl, v.getContext());
		}

	}

	@Override
	public void bind(Object info) {
		// A null info leaves the block hidden and the saved URL unchanged.
		YelpRatingInfo yelpInfo = (YelpRatingInfo) info;
		if (yelpInfo != null) {
			yelpUrl = yelpInfo.url;
			yelpContainer.setVisibility(View.VISIBLE);

			try {
				// A negative count clears the text. Zero or more shows the count, a space and the
				// review_s_ string, underlined and parsed as HTML.
				if (yelpInfo.reviewCount >= 0) {
					reviewCountText.setText(AppUtils.fromHtml(WebHtmlHelper.underline( yelpInfo.reviewCount
							+ " "
							+ reviewCountText.getContext().getString(
									R.string.review_s_))));
				} else {
					reviewCountText.setText("");
				}
			} catch (Exception e) {
				AppUtils.logThrowable(e, false);
			}

			double rating = yelpInfo.rating;
			ImageView[] starImages = new ImageView[] { star1Image, star2Image,
					star3Image, star4Image, star5Image };
			// The stars are set only when all five image views were found; otherwise they keep
			// their current images.
			if (!(starImages[0] == null || starImages[1] == null
					|| starImages[2] == null || starImages[3] == null || starImages[4] == null)) {

				// Each band below 5 gives its whole part n to the first n stars, a half image to
				// star n+1 when the rating has any fraction, and the empty image to the rest. For
				// example, 3.5 falls in the under-4 band: stars 1 to 3 get the 3 image, star 4 the
				// 3_5 image and star 5 the empty one. With 3.0, star 4 gets the empty image
				// instead.
				if (rating < 1) {
					// Anything under 1, including 0.5 and negative ratings, leaves all five stars
					// empty.
					starImages[0].setImageResource(R.drawable.yelp_stars_20x20_0);
					starImages[1].setImageResource(R.drawable.yelp_stars_20x20_0);
					starImages[2].setImageResource(R.drawable.yelp_stars_20x20_0);
					starImages[3].setImageResource(R.drawable.yelp_stars_20x20_0);
					starImages[4].setImageResource(R.drawable.yelp_stars_20x20_0);
				} else if (rating < 2) {
					starImages[0]
							.setImageResource(R.drawable.yelp_stars_20x20_1);
					// rating % 1 is the fractional part, so any fraction, not only .5, picks the
					// half image; a rating of 1.2 shows star 2 as 1_5.
					if (rating % 1 != 0) {
						starImages[1]
								.setImageResource(R.drawable.yelp_stars_20x20_1_5);
					} else {
						starImages[1]
								.setImageResource(R.drawable.yelp_stars_20x20_0);
					}
					starImages[2].setImageResource(R.drawable.yelp_stars_20x20_0);
					starImages[3].setImageResource(R.drawable.yelp_stars_20x20_0);
					starImages[4].setImageResource(R.drawable.yelp_stars_20x20_0);

				} else if (rating < 3) {
					starImages[0]
							.setImageResource(R.drawable.yelp_stars_20x20_2);
					starImages[1]
							.setImageResource(R.drawable.yelp_stars_20x20_2);
					if (rating % 1 != 0) {
						starImages[2]
								.setImageResource(R.drawable.yelp_stars_20x20_2_5);

					} else {
						starImages[2]
								.setImageResource(R.drawable.yelp_stars_20x20_0);

					}
					starImages[3].setImageResource(R.drawable.yelp_stars_20x20_0);
					starImages[4].setImageResource(R.drawable.yelp_stars_20x20_0);

				} else if (rating < 4) {
					starImages[0]
							.setImageResource(R.drawable.yelp_stars_20x20_3);
					starImages[1]
							.setImageResource(R.drawable.yelp_stars_20x20_3);
					starImages[2]
							.setImageResource(R.drawable.yelp_stars_20x20_3);
					if (rating % 1 != 0) {
						starImages[3]
								.setImageResource(R.drawable.yelp_stars_20x20_3_5);
					} else {
						starImages[3]
								.setImageResource(R.drawable.yelp_stars_20x20_0);
					}
					starImages[4].setImageResource(R.drawable.yelp_stars_20x20_0);

				} else if (rating < 5) {
					starImages[0]
							.setImageResource(R.drawable.yelp_stars_20x20_4);
					starImages[1]
							.setImageResource(R.drawable.yelp_stars_20x20_4);
					starImages[2]
							.setImageResource(R.drawable.yelp_stars_20x20_4);
					starImages[3]
							.setImageResource(R.drawable.yelp_stars_20x20_4);
					if (rating % 1 != 0) {
						starImages[4]
								.setImageResource(R.drawable.yelp_stars_20x20_4_5);

					} else {
						starImages[4]
								.setImageResource(R.drawable.yelp_stars_20x20_0);

					}
				} else {
					// Ratings of 5 or more, including values above 5, fill all five stars with the
					// 5 image.
					starImages[0]
							.setImageResource(R.drawable.yelp_stars_20x20_5);
					starImages[1]
							.setImageResource(R.drawable.yelp_stars_20x20_5);
					starImages[2]
							.setImageResource(R.drawable.yelp_stars_20x20_5);
					starImages[3]
							.setImageResource(R.drawable.yelp_stars_20x20_5);
					starImages[4]
							.setImageResource(R.drawable.yelp_stars_20x20_5);
				}

			}
		}

	}
	/**
	 * bind reads rating as a double, shows reviewCount only when it is zero or more, and keeps url
	 * for the click handler.
	 */
	public static final class YelpRatingInfo {
		public float rating;
		public int reviewCount;
		public String url;
	}

}
