/*
 * Fragment that shows one image. newInstance packs a PictureArgs into the argument Bundle and
 * onCreate reads it back. onCreateView inflates the logo layout or the regular layout, and
 * onViewCreated finds the ImageView. onActivityCreated then asks ImageLoader to fill that view
 * from the picture name and URL, using the app's graphics directory. The load relies on this
 * lifecycle order because it needs the view found in onViewCreated.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.component.ImageLoader;

public final class PictureFragment extends MtripBaseFragment {

	String pictureName, pictureUrl;
	private boolean isLogo = false;


	private ImageView pictureView;

	/**
	 * Equality compares isLogo exactly, and compares the name and the URL ignoring case, each
	 * passed through CommonUtils.orEmpty first.
	 */
	public final static class PictureArgs {
		public boolean isLogo = false;
		public String pictureName, url;

		@Override
		public boolean equals(final Object o) {
			if (!(o instanceof PictureArgs)) {
				return false;
			}
			final PictureArgs pa = (PictureArgs) o;
			return (isLogo == pa.isLogo)
					&& CommonUtils.orEmpty(pictureName).equalsIgnoreCase(CommonUtils.orEmpty(pa.pictureName))
					&& CommonUtils.orEmpty(url).equalsIgnoreCase(CommonUtils.orEmpty(pa.url));
		}
	}

	public static PictureFragment newInstance(final PictureArgs args) {
		final PictureFragment fragment = new PictureFragment();
		final Bundle bundle = new Bundle();
		// These keys must match the ones read in onCreate.
		bundle.putString("picture_name", args.pictureName);
		bundle.putString("url", args.url);
		bundle.putBoolean("isLogo", args.isLogo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		if (args != null) {
			pictureName = args.getString("picture_name");
			pictureUrl = args.getString("url");
			isLogo = args.getBoolean("isLogo");

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pictureName = null;
		pictureUrl = null;
		pictureView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View painterView = null;
		// isLogo stays false when no arguments were set, so the regular image layout is used.
		if (isLogo) {
			painterView = inflater.inflate(R.layout.image_logo_fragment, container, false);
		} else {
			painterView = inflater.inflate(R.layout.image_fragment, container, false);
		}

		return painterView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pictureView = (ImageView) view.findViewById(R.id.picture_if);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final AppPaths filesPaths = AppPaths.getInstance(getContext());
		// Runs after onViewCreated, so pictureView has already been looked up here.
		ImageLoader.loadFromUrl(pictureName, this.pictureUrl,
				this.pictureView, filesPaths.getGraphicsDir());
	}

}
