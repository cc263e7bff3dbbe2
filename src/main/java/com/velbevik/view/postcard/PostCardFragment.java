/*
 * Builds a postcard image and shares it by email or through the share path keyed by code 305. The
 * image is a background asset with a picture on the left, the POI name and licence drawn over it,
 * and the user's message on the right. onCreate reads the mode and the preview size, and
 * onViewCreated binds the buttons to click listeners. onActivityCreated then loads the POI off the
 * main thread and picks the preview. Source choices and results from the gallery, camera or
 * message editor set usingDefaultPicture, imageUri and messageView, which renderPostcard reads
 * when it draws the image. A share first checks storage permission, sets a new random fileName,
 * and saves the rendered image under that name before it is sent.
 */
package com.velbevik.view.postcard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.io.share.ShareHelper;
import com.velbevik.dao.BitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.GuideBrowserMode;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.model.Postcard;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.ScreenNames;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.BaseShareFragment;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.dialog.PhotoSourceDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Displays the postcard screen.
 * It can be share in Facebook or email as a photo with the Poi information inside
 */
public class PostCardFragment extends BaseShareFragment implements PhotoSourceDialog.PhotoSourceListener{

    /**
     * Set from the MODE_KEY extra in onCreate. In MORE_PICTURE mode the picture file name comes
     * from the file_name_key extra instead of a stored POI.
     */
    private GuideBrowserMode pictureMode;
    private ImageView pictureView;
    private TextView licenseView;
    private TextView poiNameView;
    /**
     * Preview size in pixels, set in onCreate from 230 by 140 scaled to the display density, and
     * used when decoding pictures for pictureView.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Set during the background load, then used as the email subject and as the MediaStore
     * description of the shared image.
     */
    private String subject;
    private String license;
    /**
     * File name under which renderPostcard saves the image. Each share entry point replaces it
     * with a new random name, so each share writes a separate file.
     */
    private String fileName;

    /**
     * Pixel limit for the larger side of a gallery or camera image before renderPostcard picks a
     * power-of-two sample size.
     */
    private final int maxImageSize = 80;
    /**
     * True means the POI's own picture is drawn. A result from the gallery or camera sets it to
     * false, and photo source 2 sets it back to true.
     */
    private boolean usingDefaultPicture;
    /**
     * Package-visible so the static helpers can read it. It is null until the background load
     * assigns it, and stays null if that load throws first.
     */
    Poi poi;
    TextView messageView;
    /**
     * URI of the gallery or camera image, read by renderPostcard only while usingDefaultPicture is
     * false.
     */
    private Uri imageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.post_card_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.backBtn).setOnClickListener(new FragmentPrimaryClickListener(this));

        pictureView = (ImageView) view.findViewById(R.id.picturePostCardIV);

        licenseView = (TextView) view.findViewById(R.id.licenceOwnerTV);

        poiNameView = (TextView) view.findViewById(R.id.poiNameTV);

        // In MORE_PICTURE mode the picture cannot be replaced, so the picture frame gets no click
        // listener and the hint is made INVISIBLE, which keeps its layout space.
        if (pictureMode == GuideBrowserMode.MORE_PICTURE){
            poiNameView.setVisibility(View.GONE);
            view.findViewById(R.id.clickOnPicInstrucTV).setVisibility(View.INVISIBLE);
        }
        else {
            poiNameView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.pictureFL).setOnClickListener(new FragmentSecondaryClickListener(this));
        }

        View shareFacebookButton = view.findViewById(R.id.shareFacebookBtn);
        
        // The button is removed when MessageDialog reports it cannot show SharePhotoContent, so
        // the Facebook share path is never offered then.
        if (!MessageDialog.canShow(SharePhotoContent.class)){
        	shareFacebookButton.setVisibility(View.GONE);
        }
        else{
        	shareFacebookButton.setOnClickListener(new FragmentTertiaryClickListener(this));;
        }
        view.findViewById(R.id.shareBtn2).setOnClickListener(new FragmentQuaternaryClickListener(this));

        messageView = (TextView) view.findViewById(R.id.writeYourMessageTV);
        messageView.setOnClickListener(new FragmentQuinaryClickListener(this));

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Loads the POI and checks its picture off the main thread. NO_IMAGE is returned when the
        // picture has a share id and its file exists, SUGGESTED_IMAGE when it is suggested, and -1
        // otherwise or on any exception.
        new AsyncTask<Void, Void, Integer>(){

            private static final int NO_IMAGE = 0;
            private static final int SUGGESTED_IMAGE = 1;

            @Override
            protected Integer doInBackground(Void... params){

                try{
                    // A first name only; prepareFacebookShare and prepareEmailShare replace it
                    // before any render.
                    fileName = "postcard_" + UUID.randomUUID().toString() + ".png";
                    TripDao trip = TripDao.getInstance(getContext());

                    if (pictureMode == GuideBrowserMode.MORE_PICTURE){
                        // A placeholder POI with id -90 and an empty name carries the picture file
                        // name passed by the caller.
                        poi = new Poi(-90);
                        poi.name = "";
                        poi.picture = getActivity().getIntent().getStringExtra("file_name_key");
                    }
                    else {
                        // If the ID_POI_KEY extra is missing, loadPoi receives -1.
                        poi = Poi.loadPoi(getActivity().getIntent().getIntExtra("ID_POI_KEY", -1), TripDao.getInstance(getContext()));
                    }

                    subject = getString(R.string.Check_out_where_I_went_during_my_trip);
                    license = Picture.buildCopyrightText(trip, poi.picture);
                    if (!"creative_common".equalsIgnoreCase(license)){
                    	license = "";
                    }
                    
                    // The share-id check comes before the suggested check, so a picture that
                    // passes both shows its licence.
                    if (Picture.hasShareId(trip, poi.picture)
                            && BitmapStore.fileExists(poi.picture, getContext())){
                        return NO_IMAGE;
                    }
                    else if (Picture.isSuggested(trip, poi.picture)){
                        return SUGGESTED_IMAGE;
                    }
                    else{
                        return -1;
                    }
                }
                catch (Exception e){
                    AppUtils.logThrowable(e, false);
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer initializationMode){

                super.onPostExecute(initializationMode);

                // The task can finish after the fragment has left its activity, so the views are
                // not touched then.
                if (isActivityGone()){
                    return;
                }

                if (initializationMode == NO_IMAGE){
                    loadPoiPicture();
                    licenseView.setVisibility(View.VISIBLE);
                    // The licence is visible only in the NO_IMAGE case. A single space is shown
                    // when license is null.
                    licenseView.setText(license != null ? license : " ");
                }
                else if (initializationMode == SUGGESTED_IMAGE){
                    loadPoiPicture();
                    licenseView.setVisibility(View.GONE);
                }
                else{
                    pictureView.setImageResource(R.drawable.default_share);
                    licenseView.setVisibility(View.GONE);
                }
                // poi stays null if the background load threw before assigning it; the default
                // picture is already shown in that case.
                if (poi!=null){
                	poiNameView.setText(poi.name);
                }
            }
        }.execute();
    }

    /**
     * Decodes the POI picture scaled to the preview size on the calling thread. It is called from
     * onPostExecute and onPhotoSourceSelected.
     */
    private void loadPoiPicture(){
        pictureView.setImageBitmap(BitmapStore.decodeScaled(poi.picture, imageWidth, imageHeight, getContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){

        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK){
            // 80 is the request code editMessage uses for the message editor; the edited text
            // comes back in the mess extra.
            if (requestCode == 80){
                if (intent != null){
                    messageView.setText(intent.getStringExtra("mess"));
                }
            }
            else if (requestCode == 81){
                usingDefaultPicture = false;
                imageUri = intent.getData();
                try{
                    Bitmap preview = AppUtils.loadDownsampledBitmap(imageUri, getContext());
                    BitmapDrawable drawable = new BitmapDrawable(preview);
                    pictureView.setImageDrawable(drawable);
                    licenseView.setVisibility(View.INVISIBLE);
                }
                catch (Exception e){
                    pictureView.setImageBitmap(AppUtils.scaleBitmapToFit(BitmapFactory.decodeResource(getResources(), R.drawable.default_share), imageWidth, imageHeight));
                }
            }
            else if (requestCode == 84){
                usingDefaultPicture = false;
                File imagePath = new File(activityData.get("C_IMAGE_FILE_NAME_"));
                imageUri = AppUtils.getFileUri(getContext(), imagePath);

                try{
                    Bitmap preview = AppUtils.loadDownsampledBitmap(imageUri, getContext());
                    BitmapDrawable drawable = new BitmapDrawable(preview);
                    pictureView.setImageDrawable(drawable);
                    licenseView.setVisibility(View.INVISIBLE);
                }
                catch (Exception e){
                    pictureView.setImageBitmap(AppUtils.scaleBitmapToFit(BitmapFactory.decodeResource(getResources(), R.drawable.default_share), imageWidth, imageHeight));
                }
            }
            else if (requestCode == 91){
                shareWithLogin(305);
            }
            else{
                showMessageId(93);
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED){
            // Only a cancelled 91 gets handling; other cancelled codes are ignored.
            if (requestCode == 91){
                showMessageId(93);
            }
        }
    }

    @Override
    public void onDestroy(){

        super.onDestroy();

        subject = null;
        license = null;
        fileName = null;
        
        imageUri = null;

        poi = null;
        licenseView = null;

        messageView = null;

        pictureMode = null;
        
        if (pictureView != null){
        	pictureView.setImageBitmap(null);
        	pictureView.setImageDrawable(null);
        	pictureView = null;
        }
        
        poiNameView = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // valueOf throws if MODE_KEY is missing or does not name a GuideBrowserMode constant.
        pictureMode = GuideBrowserMode.valueOf(getActivity().getIntent().getStringExtra("MODE_KEY"));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        imageWidth = AppUtils.scaleToDensity(230, dm);
        imageHeight = AppUtils.scaleToDensity(140, dm);

        usingDefaultPicture = true;
    }

    /**
     * Checks if the storage permission has been granted.
     *
     * @param permissionRequest  code of permission
     * @return                   true if permission granted, false otherwise
     */
    private boolean isStoragePermissionGranted(final int permissionRequest){
    	// STATE_PERMISSION_ACCEPTED means granted; STATE_PERMISSION_REFUSED means permanently
    	// denied, so a settings dialog is shown; STATE_PERMISSION_ON_GOING and any other code mean
    	// not granted yet.
    	switch (checkStoragePermission(permissionRequest)){
        	case STATE_PERMISSION_ON_GOING:
        		return false;
        	case STATE_PERMISSION_ACCEPTED:
        		return true;
        	case LocationPermissionFragment.STATE_PERMISSION_REFUSED:
        		// Permanent denial opens a dialog with Cancel and Settings buttons and request
        		// code 1447, the same code onRequestPermissionsResult uses for storage denial.
        		AppNavigator.showDialogWithTitle(getActivity().getSupportFragmentManager(), getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1447, null);
        		return false;
    	}
    	
    	return false;
    }
    
    @Override
    public final void onPhotoSourceSelected(int requestCode){
    	// Source 2 goes back to the POI's own picture, using the same checks as the initial load.
    	// Source 0 opens the gallery and source 1 the camera.
    	if(requestCode == 2){
    		usingDefaultPicture = true;

            TripDao trip = TripDao.getInstance(getContext());
            if (Picture.hasShareId(trip, poi.picture) && BitmapStore.fileExists(poi.picture, getContext())){
                loadPoiPicture();
                licenseView.setVisibility(View.VISIBLE);
            }
            else if (Picture.isSuggested(trip, poi.picture)){
                loadPoiPicture();
                licenseView.setVisibility(View.INVISIBLE);
            }
            else{
                licenseView.setVisibility(View.INVISIBLE);
                pictureView.setImageBitmap(AppUtils.getDrawableBitmap(getResources(), R.drawable.default_share));
            }
    	}else if(requestCode == 0){
    		AppNavigator.pickPhotoFromGallery(this);
    	}else if(requestCode == 1){
    		AppNavigator.takeCameraPhoto(this);
    	}
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
         // Code 12 retries the camera and code 81 the gallery after a grant. After a denial each
         // code shows a settings dialog with its own request code.
         switch (requestCode) {
         case 12:
        	 if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        		 AppNavigator.takeCameraPhoto(this);
	         } else {
	    	   ((BaseMtripActivity)getActivity()).showDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1446);
	         }
        	 break;
         case 81:
        	 if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        		 AppNavigator.pickPhotoFromGallery(this);
	         } else {
	    	   ((BaseMtripActivity)getActivity()).showDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1447);
	         }
        	 break;
        // After a grant, code 20 resumes the Facebook share, and any other code starts the email
        // share. Denials of codes 20 and 21 show the storage dialog; other denials go to the base
        // class.
        default:
        	 if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        		 if (requestCode == 20) {
        			 prepareFacebookShare();
        		 } else {
        			 prepareEmailShare();
        		 }
        	 } else if (requestCode == 20 || requestCode == 21) {
        		 ((BaseMtripActivity)getActivity()).showDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1447);
        	 } else {
        		 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        	 }
     }
    }
    
    /**
     * A new random name per share keeps each render in its own file. Code 305 is the code
     * shareContent and shareContentInBackground act on.
     */
    final void prepareFacebookShare(){
    	fileName = UUID.randomUUID().toString() + ".png";

    	shareWithLogin(305);
    }
    
    final void prepareEmailShare(){
    	// Email shares get the same kind of fresh name before the intent is built.
    	fileName = UUID.randomUUID().toString() + ".png";

    	startEmailShare();
    }

    /**
     * Entry point for sharing the postcard by email.
     */
    private void startEmailShare(){

        // Builds the email intent off the main thread, because building it renders the postcard
        // and writes image files.
        new AsyncTask<Void, Void, Intent>(){

            @Override
            protected Intent doInBackground(Void... params){
                return buildShareIntent();
            }

            @Override
            protected void onPostExecute(Intent emailIntent){

                if (isActivityGone()){
                    return;
                }

                // A null intent, which buildShareIntent returns when there is no POI or context,
                // skips tracking and the chooser; showMessageId(93) is called in both cases.
                if (emailIntent != null){
                    ScreenNames.trackContentView("postcard", "email", -1);
                    TrackingHelper.sendEvent("Postcard", "Share", "Email", false, false, getContext());
                    
                    ShareHelper.startFragmentShareChooser(PostCardFragment.this, emailIntent);
                }
                
                showMessageId(93);
            }

            // @formatter:off

            @Override
            protected void onPreExecute(){
                if (isActivityGone()){
                    return;
                }

                // Pairs with the showMessageId(93) call in onPostExecute.
                showError(93);
            }

            // @formatter:on

            private Intent buildShareIntent(){
                // onDestroy nulls poi and onDetach drops the context while this runs.
                final Poi spot = poi;
                final Context context = getContext();
                if (spot == null || context == null){
                    return null;
                }

                // Renders and saves the postcard under fileName without keeping the bitmap; the
                // saved file is read back below for the attachment.
                renderPostcard(false);
                Intent it = new Intent(Intent.ACTION_SEND);

                it.setType("text/html");

                // Falls back to the selected guide name when the POI has no name, such as the
                // empty-named placeholder used in MORE_PICTURE mode.
                String body = context.getString(R.string.Postcard_from_STRING, (spot.name != null && spot.name.length() > 0 ? spot.name : GuideQueries.getSelectedName(true, TripDao.getInstance(context))));
                body += String.format("<br/><hr> %s", TravelGuideUtils.getLastUpdateText(TripDao.getInstance(context)));


                // license is non-empty only when it was creative_common, so only that text is
                // appended in small grey type.
                if (license != null && license.length() > 0){
                    body += String.format("<br/><span style=\"font-family:Arial, Helvetica, sans-serif;font-size: 7px;font-weight: normal;color: #999;text-decoration: none;\">%s</span>", license);
                }

                it.putExtra(Intent.EXTRA_TEXT, AppUtils.fromHtml(body));

                it.putExtra(Intent.EXTRA_SUBJECT, subject);
                // If the render failed and no file exists, the intent is sent as text/html with no
                // attachment.
                if (BitmapStore.fileExists(fileName, context)){
                    Bitmap newBitmap = BitmapStore.loadBitmap(fileName, context);
                    if (newBitmap != null){
                        try{
                            // Path of the rendered file in the data directory; it is deleted once
                            // the JPEG copy has been written to MediaStore.
                            String imagePath = AppPaths.getInstance(context).getDataDir() + "/" + fileName;

                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, fileName);
                            values.put(MediaStore.Images.Media.BUCKET_ID, "Guide PostCard");
                            values.put(MediaStore.Images.Media.DESCRIPTION, subject);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            // A new MediaStore image entry gives the share target a content URI,
                            // and the bitmap is written into it as a JPEG at quality 100.
                            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            OutputStream outStream = context.getContentResolver().openOutputStream(uri);

                            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                            outStream.close();

                            File imageFile = new File(imagePath);
                            imageFile.delete();

                            it.putExtra(Intent.EXTRA_STREAM, uri);

                            // The MIME type changes from text/html to image only after a stream
                            // has been attached.
                            it.setType("image/jpg");
                        }
                        catch (IOException e){
                            AppUtils.logThrowable(e, false);
                        }
                    }
                }

                return it;
            }
        }.execute();
    }

    /**
     * Draws the postcard on the background asset and saves it under fileName. It returns the
     * bitmap only when retrieve is true, and returns null otherwise or if any step throws.
     */
    private Bitmap renderPostcard(final boolean retrieve){

        try{
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            Context context = getContext();

            Bitmap bitmap = null;

            // The POI picture is used while usingDefaultPicture is true; otherwise imageUri is
            // decoded twice, once for bounds only and once with a sample size.
            if (usingDefaultPicture){
                bitmap = BitmapStore.loadBitmap(poi.picture, context);
            }
            else if (imageUri != null){
                InputStream inputStream = null;
                try{
                    inputStream = getActivity().getContentResolver().openInputStream(imageUri);
                    BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                    boundsOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(inputStream, null, boundsOptions);

                    // Find the correct scale value.
                    int width_tmp = boundsOptions.outHeight;
                    int height_tmp = boundsOptions.outWidth;
                    int scale = 1;
                    if (width_tmp > maxImageSize || height_tmp > maxImageSize){
                        // The base-2 log gives how many halvings bring the larger side under
                        // maxImageSize (80), and 2 is raised to that count. Example: a 1000 px
                        // side gives ceil(3.64) = 4, so a sample size of 16.
                        scale = 1 << (int) Math.ceil(Math.log(maxImageSize / (double) Math.max(width_tmp, height_tmp)) / Math.log(0.5));
                    }

                    // Decode with inSampleSize
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inSampleSize = scale;

                    // The bounds pass has consumed the stream, so it is closed and opened again
                    // for the real decode.
                    if (inputStream != null){
                        inputStream.close();
                    }

                    inputStream = getActivity().getContentResolver().openInputStream(imageUri);
                    bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);

                    if (inputStream != null){
                        inputStream.close();
                    }
                }
                catch (Exception e){
                    AppUtils.logThrowable(e, false);
                }
            }

            // A missing or failed picture from either source falls back to the default share
            // drawable, so the picture is never empty.
            if (bitmap == null){
                bitmap = AppUtils.getDrawableBitmap(getResources(), R.drawable.default_share);
            }

            InputStream inputStream = getResources().getAssets().open("postcard_background_share.jpg", AssetManager.ACCESS_BUFFER);
            Bitmap postcard = BitmapFactory.decodeStream(inputStream);
            postcard = AppUtils.compactBitmap(postcard);

            inputStream.close();

            int bWidth = postcard.getWidth();
            int bHeight = postcard.getHeight();

            // The picture is fitted into a 321 by 290 area on the left side of the background.
            final int rectWidth = 321;
            final int rectHeight = 290;
            Bitmap scaledPicture = AppUtils.scaleBitmapToFit(bitmap, rectWidth, rectHeight);

            Canvas tempCanvas = new Canvas();
            tempCanvas.setBitmap(postcard);

            if (scaledPicture != null){
                int pWidth = scaledPicture.getWidth();
                int pHeight = scaledPicture.getHeight();

                int rectHorPadding = 12;
                int rectVerPadding = 4;

                // The picture is centred horizontally in that area plus 12 px of padding, and
                // vertically on the full background height less 4 px top and bottom. For a 321×200
                // picture on a 300 px tall background, pX = 12 and pY = (300 − 8 − 200)/2 + 4 =
                // 50.
                int pX = (rectWidth - pWidth) / 2 + rectHorPadding;
                int pY = (bHeight - 2 * rectVerPadding - pHeight) / 2 + rectVerPadding;

                tempCanvas.drawBitmap(scaledPicture, pX, pY, paint);

                paint.setColor(Color.WHITE);
                paint.setTypeface(FontManager.getStyledFont(R.style.Subhead, getContext()));
                paint.setFakeBoldText(true);

                paint.setTextSize(17);

                // The measured width centres the name under the middle of the picture.
                int textWidth = (int) paint.measureText(poi.name);
                // The name's baseline is pHeight minus 6, measured from the top of the canvas.
                int textY = pHeight - 6;
                tempCanvas.drawText(poi.name, pX + pWidth / 2 - textWidth / 2 , textY, paint);

                try{
                    System.gc();
                }
                catch (Exception e){
                }

                // The licence line, 15 px below the name, is drawn only for the POI's own picture.
                if (usingDefaultPicture && license != null){
                    paint.setColor(Color.GRAY);
                    paint.setFakeBoldText(false);
                    paint.setTextSize(9);
                    paint.setTypeface(FontManager.getStyledFont(R.style.Caption2, getContext()));
                    tempCanvas.drawText(license, pX, textY + 15, paint);
                }
            }


            paint.setColor(Color.parseColor("#58595B"));
            paint.setFakeBoldText(true);
            paint.setTextSize(15);

            int messageHorPadding = 40;

            // The message is wrapped, split on newlines and drawn at x 360, starting at y 40 and
            // moving down 18 px per line, up to 20 lines; three lines land at y 40, 58 and 76.
            String textToDraw = messageView.getText().toString();
            textToDraw = CommonUtils.wrapText(textToDraw);

            String[] lines = textToDraw.split("\n");

            int numberOfLines = lines.length;

            int lineSpacing = 18;

            paint.setTypeface(FontManager.getBodyFont(context));

            final int maxNumberOfLines = 20;
            for(int i = 0; i < numberOfLines && i < maxNumberOfLines; i++){
               tempCanvas.drawText(lines[i], 360, messageHorPadding, paint);
               messageHorPadding += lineSpacing;
            }

            // The image is saved as a local Picture tagged with the current location, under the
            // current fileName, so that later readers find it by that name.
            Picture pic = new Picture();
            pic.imageFileName = fileName;
            pic.isLocal = true;
            pic.useCurrentLocation();
            BitmapStore.saveBitmap(pic, postcard, false, null, false, context);
            if (retrieve){
                return postcard;
            }
        }
        catch (Exception e){
            AppUtils.logThrowable(e, false);
        }

        return null;
    }

	@Override
	protected final void shareContent(final int postCardCode) {
		// For 305 the image is rendered off the main thread. The bitmap goes to sharePhoto, or to
		// shareUnsupported if rendering returned null.
		if(postCardCode == 305){
    		new AsyncTask<Void, Void, Bitmap>(){

                @Override
                protected Bitmap doInBackground(Void... aParam){
                    return renderPostcard(true);
                }

                @Override
                protected void onPostExecute(Bitmap newBitmap){

                    if (isActivityGone()){
                        return;
                    }

                    if (newBitmap == null){
                        shareUnsupported(postCardCode);
                        return;
                    }

                    sharePhoto(newBitmap, postCardCode);
                    
                    ScreenNames.trackContentView("postcard", "facebook", -1);
                }

                // @formatter:off

                @Override
                protected void onPreExecute(){
                    showError(93);
                }

                // @formatter:on
    		}.execute();
		}
		
		// The base call runs for every code, including 305, as soon as the task has been started
		// and before it finishes.
		super.shareContent(postCardCode);
	}

	@Override
	protected final void shareContentInBackground(final int postCardCode) {
		// For 305 the image is rendered now and a post record keyed postcard_<fileName> is stored
		// for a later send; other codes do nothing here.
		if(postCardCode == 305){
    		new AsyncTask<Void, Void, Bitmap>(){

                @Override
                protected Bitmap doInBackground(Void... aParam){
                    return renderPostcard(true);
                }

                @Override
                protected void onPostExecute(Bitmap newBitmap){

                    if (isActivityGone()){
                        return;
                    }
                    
                    showMessageId(95);
                    
                    if (newBitmap == null){
                        shareUnsupported(postCardCode);
                        return;
                    }

                    Bundle data = new Bundle();
                    data.putString("picture_local", fileName);

                    // The key includes the random fileName, so each queued postcard gets its own
                    // record.
                    String dataId = "postcard" + "_" + fileName;

                    TripDao.getInstance(getContext()).savePost(dataId, data);

                    TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
                }

                // @formatter:off

                @Override
                protected void onPreExecute(){
                    showError(95);
                }

                // @formatter:on
            }.execute();
		}
		
	}

	@Override
	protected final boolean shareUnsupported(final int postCardCode) {
		// For 305 the rendered file is stored as a Postcard with the current time before the base
		// handling runs.
		if(postCardCode == 305){
    		Postcard newPostcard = new Postcard();
            newPostcard.createdAt = System.currentTimeMillis();
            newPostcard.picture = fileName;
            
            Postcard.insertPostcard(TripDao.getInstance(getContext()), newPostcard);
		}
		return super.shareUnsupported(postCardCode);
	}

	static void goBack(PostCardFragment fragment) {
		((BaseMtripActivity) fragment.getActivity()).onBackAction();
	}

	/**
	 * Tells the dialog whether the POI has a picture; this is false while poi is still null.
	 */
	static void showPhotoSourceDialog(PostCardFragment fragment) {
		FragmentManager childFragmentManager = fragment.getChildFragmentManager();
		Poi poi = fragment.poi;
		PhotoSourceDialog.showDialog(childFragmentManager, poi != null && !CommonUtils.isEmpty(poi.picture));
	}

	static void shareOnFacebook(PostCardFragment fragment) {
		// If permission is not yet granted, code 20 brings the result back to
		// onRequestPermissionsResult, which resumes prepareFacebookShare.
		if (fragment.isStoragePermissionGranted(20)) {
			fragment.prepareFacebookShare();
		}
	}

	static void shareByEmail(PostCardFragment fragment) {
		// Code 21 marks a pending email share, so a storage denial under it shows the settings
		// dialog.
		if (fragment.isStoragePermissionGranted(21)) {
			fragment.prepareEmailShare();
		}
	}

	/**
	 * Passes the current text so the editor starts from it; the edited text returns to
	 * onActivityResult under code 80.
	 */
	static void editMessage(PostCardFragment fragment) {
		String message = fragment.messageView.getText().toString();
		Intent intent = new Intent(fragment.getContext(), WriteYourMessageActivity.class);
		intent.putExtra("previous_message_key", message);
		fragment.startActivityForResult(intent, 80);
	}

}
