/*
 * Shows a swipeable full-screen viewer over the pictures stored for one POI, whose id comes from
 * the ID_POI_KEY argument. The outer fragment owns the views and a PhotoPager, an inner
 * CursorNavigator over the picture cursor, which shows each picture in the ZoomableImageView and
 * keeps the counter, caption and action icons in step with the cursor position. Taps and flings on
 * the image go through a GestureDetector to toggle immersive mode or move the pager. Adding,
 * deleting, captioning, relocating and sharing pictures come back through dialog, permission,
 * activity-result and import callbacks. These write through Picture and TripDao and then re-query
 * or refresh the pager.
 */
package com.velbevik.view.fragment.poiphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.BitmapStore;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.io.share.ShareHelper;
import com.velbevik.mode.GuideBrowserMode;
import com.velbevik.mode.LocationSource;
import com.velbevik.mode.RoutageMode;
import com.velbevik.model.Picture;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.task.ImportMapTask;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.ToastHelper;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.ZoomableImageView;
import com.velbevik.view.component.navigation.CursorNavigator;
import com.velbevik.view.fragment.BaseShareFragment;
import com.velbevik.view.fragment.journal2.JournalNoteDialog;
import com.velbevik.view.fragment.dialog.PhotoSourceDialog;
import com.velbevik.view.fragment.dialog.PickerDialogFragment;
import com.velbevik.view.album.ShareOptionsDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;

import org.mapsforge.core.model.GeoPoint;

import java.io.File;
import java.text.DateFormat;

/**
 * Implements the gesture, import, note, photo-source and picker callbacks itself, so the dialogs
 * and tasks it starts report back to this instance.
 */
public class PoiPhotoFragment extends BaseShareFragment implements GestureDetector.OnGestureListener, ImportMapTask.ImportCallback, JournalNoteDialog.NoteSaveListener, PhotoSourceDialog.PhotoSourceListener, PickerDialogFragment.ItemSelectionListener {

    /**
     * Created in onViewCreated and passed to AppUtils.formatDateWith by updateCaption; it stays
     * null if creation throws and is cleared in onDestroy.
     */
    private DateFormat dateFormat;
    private View deleteIcon;
    private View editCaptionIcon;
    private View locateOnMapIcon;
    private View infoButton;
    private ZoomableImageView photoImage;
    /**
     * True while the banners are hidden; onSingleTapUp flips it and updateCaption reads it to hide
     * the comment.
     */
    private boolean immersiveMode;

    GestureDetector gestureDetector;
    /**
     * Null until onViewCreated builds it, which getCurrentPicturePath and several handlers check
     * before use.
     */
    PhotoPager pager;
    private TextView commentText;
    private TextView photoCountText;

    /**
     * Notified after a picture is imported or deleted; the activity is checked first, then the
     * parent fragment's parent.
     */
    public interface PhotoListener {
        void onPhotoChanged();
    }

    /* ImportCallback interface impl */
    @Override
    public final boolean isHostFinishing() {
        return isActivityGone();
    }

    @Override
    public final Context getHostContext() {
        return getContext();
    }

    @Override
    public final void onImportResult(Integer requestIntent, Integer resultCode, String savedOrSharedImage) {
        // Any result code other than -110 re-queries the POI's pictures and moves the pager to the
        // row whose file name matches the saved image, so the new picture is shown.
        if (resultCode != -110) {
            Cursor cursor = queryPictures();
            pager.setCursor(cursor, Picture.indexOfFileName(savedOrSharedImage, cursor));
            if (getActivity() instanceof PhotoListener) {
                ((PhotoListener) getActivity()).onPhotoChanged();
            } else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof PhotoListener) {
                ((PhotoListener) getParentFragment().getParentFragment()).onPhotoChanged();
            }
        }
        // Shown with id 93 whatever the result code, matching the showError(93) call made when the
        // import starts.
        showMessageId(93);
    }


    @Override
    public final void onImportStarted(int requestCode) {
        showError(93);
    }

    /**
     * A missing ID_POI_KEY argument queries with -1; each call returns a new cursor for the pager.
     */
    protected Cursor queryPictures() {
        return Picture.queryPicturesForPoi(getArguments().getInt("ID_POI_KEY", -1), TripDao.getInstance(getContext()));
    }
    /* -- end ImportCallback interface impl  -- */

    @Override
    public final void onNegative(int requestCode, String data, Object tag) {
        super.onNegative(requestCode, data, tag);
        // The delete confirmation uses this message's string id as its request code, so the same
        // id routes the answer here.
        if (requestCode == R.string.Are_you_sure_to_delete_this_picture) {
            final String currentPath = pager.getItem();
            int currentPosition = pager.getPosition();
            int cursorCount = pager.getCursorCount();
            // Example with 5 pictures: deleting at 4, the last, shows 3 next; deleting at 2 keeps
            // 2, where the following picture moves up after the re-query. With one picture the
            // position stays 0 and the screen closes below.
            int lastPosition = cursorCount - 1;
            // manipulate position
            if (currentPosition == lastPosition && cursorCount > 1) {
                currentPosition--;
            } else if (currentPosition >= lastPosition) {
                currentPosition = lastPosition;
            } // else ok !
            // currentPath was read before anything changed; the database row goes first, then the
            // stored thumbnails for the same path.
            Picture.delete(currentPath, TripDao.getInstance(getContext()));
            BitmapStore.deleteThumbnailPair(currentPath, getContext());
            ToastHelper.showNoticeToastResource(getActivity(), R.string.Done);
            if (getActivity() instanceof PhotoListener) {
                ((PhotoListener) getActivity()).onPhotoChanged();
            } else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof PhotoListener) {
                ((PhotoListener) getParentFragment().getParentFragment()).onPhotoChanged();
            }
            // cursorCount is the count before deletion, so 1 means nothing is left: close the host
            // dialog if there is one, else use the activity's back action.
            if (cursorCount == 1) {
                if (getParentFragment() instanceof DialogFragment) {
                    ((DialogFragment) getParentFragment()).dismiss();
                } else {
                    ((BaseMtripActivity) getActivity()).onBackAction();
                }
            } else {
                // Re-queries so the deleted row is gone, then shows the adjusted position.
                pager.setCursor(queryPictures(), currentPosition);
            }
        }
        // Answer to the out-of-bounds dialog from the locate button, whose data carries the
        // picture's coordinates as latitude;longitude.
        if (requestCode == R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map) {
            // Stops when showNoInternetError returns false.
            if (!showNoInternetError()) {
                return;
            }
            try {
                // open external app.
                if (data != null) {
                    // For example 48.85;2.35 splits into two parts that build the map URL; any
                    // other shape falls through to looking the picture up again.
                    String[] positions = data.split(";");
                    if (positions != null && positions.length == 2) {
                        AppNavigator.openExternalUrl(MapPoiHelper.buildMapUrl(positions[0], positions[1]), getActivity());
                        return;
                    }
                }

                // Fallback when data is null or malformed: build the URL from the current
                // picture's stored point.
                Picture picture = Picture.findByFileName(
                        TripDao.getInstance(getContext()), pager.getItem());
                String urlStr = MapPoiHelper.buildMapUrlForPoint(picture);
                AppNavigator.openExternalUrl(urlStr, getActivity());

            } catch (Exception e) {
                // A failure while building or opening the URL is logged, not rethrown.
                AppUtils.logThrowable(e, false);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs one screen view each time the fragment is created.
        AnalyticsLogger.logActivityView("Poi-Photo");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 9090 is the request code passed to checkStoragePermission from the picker; other codes
        // go to the base class.
        if (requestCode == 9090) {
            // On grant the share that waited for permission runs for the current picture; a denial
            // or empty result offers the storage settings dialog under request code 1447.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pager != null) {
                    ShareHelper.shareSavedPicture((BaseMtripActivity) getActivity(), pager.getItem());
                }
            } else {
                ((BaseMtripActivity) getActivity()).showDialog(getString(R.string.Cancel),
                        getString(R.string.Settings),
                        getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__,
                                getString(R.string.app_icone_name)), 1447);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /* Base View Life Cycle */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_poi_photo_activity_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = getContext();
        // Back Button
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the enclosing dialog when hosted in one, such as PoiAlbumDialog, and
                // otherwise uses the activity's back action; deleting the last picture makes the
                // same choice.
                if (getParentFragment() instanceof DialogFragment) {
                    ((DialogFragment) getParentFragment()).dismiss();
                } else {
                    ((BaseMtripActivity) getActivity()).onBackAction();
                }
            }
        });

        try {
            // Long date with short time; on failure dateFormat stays null.
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        // Initial pager position: absent means 0 and negative values are clamped to 0.
        // PoiAlbumDialog passes only ID_POI_KEY, so through it the viewer starts at the first
        // picture.
        int selection = getArguments().getInt("current_selection", 0);
        if (selection < 0)
            selection = 0;

        // UI component
        locateOnMapIcon = view.findViewById(R.id.locateOnMapIV);
        editCaptionIcon = view.findViewById(R.id.editCaptionIV);
        deleteIcon = view.findViewById(R.id.deleteIV);
        // The info button is hidden below. setPosition does not call bindPicture, so it stays
        // hidden until a move or setCursor binds a picture.
        infoButton = view.findViewById(R.id.infoIB);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.sendErrorEmail((BaseMtripActivity) getActivity(),
                        Picture.buildCopyrightText(
                                TripDao.getInstance(getContext()), pager.getItem()));
            }
        });
        // disable by default.
        infoButton.setVisibility(View.GONE);

        commentText = (TextView) view.findViewById(R.id.commentTV);
        photoImage = (ZoomableImageView) view.findViewById(R.id.photoImageView);
        // Starts with the banners shown.
        immersiveMode = false;


        // Detectors
        gestureDetector = new GestureDetector(context, this);

        // Action Button
        view.findViewById(R.id.takePictureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continues only when the activity reports the camera permission as accepted for
                // request code 12.
                if (((BaseMtripActivity) getActivity()).requestCameraPermission(12) == STATE_PERMISSION_ACCEPTED) {
                    // When a source must be chosen, the dialog's answer returns through
                    // onPhotoSourceSelected instead of opening the camera here.
                    if (AppUtils.shouldAskPhotoSource(getContext())) {
                        PhotoSourceDialog.showDialog(getChildFragmentManager(), false);
                        return;
                    }
                    AppNavigator.takePhotoFromFragment(PoiPhotoFragment.this);
                }
            }
        });


        // navigator
        photoCountText = (TextView) view.findViewById(R.id.titleNumberOfPhotos);
        RelativeLayout bttN = (RelativeLayout) view.findViewById(R.id.previousPictureRL);
        RelativeLayout bttP = (RelativeLayout) view.findViewById(R.id.nextPictureRL);
        // photoImage, commentText and photoCountText must already be found, because the
        // constructor calls setPosition, which updates them. ZIMAGEFILENAME is the column read as
        // the picture's file path.
        pager = new PhotoPager(queryPictures(), bttN, bttP, selection, "ZIMAGEFILENAME");

        photoImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The fragment is the detector's listener; returning its result lets this view
                // keep receiving the gesture once onDown returns true, so taps and flings reach
                // onSingleTapUp and onFling.
                return gestureDetector.onTouchEvent(event);
            }
        });

        // locate on map
        locateOnMapIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Picture picture = Picture.findByFileName(
                        TripDao.getInstance(getContext()), pager.getItem());
                // Nothing happens when the current file has no Picture row.
                if (picture != null) {
                    double latitude, longitude;
                    longitude = picture.getLongitude();
                    latitude = picture.getLatitude();

                    // The selected map area with its city; a null area or one not containing the
                    // point rules out the in-app map.
                    final BoundingBox area = BoundingBox.loadSelectedWithCity(TripDao.getInstance(getContext()));
                    // Inside the area, the point is stored in the OSM preferences and the POI
                    // location opens on the in-app map at the current pager position.
                    if (area != null && area.containsPoint(new GeoPoint(latitude, longitude))) {
                        // set position
                        AppPreferences.setOsmLatitude(latitude, 1, PoiPhotoFragment.this.getContext());
                        AppPreferences.setOsmLongitude(longitude, 1, PoiPhotoFragment.this.getContext());
                        AppNavigator.openPoiLocation(getActivity(), picture.poiRowId, picture.poiPk,
                                RoutageMode.LOCATE_POI_PICTURE, true, pager.getPosition());
                    } else if (GeoUtils.isValidCoordinate(latitude, longitude)) {
                        // Valid coordinates outside the area, or with no area: ask whether to open
                        // an external map. The reply reaches onNegative with latitude;longitude as
                        // data.
                        AppNavigator.showDialogWithTitle(getChildFragmentManager(), getString(R.string.Cancel),
                                getString(R.string.OK), getString(R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map) + "\n" + getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__),
                                R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map, latitude + ";" + longitude);
                    } else if (area != null) {
                        // Invalid coordinates but a known area: open the location picker centred
                        // on the selected center, or on the picture's own values if there is none,
                        // one zoom level past the area's maxZoom. With neither an area nor valid
                        // coordinates nothing opens. onActivityResult saves a location returned
                        // under request code 923.
                        GeoPoint center = BoundingBox.getSelectedCenter(TripDao.getInstance(getContext()));
                        AppNavigator.openPictureLocation(
                                LocationSource.LOCATION_ON_PICTURE,
                                // set default
                                center != null ? center.getLatitude() : latitude,
                                center != null ? center.getLongitude() : longitude,
                                area.maxZoom + 1, PoiPhotoFragment.this,
                                pager.getPosition());
                    }

                }
            }
        });

        // Caption button
        editCaptionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits the current file's caption; the result comes back through onNoteSaved.
                JournalNoteDialog.showEditor(getChildFragmentManager(),
                        pager.getItem(), false);
            }
        });

        // Delete button
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is routed to onNegative under the message's string id.
                AppNavigator.showTwoButtonDialog(getChildFragmentManager(), getString(R.string.Delete),
                        getString(R.string.Are_you_sure_to_delete_this_picture),
                        R.string.Are_you_sure_to_delete_this_picture, getContext());
            }
        });

        // Share Button
        view.findViewById(R.id.shareIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share options are offered only when the picture file exists.
                if (BitmapStore.fileExists(pager.getItem(), getContext())) {
                    ShareOptionsDialog.show(getChildFragmentManager());
                } else {
                    AppNavigator.sendErrorEmail((BaseMtripActivity) getActivity(), getString(R.string.No_Pictures));
                }

            }
        });
    }

    /* -- end Base View Life Cycle -- */

    /* Public access */
    public final String getCurrentPicturePath() {
        // Empty string until onViewCreated has built the pager.
        return pager == null ? "" : pager.getItem();
    }
    /* -- end Public access -- */

    /* Base Gesture Handling */
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture so the detector can go on to report taps and flings.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Each single tap flips between banners shown and hidden.
        immersiveMode = !immersiveMode;
        boolean immersive = immersiveMode;
        final View bannerDown = getView().findViewById(R.id.bannerDownGuidePhotoLL);
        final View bannerTOP = getView().findViewById(R.id.bannerTopGuidePhotoLL);
        final View backgroundBannerTop = getView().findViewById(R.id.backgroundBannerTopIV);
        // The flags go on the host activity's window; the two flags are swapped so that only one
        // of them is set at a time.
        Window window = getActivity().getWindow();
        if (immersive) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            bannerTOP.setVisibility(View.GONE);
            bannerDown.setVisibility(View.GONE);

            backgroundBannerTop.setVisibility(View.GONE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            bannerTOP.setVisibility(View.VISIBLE);
            bannerDown.setVisibility(View.VISIBLE);
            backgroundBannerTop.setVisibility(View.VISIBLE);
        }
        if (pager != null) {
            // updateCaption hides the comment while immersive and restores it otherwise.
            pager.updateCaption();
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent lastFingerEvent, MotionEvent currentFingerEvent, float horizontalSpeed, float verticalSpeed) {
        // Flings that drift more than 250 px vertically are ignored.
        if (Math.abs(lastFingerEvent.getY() - currentFingerEvent.getY()) > 250.0F)
            return false;

        // right to left swipe
        if (lastFingerEvent.getX() - currentFingerEvent.getX() > 120.0F && Math.abs(horizontalSpeed) > 200.0F) {
            // Example: a finger moving from x=500 to x=330 at -900 px/s covers 170 px > 120 at
            // speed 900 > 200, so the next picture is shown.
            if (pager != null) {
                pager.moveNext();
            }
        }

        // left to right swipe
        else if (currentFingerEvent.getX() - lastFingerEvent.getX() > 120.0F && Math.abs(horizontalSpeed) > 200.0F) {
            if (pager != null) {
                pager.movePrevious();
            }
        }
        // Returns false even after moving the pager.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /* -- end Base Gesture Handling -- */


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, and request codes not listed, go to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Gallery codes 81 and 83 both import the returned Uri for this POI under request
                // code 83, then reach the base class through break.
                case 81:  // from gallery
                case 83:
                    if (data != null) {
                        new ImportMapTask(83, this)
                                .execute(data.getData(),
                                        getArguments().getInt("ID_POI_KEY", -1));
                    }
                    break;
                // The camera writes to the file name saved in the activity's prefs under
                // C_IMAGE_FILE_NAME_, so that path is imported; return skips the base class.
                case 84: //from camera
                    BaseMtripActivity activity = (BaseMtripActivity) getActivity();
                    new ImportMapTask(83, this)
                            .execute(AppUtils.getFileUri(getContext(), new File(activity.getPrefs().getString("C_IMAGE_FILE_NAME_"))),
                                    getArguments().getInt("ID_POI_KEY", -1));
                    return;
                // Saves the centre chosen in the location picker onto the current picture and
                // returns without calling the base class.
                case 923:
                    if (data != null) {
                        Bundle bundle = data.getBundleExtra("LOCATION_BUNDLE_KEY");
                        if (bundle != null) {
                            double latitude = bundle.getDouble("center_latitude_key");
                            double longitude = bundle.getDouble("center_longitude_key");
                            // Save location
                            Picture pic = Picture.findByFileName(TripDao.getInstance(getContext()), pager.getItem());
                            pic.setLatitude(latitude);
                            pic.setLongitude(longitude);
                            Picture.save(pic, false, TripDao.getInstance(getContext()));
                        }
                    }
                    return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Closes the pager's cursor and drops the view references.
        if (pager != null)
            pager.closeCursor();
        dateFormat = null;
        deleteIcon = editCaptionIcon = locateOnMapIcon = infoButton = null;
        super.onDestroy();
    }

    @Override
    protected final void shareContent(int actionID) {
        // 304 is the action id that the picker passes to shareWithLogin; the base class runs for
        // every id.
        if (actionID == 304) {
            sharePhoto(BitmapStore.loadBitmap(pager.getItem(), getContext()), actionID);
        }
        super.shareContent(actionID);
    }

    @Override
    protected final void shareContentInBackground(int actionID) {
        // Stores a pending post keyed by picture_ plus the file path, holding the local path and
        // the POI id as text, for example picture_/a/b.jpg with poi_id 12.
        if (actionID == 304) {
            Bundle data = new Bundle();
            String picturePath = pager.getItem();
            data.putString("picture_local", picturePath);
            data.putString("poi_id", getArguments().getInt("ID_POI_KEY", -1) + "");
            TripDao.getInstance(getContext()).savePost("picture_" + picturePath, data);
        }
        super.shareContentInBackground(actionID);
    }

    @Override
    public final void onItemSelected(int requestCode, int selectedId) {
        // 1046 is the picker's request code. Its three ids open more pictures, call
        // shareSavedPicture behind the storage permission, and start shareWithLogin.
        if (requestCode == 1046) {
            switch (selectedId) {
                case 12111111:
                    // Opens the more-pictures browser for this POI from the current file,
                    // forwarding the activity's intent.
                    AppNavigator.openMorePictures(getArguments().getInt("ID_POI_KEY", -1), getActivity(),
                            pager.getItem(), GuideBrowserMode.MORE_PICTURE, getActivity().getIntent());
                    break;
                case 12111112:
                    // STATE_PERMISSION_REFUSED means the permission was denied for good, so the
                    // user is sent to settings. STATE_PERMISSION_ON_GOING means a request is
                    // pending, and onRequestPermissionsResult finishes it. Any other status is
                    // treated as granted.
                    int status = checkStoragePermission(9090);
                    switch (status) {
                        case LocationPermissionFragment.STATE_PERMISSION_REFUSED:
                            AppNavigator.showDialogWithTitle(getChildFragmentManager(), getString(R.string.Cancel),
                                    getString(R.string.Settings),
                                    getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__,
                                            getString(R.string.app_icone_name)), 1447, null);
                            return;
                        case STATE_PERMISSION_ON_GOING:
                            return;
                        default:
                            ShareHelper.shareSavedPicture((BaseMtripActivity) getActivity(), pager.getItem());
                            return;
                    }
                case 12111113:
                    shareWithLogin(304);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onNoteSaved(String filePath, String comment, long timestamp) {
        // Called back by JournalNoteDialog. It overwrites the timestamp and caption of the row for
        // filePath, then refreshes the counter and caption if the pager exists.
        final TripDao tripDao = TripDao.getInstance(getContext());
        Picture picture = Picture.findByFileName(tripDao, filePath);
        picture.setTimestamp(timestamp);
        picture.caption = comment;
        Picture.save(picture, false, tripDao);
        if (pager != null) {
            pager.updateCounter();
            pager.updateCaption();
        }
    }

    @Override
    public final void onPhotoSourceSelected(int sourceId) {
        // 0 opens the camera, 1 calls AppNavigator.openTripGeniusFromFragment, and other ids do
        // nothing.
        if (sourceId == 0) {
            AppNavigator.takePhotoFromFragment(this);
        } else {
            if (sourceId == 1) {
                AppNavigator.openTripGeniusFromFragment(this);
            }
        }
    }


    /**
     * Shows each cursor row in the outer fragment's views; the overridden set and move methods
     * keep the image, counter, caption and icons in step.
     */
    private final class PhotoPager extends CursorNavigator {
        public PhotoPager(Cursor cursor, View previousButton, View nextButton, int initialPosition, String currentColumn) {
            super(cursor, previousButton, nextButton, initialPosition, currentColumn);
            // Applies the inherited position field through the override below, so the starting
            // picture's image, counter and caption appear.
            setPosition(position);
        }

        private void updateCounter() {
            String photoCountString = "";
            // Example: position 2 of 7 rows gives 3/7; an empty cursor or a position past the end
            // gives an empty label.
            int count = cursor.getCount();
            int current = getPosition() + 1;

            if (count > 0 && current <= count)
                photoCountString = String.format("%d/%d", current, count);
            photoCountText.setText(photoCountString);
        }

        private void updateCaption() {
            final TripDao tripDao = TripDao.getInstance(getContext());
            final Picture picture = Picture.findByFileName(tripDao, getItem());
            // Hidden while immersive and for pictures with a positive ZIDMTRIP id, the same
            // pictures whose delete and caption icons bindPicture hides.
            if (immersiveMode || (picture != null && picture.mtripId > 0)) {
                commentText.setVisibility(View.GONE);
            } else {
                String comment = null;
                String date = null;
                if (picture != null) {
                    commentText.setVisibility(View.VISIBLE);
                    if (picture.caption != null && picture.caption.length() > 0)
                        comment = picture.caption;

                    // Formatted with this pattern and the fragment's dateFormat, which is null if
                    // its creation failed.
                    if (picture.getLocalTimestamp() != null)
                        date = AppUtils.formatDateWith("EEEE MMM. d H:mm", picture.getLocalTimestamp(), dateFormat, getContext());
                }
                // Example: caption Sunset with a timestamp shows the caption, a blank line, then
                // the date; with neither, the view is hidden.
                if (comment != null && date != null) {
                    commentText.setText(String.format("%s\n\n%s", comment, date));
                } else if (comment != null) {
                    commentText.setText(comment);
                } else if (date != null) {
                    commentText.setText(date);
                } else {
                    commentText.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public final void setCursor(Cursor cursor, int newPosition) {
            // Ignored for a null or empty cursor or a negative position, which leaves the previous
            // cursor in place. The row is bound before super.setCursor, then the counter and
            // caption are refreshed.
            if (cursor != null && cursor.getCount() != 0 && newPosition >= 0 && newPosition <= cursor.getCount()) {
                cursor.moveToPosition(newPosition);
                bindPicture(cursor.getString(cursor.getColumnIndex(columnName)),
                        cursor.getInt(cursor.getColumnIndex("ZIDMTRIP")));

                super.setCursor(cursor, newPosition);
                updateCounter();
                updateCaption();
            }
        }

        private void bindPicture(String filePath, int mtripId) {
            // The mtripId read from ZIDMTRIP goes to the loader along with the path.
            ImageLoader.load(photoImage, filePath, mtripId);

            // Hidden on every bind; the null check covers the field that onDestroy clears.
            if (locateOnMapIcon != null)
                locateOnMapIcon.setVisibility(View.GONE);

            try {
                infoButton.setVisibility(CommonUtils.toBoolean(Picture.buildCopyrightText(
                                TripDao.getInstance(getContext()), filePath))
                                ? View.GONE : View.VISIBLE);
                // Only pictures with mtripId <= 0 show the delete and caption icons.
                if (mtripId <= 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                    editCaptionIcon.setVisibility(View.VISIBLE);

                } else {
                    deleteIcon.setVisibility(View.GONE);
                    editCaptionIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // An exception hides the info button and leaves the delete and caption icons as
                // they were.
                if (infoButton != null)
                    infoButton.setVisibility(View.GONE);
            }

        }

        @Override
        public final void setPosition(int position) {
            // Does nothing for a null or empty cursor. The cursor is moved before the file name is
            // read, and the base setPosition runs last.
            if (cursor == null || cursor.getCount() == 0)
                return;
            cursor.moveToPosition(position);
            // This path uses loadStored rather than bindPicture, so the icons' visibility is not
            // updated here.
            ImageLoader.loadStored(cursor.getString(cursor.getColumnIndex(columnName)), photoImage, false);
            updateCounter();
            updateCaption();
            super.setPosition(position);
        }


        @Override
        public final void onMovedBackward() {
            // Runs after a backward move: it rebinds the current row, then refreshes the counter
            // and caption.
            bindCurrentPicture();
            updateCounter();
            updateCaption();
        }

        private void bindCurrentPicture() {
            // A null cursor passes -1 as the mtripId, which shows the delete and caption icons.
            bindPicture(getItem(),
                    cursor != null
                            ? cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"))
                            : -1);
        }

        @Override
        public final void onMovedForward() {
            bindCurrentPicture();
            updateCounter();
            updateCaption();
        }


        /**
         * Colours the icon TextView inside a ViewGroup button with the inherited active or
         * inactive colour, then enables or disables the button itself.
         */
        @Override
        public final void updateButtonState(View nextButton, boolean canMoveForward) {
            if (nextButton instanceof ViewGroup) {
                final TextView icon = (TextView) nextButton.findViewById(R.id.nextPictureIV);
                if (canMoveForward) {
                    icon.setTextColor(activeColor);
                } else {
                    icon.setTextColor(inactiveColor);
                }
            }

            nextButton.setEnabled(canMoveForward);
        }

        /**
         * Does the same for the previous button and its icon.
         */
        @Override
        public final void applyButtonState(View previousButton, boolean canMoveBackward) {
            if (previousButton instanceof ViewGroup) {
                final TextView icon = (TextView) previousButton.findViewById(R.id.previousPictureIV);
                if (canMoveBackward) {
                    icon.setTextColor(activeColor);
                } else {
                    icon.setTextColor(inactiveColor);
                }
            }

            previousButton.setEnabled(canMoveBackward);
        }
    }
}
