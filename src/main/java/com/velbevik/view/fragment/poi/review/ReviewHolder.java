/*
 * Controls the in-app review block of a POI detail view. The constructor hides both this block and
 * the sibling external-rating block, and bind then shows it with wording set by whether the POI
 * has reviews. Tapping the votes text opens the review list and tapping the rate button opens the
 * write dialog, both through the fragment's child fragment manager and keyed by the POI's dbId.
 */
package com.velbevik.view.fragment.poi.review;

import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.view.binding.Bindable;
import com.velbevik.view.fragment.poi.detail.PoiBaseFragment;
import com.velbevik.view.fragment.review.ReviewListDialog;
import com.velbevik.view.fragment.review.ReviewWriteDialog;

public final class ReviewHolder implements View.OnClickListener, Bindable {
	public View reviewContainer;
	public TextView votesText;
	public TextView rateButton;
	public View chevron;
	public final PoiBaseFragment fragment;

	public ReviewHolder(View view, PoiBaseFragment fragment) {
		reviewContainer = view.findViewById(R.id.reviewInc);
		
		View yelp = view.findViewById(R.id.reviewYelpInc);
		yelp.setVisibility(View.GONE);
		reviewContainer.setVisibility(View.GONE);
		votesText = (TextView) reviewContainer
				.findViewById(R.id.numberOfVotesTV);
		rateButton = (TextView) reviewContainer
				.findViewById(R.id.rateItPoiDetailBtn);
		chevron = reviewContainer.findViewById(R.id.chevronTV);
		chevron.setVisibility(View.INVISIBLE);
		votesText.setVisibility(View.INVISIBLE);
		votesText.setText(fragment.getString(R.string.Read_the_reviews));

		votesText.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		this.fragment = fragment;
	}

	@Override
	public void unbind() {
		reviewContainer = null;
		votesText = null;
		rateButton = null;
		chevron = null;
	}

	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.numberOfVotesTV:
				ReviewListDialog.show(fragment.getChildFragmentManager(),
						fragment.getPoi().dbId);
				break;
			case R.id.rateItPoiDetailBtn:
				ReviewWriteDialog.show(fragment.getChildFragmentManager(),
						fragment.getPoi().dbId, true);
				break;
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}

	}

	@Override
	public void bind(Object poi) {
		boolean hasReviews = ((Boolean)poi).booleanValue();
		if (hasReviews) {
			chevron.setVisibility(View.VISIBLE);
			rateButton.setText(R.string.Rate_it);
			votesText.setVisibility(View.VISIBLE);
		} else {
			chevron.setVisibility(View.GONE);
			rateButton.setText(R.string.Rate_the_place);
			votesText.setVisibility(View.GONE);
		}
		reviewContainer.setVisibility(View.VISIBLE);
	}

}
