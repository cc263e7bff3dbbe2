/*
 * Lets the user compose a postcard from a place's picture, or from a picked or captured photo,
 * plus a typed message, then share it by email or as an image through the base class's
 * publishOrLogin and sharePhoto. initServices reads the spot from the intent (a bare picture in
 * MORE_PICTURE mode), wires the listeners of this package, and finishes at once when no spot is
 * found. Both share paths first pass logIn for storage permission, and onRequestPermissionsResult
 * resumes the matching path after a grant. Each share draws the postcard with buildPostcardBitmap
 * onto a bundled background and saves it under fileName; email then publishes a JPEG copy to the
 * media store and attaches its URI. isMtripPicture, imageUri and the message text are carried
 * across recreation by onSaveInstanceState and onRestoreInstanceState.
 */
package com.velbevik.view.postcard;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.velbevik.AppNavigator;
import com.velbevik.dao.BitmapStore;
import com.velbevik.dao.JournalBitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.action.AppPaths;
import com.velbevik.io.share.ShareHelper;
import com.velbevik.mode.GuideBrowserMode;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.ContentTracker;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseFacebookActivity;
import com.velbevik.view.BaseMainMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.dialog.PhotoSourceDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class PostCardJournalActivity extends BaseFacebookActivity implements PhotoSourceDialog.PhotoSourceListener {

	/**
	 * Target edge in pixels for downsampling a picked photo in buildPostcardBitmap; a photo no
	 * larger than this on both sides decodes at full size.
	 */
	private final int		  maxSize		= 80;
	/**
	 * Place the postcard is for; package-private so PictureClickListener can check its picture.
	 * initServices finishes the screen when it stays null.
	 */
	Poi                           spot;
	private String subject;
	private String                licence;
	/**
	 * Name under which buildPostcardBitmap saves the drawn postcard; each share start replaces it
	 * with a fresh random name.
	 */
	private String                fileName;
	/**
	 * URI of the picked or captured photo; buildPostcardBitmap reads it only while isMtripPicture
	 * is false.
	 */
	private Uri                   imageUri;
	/**
	 * True while the postcard uses the spot's own picture, false after the user picks or takes a
	 * photo.
	 */
	private boolean               isMtripPicture;
	private ImageView             pictureView;
	private TextView              licenceOwnerView;
	/**
	 * Package-private so MessageEditListener can read the current message.
	 */
	TextView                      messageView;
	/**
	 * Fallback thumbnail size in pixels, used when a chosen photo fails to load in
	 * onActivityResult.
	 */
	private int                   thumbWidth;
	private int                   thumbHeight;
	private GuideBrowserMode mode;
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// A grant resumes the share whose code went to logIn: 20 comes from FacebookShareListener
		// and starts the image share, and any other granted code, 21 from EmailShareListener
		// included, starts the email share.
		if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 20) {
				startImageShare();
			} else {
				startEmailShare();
			}
		} else if (requestCode == 20 || requestCode == 21) {
			// A refusal on either share code shows a dialog pointing the user to the storage
			// setting; other codes go to the base class.
			showDialog(	getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)),
						1447);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	/**
	 * A fresh random file name keeps each postcard separate; shareLink below handles code 305 by
	 * drawing and sharing the bitmap.
	 */
	final void startImageShare() {
		fileName = UUID.randomUUID().toString() + ".png";
		publishOrLogin(305);
	}
	/**
	 * Starts the email share with a fresh file name; drawing and intent building run off the main
	 * thread in getCurrentToken.
	 */
	final void startEmailShare() {
		fileName = UUID.randomUUID().toString() + ".png";
		getCurrentToken();
	}
	/**
	 * Builds the email intent on a background thread and opens the share chooser on the main
	 * thread; a null intent, which means no spot, only hides the loading dialog.
	 */
	private void getCurrentToken() {
		new AsyncTask<Void, Void, Intent>() {
			@Override
			protected final Intent doInBackground(final Void... v) {
				return buildShareIntent();
			}
			@Override
			protected final void onPostExecute(final Intent intent) {
				// if activity is finishing, do nothing
				if (isFinishing())
					return;
				// Tracking and the chooser run only when an intent was built; the loading dialog
				// is hidden either way unless the activity is finishing.
				if (intent != null) {
					getApplicationContext();
					ContentTracker.trackContentView("postcard", "email", -1);
					TrackingHelper.sendEvent("Postcard", "Share", "Email", false, false, getApplicationContext());
					ShareHelper.startShareChooser(PostCardJournalActivity.this, intent);
				}
				// hide the loading dialog
				sendMessageWithArg(93);
			}
			
			@Override
			protected final void onPreExecute() {
				if (isFinishing())
					return;
				// Message 93 here and in onPostExecute bracket the background build; both are
				// skipped once the activity is finishing.
				sendEmptyHandlerMessage(93);
			}
		}.execute();
	}
	// build the email share intent
	private Intent buildShareIntent() {
		// Runs on the AsyncTask thread: the body names the place, or the selected guide name when
		// the place name is empty, then adds download links and the licence in small grey type.
		final Context context = getApplicationContext();
		final Poi poi = spot;
		if (poi == null)
			return null;
		// Called for its side effect of saving the postcard under fileName; the file check below
		// picks it up, so the image is attached only if saving worked.
		buildPostcardBitmap(false);
		final Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/html");
		// build the body of the email message
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.Postcard_from_STRING, (poi.name != null && poi.name.length() > 0) ? poi.name : GuideQueries.getSelectedName(true, TripDao.getInstance(getApplicationContext()))));
		sb.append(String.format("<br/><hr> %s", TravelGuideUtils.buildDownloadLinksHtml(TripDao.getInstance(getApplicationContext()))));
		if (licence != null && licence.length() > 0)
			sb.append(String.format("<br/>" + "<span style=\"font-family:Arial, Helvetica, sans-serif;" + "font-size: 7px;" + "font-weight: normal;" + "color: #999;" + "text-decoration: none;" + "\">%s</span>", licence));
		send.putExtra(Intent.EXTRA_TEXT, AppUtils.fromHtml(sb.toString()));
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		
		// The saved PNG is re-encoded as a full-quality JPEG into a new media store entry, the
		// file of that name in the data directory is deleted, and the entry's URI is attached.
		if (BitmapStore.fileExists(fileName, context)) {
			final Bitmap bmp = BitmapStore.loadBitmap(fileName, context);
			try {
				if (bmp != null) {
					final String filepath = AppPaths.getInstance(getApplicationContext()).getDataDir() + "/" + fileName;
					final String title = fileName;
					final String description = subject;
					final ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, title);
					values.put(MediaStore.Images.Media.BUCKET_ID, "mTrip PostCard");
					values.put(MediaStore.Images.Media.DESCRIPTION, description);
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					final Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					final OutputStream out = getContentResolver().openOutputStream(uri);
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					new File(filepath).delete();
					send.putExtra(Intent.EXTRA_STREAM, uri);
					// Replaces the earlier text/html type now that an image is attached.
					send.setType("image/jpg");
				}
			} catch (final IOException e) {
				// A failed write is only logged; the intent is still returned, without an attached
				// image.
				AppUtils.logThrowable(e, false);
			}
		}
		return send;
	}
	/**
	 * Draws the postcard (picture, names and message) and stores it under the current file name.
	 *
	 * @param share whether the drawn postcard is returned
	 * @return the postcard bitmap when {@code share} is true, otherwise null
	 */
	private Bitmap buildPostcardBitmap(final boolean share) {
		try {
			final Paint p = new Paint();
			p.setAntiAlias(true);
			final Context context = getApplicationContext();
			Bitmap bmp = null;
			// Picture source: the spot's stored picture, else the picked photo decoded in two
			// passes, else the default share drawable below.
			if (isMtripPicture) {
				bmp = JournalBitmapStore.loadScaledBitmap(spot.picture, context);
			} else if (imageUri != null) {
				try {
					InputStream is = getContentResolver().openInputStream(imageUri);
					Options options = new Options();
					// The first pass reads only the size, so no pixels are allocated; the stream
					// is reopened afterwards because that pass consumed it.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(is, null, options);
					final int dimension = Math.max(options.outHeight, options.outWidth);
					// The sample size gives a power-of-two downscale toward maxSize. For example,
					// a 1000 px image gives ceil(log2(12.5)) = 4, so a sample size of 16.
					final int sampleSize = options.outHeight <= maxSize && options.outWidth <= maxSize ? 1
							: 1 << (int) Math.ceil(Math.log((double) maxSize / (double) dimension) / Math.log(0.5));
					options = new Options();
					options.inSampleSize = sampleSize;
					if (is != null) {
						is.close();
					}
					is = getContentResolver().openInputStream(imageUri);
					bmp = BitmapFactory.decodeStream(is, null, options);
					if (is != null) {
						is.close();
					}
				} catch (Exception err) {
					AppUtils.logThrowable(err, false);
				}
			}
			if (bmp == null)
				bmp = AppUtils.getDrawableBitmap(getResources(), R.drawable.default_share);
			// read in the postcard background
			final InputStream in = getAssets().open("postcard_background_share.jpg", AssetManager.ACCESS_BUFFER);
			Bitmap postcardBmp = AppUtils.compactBitmap(BitmapFactory.decodeStream(in));
			in.close();
			// The picture is fitted into a 321 by 290 box; offsetX centres it in that width and
			// adds a 12 pixel margin.
			final int imageViewWidth = 321;
			postcardBmp.getWidth();
			int postcardHeight = postcardBmp.getHeight();
			final int imageViewHeight = 290;
			bmp = AppUtils.scaleBitmapToFit(bmp, imageViewWidth, imageViewHeight);
			Canvas canvas = new Canvas();
			canvas.setBitmap(postcardBmp);
			if (bmp != null) {
				int targetBmpWidth = bmp.getWidth();
				int targetBmpHeight = bmp.getHeight();
				final int offsetX = (imageViewWidth - targetBmpWidth) / 2 + 12;
				// Example: for a postcard 400 pixels high and a fitted picture 321 by 200,
				// postcardHeight becomes 396, offsetX is 12 and offsetY is 4 + (396 - 4 - 200) / 2
				// = 100.
				postcardHeight -= 4;
				// vertical offset of the picture inside the postcard
				int offsetY = 4 + (postcardHeight - 4 - targetBmpHeight) / 2;
				canvas.drawBitmap(bmp, offsetX, offsetY, p);
				// Textbox: Show POI name
				p.setColor(Color.WHITE);
				p.setTypeface(FontManager.getStyledFont(R.style.Subhead, context));
				p.setFakeBoldText(true);
				p.setTextSize(17);
				// Centres the place name on the picture by subtracting half its measured width;
				// the baseline sits 6 pixels above the picture's height, counted from the canvas
				// top.
				final int x = offsetX + targetBmpWidth / 2 - (int) p.measureText(spot.name) / 2;
				final int y = targetBmpHeight - 6;
				canvas.drawText(spot.name, x, y, p);
				try {
					java.lang.System.gc();
				} catch (final Exception e) {
				}
				// Only the spot's own picture carries this licence, so picked photos get no credit
				// line; it starts at the picture's left edge, 15 pixels below the name.
				if (isMtripPicture && licence != null) { // licence owner text under the picture
					p.setColor(Color.GRAY);
					p.setFakeBoldText(false);
					p.setTextSize(9);
					p.setTypeface(FontManager.getStyledFont(R.style.Caption2, context));
					canvas.drawText(licence, offsetX, y + 15, p);
				}
			}
			p.setColor(Color.parseColor("#58595B"));
			p.setFakeBoldText(true);
			p.setTextSize(15);
			final String[] lines = CommonUtils.wrapText(messageView.getText().toString()).split("\n");
			// Lines start at (360, 40) and step 18 pixels, so with the 20 line limit the last
			// baseline is 40 + 19 * 18 = 382.
			int x = 360, y = 40;
			final int count = lines.length;
			final Typeface noteTypeface = FontManager.getBodyFont(context);
			p.setTypeface(noteTypeface);
			// at most 20 lines of the message are drawn
			for (int i = 0; i < count && i < 20; i++) {
				final String line = lines[i];
				canvas.drawText(line, x, y, p);
				y += 18;
			}
			// Wraps the file name in a local Picture record, which BitmapStore.saveBitmap stores
			// with the drawn postcard.
			final Picture bmpInfo = new Picture();
			bmpInfo.imageFileName = fileName;
			bmpInfo.isLocal = true;
			bmpInfo.useCurrentLocation();
			BitmapStore.saveBitmap(bmpInfo, postcardBmp, false, null, false, getApplicationContext());
			if (share)
				return postcardBmp;
		} catch (Exception e) {
			// Any error is logged and null is returned, the same result callers get when share is
			// false.
			AppUtils.logThrowable(e, false);
		}
		return null;
	}
	@Override
	public final void onPhotoSourceSelected(final int requestCode) {
		// Code 2 restores the spot's own picture; a previously picked photo stays in imageUri but
		// is ignored while isMtripPicture is true.
		if (requestCode == 2) {
			isMtripPicture = true;
			final TripDao tripDao = TripDao.getInstance(getApplicationContext());
			// The licence line is shown only when the picture has a share id and its file exists;
			// a suggested picture loads without it, and any other case shows the default image.
			if (Picture.hasShareId(tripDao, spot.picture) && BitmapStore.fileExists(spot.picture, getApplicationContext())) {
				loadPostcardImage();
				licenceOwnerView.setVisibility(View.VISIBLE);
			} else if (Picture.isSuggested(tripDao, spot.picture)) {
				loadPostcardImage();
				licenceOwnerView.setVisibility(View.INVISIBLE);
			} else {
				licenceOwnerView.setVisibility(View.INVISIBLE);
				pictureView.setImageBitmap(AppUtils.getDrawableBitmap(getResources(), R.drawable.default_share));
			}
		} else if (requestCode == 0) {
			AppNavigator.pickImageActivity(this);
		} else if (requestCode == 1) {
			AppNavigator.takePhoto(this);
		}
	}
	/**
	 * Loads the spot's stored picture into the preview, at startup and when the user returns to
	 * the spot's picture.
	 */
	private void loadPostcardImage() {
				ImageLoader.loadStored(spot.picture, pictureView, true);
			}
	@Override
	protected final void shareLink(final int requestCode) {
		// Code 305 sends message 93, draws the postcard and shares it as a photo; the base class's
		// shareLink still runs afterwards for every code.
		if (requestCode == 305) {
			sendEmptyHandlerMessage(93);
			final Bitmap bmp = buildPostcardBitmap(true);
			sharePhoto(bmp, requestCode);
		}
		super.shareLink(requestCode);
	}
	@Override
	protected void onActivityResult(final int requestCode, final int responseCode, final Intent intent) {
		// Successful results: 80 takes the edited message from the "mess" extra, 81 the picked
		// photo's URI, 84 the captured photo's file path kept in prefs, and 91 retries the image
		// share.
		if (responseCode == RESULT_OK) {
			if (requestCode == 80) {
				if (intent != null) {
					final String mess = intent.getStringExtra("mess");
					messageView.setText(mess);
				}
			} else if (requestCode == 81) {
				isMtripPicture = false;
				imageUri = intent.getData();
				try {
					// Shows a downsampled preview; if loading fails, the default image scaled to
					// the thumbnail size is shown instead.
					Bitmap bitmap = AppUtils.loadDownsampledBitmap(imageUri, getApplicationContext());
					Drawable drawable = new BitmapDrawable(bitmap);
					pictureView.setImageDrawable(drawable);
					licenceOwnerView.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					Resources res = getResources();
					Bitmap src = BitmapFactory.decodeResource(res, R.drawable.default_share);
					Bitmap result = AppUtils.scaleBitmapToFit(src, thumbWidth, thumbHeight);
					pictureView.setImageBitmap(result);
				}
			} else if (requestCode == 84) {
				isMtripPicture = false;
				// Same as the pick branch, but the URI is built from the file path stored in prefs
				// under C_IMAGE_FILE_NAME_.
				File file = new File(prefs.getString("C_IMAGE_FILE_NAME_"));
				imageUri = AppUtils.getFileUri(getApplicationContext(), file);
				try {
					Bitmap bitmap = AppUtils.loadDownsampledBitmap(imageUri, getApplicationContext());
					Drawable drawable = new BitmapDrawable(bitmap);
					pictureView.setImageDrawable(drawable);
					licenceOwnerView.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					Resources res = getResources();
					Bitmap src = BitmapFactory.decodeResource(res, R.drawable.default_share);
					Bitmap result = AppUtils.scaleBitmapToFit(src, thumbWidth, thumbHeight);
					pictureView.setImageBitmap(result);
				}
			} else if (requestCode == 91) {
				publishOrLogin(305);
			} else
				super.onActivityResult(requestCode, responseCode, intent);
		} else if (responseCode == RESULT_CANCELED) {
			if (requestCode == 91) {
				// A cancelled 91 sends message 93, the one that hides the loading dialog.
				sendMessageWithArg(93);
			} else
				super.onActivityResult(requestCode, responseCode, intent);
		} else
			super.onActivityResult(requestCode, responseCode, intent);
	}
	@Override
	protected void onDestroy() {
		// Clears the fields after base teardown so the destroyed activity holds no view or picture
		// references.
		super.onDestroy();
		subject = null;
		licence = null;
		fileName = null;
		imageUri = null;
		spot = null;
		pictureView = null;
		licenceOwnerView = null;
		messageView = null;
		mode = null;
		if (pictureView != null) {
			pictureView.setImageBitmap(null);
			pictureView.setImageDrawable(null);
			pictureView = null;
		}
	}
	@Override
	protected final void initServices(final Bundle savedInstanceState) {
		// Order matters: layout first, then the spot from the intent, finishing if it is null, and
		// only then the views and listeners that read it.
		super.initServices(savedInstanceState);
		AnalyticsLogger.logActivityView("Postcard-Journal");
		applyStyle(getStyleSet().mainStyle);
		setContentView(R.layout.guide_post_card_activity);
		findViewById(R.id.backBtn).setOnClickListener(new BackButtonListener(this));
		Intent i = getIntent();
		// MODE_KEY must hold a GuideBrowserMode name; valueOf throws on a missing or unknown
		// value.
		mode	= GuideBrowserMode.valueOf(i.getStringExtra("MODE_KEY"));
		isMtripPicture = true;
		// This name matters only until a share starts, since startImageShare and startEmailShare
		// each replace it.
		fileName = "postcard_" + java.util.UUID.randomUUID().toString() + ".png";
		if ( mode == GuideBrowserMode.MORE_PICTURE )
		{
			// MORE_PICTURE has no place record, so a placeholder Poi with an empty name wraps the
			// picture file name from the intent.
			spot = new Poi(-90);
			spot.name = "";
			spot.picture = i.getStringExtra("file_name_key");
		}
		else
		{
			// Otherwise the place is loaded by ID_POI_KEY, with -1 when absent; a null result
			// finishes the screen below.
			spot = Poi.loadPoi(i.getIntExtra("ID_POI_KEY", -1), TripDao.getInstance(getApplicationContext()));
		}
		if (spot == null) {
			finish();
			return;
		}
		subject = getString(R.string.Check_out_where_I_went_during_my_trip);
		licence	= Picture.buildCopyrightText(TripDao.getInstance(getApplicationContext()), spot.picture);
		// A creative_common licence is blanked, so neither the email body nor the drawn postcard
		// shows a credit line.
		if ("creative_common".equalsIgnoreCase(licence)) {
			licence	= "";
		}
		pictureView = (ImageView) findViewById(R.id.picturePostCardIV);
		licenceOwnerView = (TextView) findViewById(R.id.licenceOwnerTV);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		thumbWidth = AppUtils.scaleToDensity(230, metrics);
		thumbHeight = AppUtils.scaleToDensity(140, metrics);
		loadPostcardImage();
		TextView poiNameTF = (TextView) findViewById(R.id.poiNameTV);
		// MORE_PICTURE hides the name and the tap hint and attaches no click listener to the
		// picture, so its photo cannot be replaced.
		if ( mode == GuideBrowserMode.MORE_PICTURE )
		{
			poiNameTF.setVisibility( View.GONE );
			findViewById(R.id.clickOnPicInstrucTV).setVisibility( View.INVISIBLE );
		}
		else
		{
			poiNameTF.setVisibility( View.VISIBLE );
			findViewById(R.id.pictureFL).setOnClickListener( new PictureClickListener(this) );
		}
		View facebookShareBtn = findViewById(R.id.shareFacebookBtn);
		// The Facebook button is hidden when MessageDialog cannot show photo content, so its
		// listener is attached only when it can.
		boolean canShow = MessageDialog.canShow(SharePhotoContent.class);
		if (!canShow) {
			facebookShareBtn.setVisibility(View.GONE);
		} else {
			facebookShareBtn.setOnClickListener(new FacebookShareListener(this) );
		}
		findViewById(R.id.shareBtn2).setOnClickListener(new EmailShareListener(this));
		messageView = (TextView) findViewById(R.id.writeYourMessageTV);
		messageView.setOnClickListener( new MessageEditListener(this) );
		poiNameTF.setText(spot.name);
	}
	@Override
	public final void onBackAction() {
		finish();
	}
	/**
	 * Asks for storage permission with the given request code. It returns true only when
	 * STATE_PERMISSION_ACCEPTED comes back, meaning sharing can go on now. If
	 * STATE_PERMISSION_REFUSED comes back, the settings dialog is shown instead. Any other result
	 * returns false.
	 */
	final boolean logIn(final int requestCode) {
		int result = BaseMainMtripActivity.requestStoragePermission(requestCode, this);
		switch (result) {
			case LocationPermissionFragment.STATE_PERMISSION_ACCEPTED:
				return true;
			case LocationPermissionFragment.STATE_PERMISSION_ON_GOING:
				return false;
			case LocationPermissionFragment.STATE_PERMISSION_REFUSED:
				AppNavigator.showDialogWithTitle(getSupportFragmentManager(), getString(R.string.Cancel), getString(R.string.Settings),
					getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1447, null);
				return false;
		}
		return false;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing extra is saved once finishing or before the views exist; the photo URI is kept
		// only for a picked or captured photo.
		if ( isFinishing() || messageView == null )
		{
			super.onSaveInstanceState(outState);
			return ;
		}
		try
		{
			outState.putBoolean("isMtripPicture",isMtripPicture);
			if (!isMtripPicture) {
				if(imageUri != null){
					outState.putString("UriPath",imageUri.toString());
				}
			}
			outState.putString("your_message", messageView.getText().toString());
		} 
		catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		finally 
		{
			super.onSaveInstanceState(outState);
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle outState) 
	{
		try
		{
			// Restores the state buildPostcardBitmap reads; a missing UriPath leaves imageUri
			// null, so drawing falls back to the default image.
			messageView.setText( outState.getString("your_message") );
			isMtripPicture = outState.getBoolean("isMtripPicture");
			if (isMtripPicture) {
				isMtripPicture = true;
			} else {
				isMtripPicture = false;
				String uriPath = outState.getString("UriPath");
				if (uriPath != null) {
					imageUri = Uri.parse(uriPath);
				}
			}
		}
		catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		finally
		{
			super.onRestoreInstanceState(outState);
		}
	}
}
