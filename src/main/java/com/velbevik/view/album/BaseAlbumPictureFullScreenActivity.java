/*
 * Full-screen album viewer for the pictures in a cursor that the subclass provides. initServices
 * sets the layout and wires the listeners, then loads the cursor on an AsyncTask. When the cursor
 * arrives, PictureController, a CursorNavigator, shows the photo at picturePosition and keeps the
 * counter, the comment visibility and the previous/next buttons in step. Flings on the photo move
 * the controller, and a single tap toggles full-screen mode. pictureController stays null until
 * the load succeeds, so several callbacks check it first. Each preference key ends with the
 * concrete class name and the app name, so every subclass keeps its own values.
 */
package com.velbevik.view.album;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.io.share.ShareHelper;
import com.velbevik.mode.GuideBrowserMode;
import com.velbevik.model.Picture;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.BaseFacebookActivity;
import com.velbevik.view.component.ZoomableImageView;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.navigation.CursorNavigator;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.journal2.JournalNoteDialog;
import com.velbevik.view.fragment.dialog.PickerDialogFragment;

import java.io.File;
import java.util.Date;

/**
 * Acts as the gesture listener for the photo view, as well as the note-save, picker-selection and
 * activity callback. Subclasses must implement the five abstract data methods: the cursor,
 * location, bitmap and Picture lookups.
 */
public abstract class BaseAlbumPictureFullScreenActivity extends BaseFacebookActivity implements GestureDetector.OnGestureListener,
        JournalNoteDialog.NoteSaveListener, PickerDialogFragment.ItemSelectionListener, ActivityCallbacks {
    /**
     * Bundle keys that onSaveInstanceState writes and onRestoreInstanceState reads.
     */
    final String fullScreenKey = "fullscreen";
    final String positionKey = "CURRENT_PICTURE_POSITION";
    /**
     * Initial picture position
     */
    protected int picturePosition;
    /**
     * Package-private so PhotoTouchListener can feed touches to it. initServices creates it with
     * this activity as the listener.
     */
    GestureDetector gestureDetector;
    /**
     * Package-private because ShareClickListener reads the current file name from it. It is set
     * only in onPostExecute, and only for a non-null cursor.
     */
    PictureController pictureController;
    private ZoomableImageView photoView;
    /**
     * photoCountView shows a 1-based "n/total" counter. commentView is hidden or shown by
     * updateCommentVisibility.
     */
    private TextView photoCountView, commentView;
    /**
     * <code>true</code> while the activity is in full-screen mode, <code>false</code> otherwise.
     */
    private boolean fullScreen;


    /**
     * For any result code other than -110, this reloads the cursor from the subclass and moves to
     * the row whose file name matches the imported path. setCursor ignores an index outside
     * 0..count-1 and leaves the current photo in place.
     */
    @Override
    public final void onImportResult(Integer requestCode, Integer resultCode, String path) {
        if (resultCode.intValue() != -110) {
            Cursor c = getCurrentToken();
            final int index = Picture.indexOfFileName(path, c);
            pictureController.setCursor(c, index);
        }
        super.onImportResult(requestCode, resultCode, path);
    }

    /**
     * Drops the stored poi id for this class. The null check means nothing happens when prefs is
     * null.
     */
    @Override
    public void onBackAction() {
        if (prefs != null) {
            prefs.remove(poiKey());
        }
    }

    /**
     * Returning true on down keeps the rest of the gesture coming, so onFling and onSingleTapUp
     * can fire. PhotoTouchListener returns this value to the view.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Handles the negative button of two dialogs, which are told apart by their string resource id
     * as request code. The super call runs first for every request code.
     */
    @Override
    public final void onNegative(int requestCode, String path, Object arbitraryObject) {
        super.onNegative(requestCode, path, arbitraryObject);
        if (requestCode == R.string.Are_you_sure_to_delete_this_picture) {
            final int cursorPosition = pictureController.getPosition();
            final int cursorCount = pictureController.getCursorCount();
            final int lastIndex = cursorCount - 1;
            // Picks the row to show next. With 5 rows at position 4 (the last), index is 3. At
            // position 2 it stays 2. With a single row at position 0, lastIndex is 0, so index is
            // 0.
            int index;
            if (cursorPosition == lastIndex && cursorCount > 1) index = cursorPosition - 1;
            else if (cursorPosition < lastIndex) index = cursorPosition;
            else index = lastIndex;
            showErrorMessage(R.string.The_picture_can_t_be_deleted__Please_try_later);
            // An index of 0 or below calls onBackAction and does not reload. This also happens at
            // position 0 of a longer list, since index stays 0 there.
            if (index <= 0) onBackAction();
            else {
                Cursor c = getCurrentToken();
                pictureController.setCursor(c, index);
            }
        }
        // Needs a network connection. When path splits on ';' into exactly two parts, they go to
        // buildMapUrl. Otherwise the subclass's getLocation point is used, if it is non-null. Any
        // exception is logged and not rethrown.
        if (requestCode == R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map) {
            if (!checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) return;
            try {
                org.mapsforge.core.model.GeoPoint geoPoint = null;
                boolean delivered = false;
                if (path != null) {
                    String[] values = path.split(";");
                    if (values.length == 2) {
                        AppNavigator.openBrowserUrl(MapPoiHelper.buildMapUrl(values[0], values[1]), this);
                        delivered = true;
                    }
                }
                if (!delivered) {
                    geoPoint = getLocation();
                    if (null != geoPoint) AppNavigator.openBrowserUrl(MapPoiHelper.buildMapUrlForPoint(geoPoint), this);
                }
            } catch (Exception ex) {
                AppUtils.logThrowable(ex, false);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 9090 is the request code onItemSelected passes to requestStoragePermission. A denial or
        // an empty result shows the Cancel/Settings dialog with code 1447. A grant shares the
        // current picture. Other request codes go to super.
        if (requestCode == 9090) {
            if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showDialog(getString(R.string.Cancel), getString(R.string.Settings),
                        getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)),
                        1447);
                return;
            }
            if (pictureController != null)
                ShareHelper.shareSavedPicture(this, pictureController.getItem());
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 1046 is the value ShareOptionsDialog.getSelectionType returns. The three case values are the
     * ids its loadItems gives the postcard, share and Facebook items. That dialog's fallback
     * "More" item reuses 12111112, so it follows the share path.
     */
    @Override
    public final void onItemSelected(int type, int typeIndex) {
        // Selection type and option ids used by ShareOptionsDialog
        if (type == 1046) {
            switch (typeIndex) {
                case 12111111:
                    // Reads the poi id from prefs under poiKey and passes it with the current file
                    // name and the launching intent.
                    AppNavigator.openMorePictures(prefs.getInt(poiKey()), this, pictureController
                                    .getItem(), GuideBrowserMode.MORE_PICTURE,
                            getIntent());
                    break;
                case 12111112:
                    int permissionRequested = requestStoragePermission(9090, this);
                    // STATE_PERMISSION_ON_GOING stops the share here; STATE_PERMISSION_REFUSED
                    // shows the settings prompt; any other result shares at once.
                    if (permissionRequested != LocationPermissionFragment.STATE_PERMISSION_ON_GOING) {
                        if (permissionRequested != LocationPermissionFragment.STATE_PERMISSION_REFUSED) {
                            ShareHelper.shareSavedPicture(this, pictureController.getItem());
                        } else {
                            AppNavigator.showDialogWithTitle(getSupportFragmentManager(), getString(R.string.Cancel), getString(R.string.Settings), getString(R
                                    .string.Please_turn_on__Storage__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1447, null);
                        }
                    }
                    break;
                case 12111113:
                    // 304 is the reference id that shareLink handles by sharing the current
                    // picture's bitmap.
                    publishOrLogin(304);
                    break;
                default:
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Flips the flag and applies it at once. Returning true marks the tap as handled.
        fullScreen = !fullScreen;
        setFullScreen(fullScreen);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        float diffY = e1.getY() - e2.getY();
        // A vertical drift of more than 250 px cancels the swipe. Otherwise, a horizontal distance
        // over 120 px with a horizontal speed over 200 moves the controller. For example, going
        // from x=500 to x=300 gives diffX=200, so the controller moves to the next picture. Going
        // from x=300 to x=500 moves it to the previous one.
        if (Math.abs(diffY) > 250.0F) return false;
        float diffX = e1.getX() - e2.getX();
        // Left swipe
        if (diffX > 120.0F && Math.abs(velocityX) > 200.0F) {
            if (pictureController != null) pictureController.moveNext();
        } else if ((diffX = e2.getX() - e1.getX()) > 120.0F && Math.abs(velocityX) > 200.0F) {
            // Right swipe
            if (pictureController != null) pictureController.movePrevious();
        } else if ((diffY = e1.getY() - e2.getY()) > 120.0F && Math.abs(velocityX) > 200.0F) {
            // Swipe up
        } else if ((diffY = e2.getY() - e1.getY()) > 120.0F && Math.abs(velocityX) > 200.0F) {

            // Swipe down
        }
        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public final String currentSubjectKey() {
        // In each key method, getInstance runs before the static getAppName is read. For a
        // subclass com.a.B in an app named N, this key is "KY_CURRENT_SUBJECT_com.a.B_N".
        AppSettings.getInstance(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + getClass().getName() + "_" + AppSettings.getAppName();
    }

    @Override
    public final String currentCategoryKey() {
        AppSettings.getInstance(getApplicationContext());
        return "current_category_key_" + getClass().getName() + "_" + AppSettings.getAppName();
    }

    public final String currentSelectionKey() {
        // initServices reads this key to get the starting picture position.
        AppSettings.getInstance(getApplicationContext());
        return "current_selection_" + getClass().getName() + "_" + AppSettings.getAppName();
    }

    /**
     * @return The key identifying the map poi
     */
    public final String poiKey() {
        // Read by onItemSelected for the "more pictures" option and cleared by onBackAction.
        AppSettings.getInstance(getApplicationContext());
        return "id_poi_key_of_br_" + getClass().getName() + "_" + AppSettings.getAppName();
    }

    @Override
    public final String positionPoiKey() {
        AppSettings.getInstance(getApplicationContext());
        return "CURRENT_POSITION_POI_" + getClass().getName() + "_" + AppSettings.getAppName();
    }

    @Override
    public final String municipalityKey() {
        AppSettings.getInstance(getApplicationContext());
        return "current_municipality_key_" + getClass().getName() + "_" + AppSettings.getAppName();
    }

    @Override
    public final void onNoteSaved(String imageFileName, String caption, long timeStamp) {
        // Updates the Picture returned by findPicture in place, with the new timestamp and
        // caption. It then refreshes the counter and the comment visibility. Nothing happens
        // before the cursor has loaded.
        if (pictureController != null) {
            Picture pic = findPicture(imageFileName);
            pic.setTimestamp(new Date(timeStamp));
            pic.caption = caption;
            pictureController.updateCounter();
            pictureController.updateCommentVisibility();
        }
    }

    @Override
    protected final void shareLink(int referenceId) {
        // Only reference 304 loads the current picture's bitmap through the subclass and passes it
        // to sharePhoto. super.shareLink runs for every id.
        if (referenceId == 304) {
            Bitmap pic = loadBitmap(pictureController.getItem(), getApplicationContext());
            sharePhoto(pic, referenceId);
        }
        super.shareLink(referenceId);
    }

    @Override
    protected final void onSubjectSelected(int referenceId) {
        // Reference 305 saves a post whose key is "postcard_" plus the file name, with the file
        // name also in the args. A null file name gives "postcard_null" through String.valueOf.
        // The toast appears for any reference id.
        if (referenceId == 305) {
            final Bundle args = new Bundle();
            String fileName = pictureController.getItem();
            args.putString("picture_local", fileName);
            TripDao.getInstance(getApplicationContext()).savePost("postcard_".concat(String.valueOf(fileName)), args);
        }
        TravelGuideUtils.showNoticeToastResource(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Only RESULT_OK with codes 84, 91 or 923 is handled here, and those return without
        // calling super. Any other code or result goes to super. Code 91 repeats the publish path
        // of the Facebook share option.
        if (resultCode == RESULT_OK) {
            if (requestCode == 84) {
                final Intent intent = new Intent();
                final File f = new File(prefs.getString("C_IMAGE_FILE_NAME_"));
                intent.setData(AppUtils.getFileUri(getApplicationContext(), f));
                return;
            } else if (requestCode == 91) {
                publishOrLogin(304);
                return;
            } else if (requestCode == 923) {
                if (data != null) {
                    Bundle extras = data.getBundleExtra("LOCATION_BUNDLE_KEY");
                    if (extras != null) {
                        extras.getDouble("center_latitude_key");
                        extras.getDouble("center_longitude_key");
                    }
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor before super.onDestroy. When the cursor never loaded, the controller
        // is null and nothing is closed.
        if (pictureController != null) pictureController.closeCursor();
        super.onDestroy();
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        // super.initServices runs first, before the layout is set and before prefs is read below.
        super.initServices(savedInstanceState);
        setContentView(R.layout.more_album_picture_full_sreen_activity);
        final Context appContext = getApplicationContext();
        picturePosition = prefs.getInt(currentSelectionKey());
        // A negative stored selection is clamped to the first row, so -1 becomes 0.
        if (picturePosition < 0) picturePosition = 0;
        commentView = (TextView) findViewById(R.id.commentTV);
        photoView = (ZoomableImageView) findViewById(R.id.photoImageView);
        fullScreen = false;
        gestureDetector = new GestureDetector(appContext, this);
        View takePictureOnAlbumBtn = findViewById(R.id.takePictureBtn);
        AppUtils.hasCamera(appContext);
        // The take-picture, locate, edit-caption and delete controls are all hidden here. Only
        // share stays usable.
        takePictureOnAlbumBtn.setVisibility(View.INVISIBLE);
        takePictureOnAlbumBtn.setOnClickListener(new CloseClickListener(this));
        photoCountView = (TextView) findViewById(R.id.titleNumberOfPhotos);
        final RelativeLayout previousPictureRL = (RelativeLayout) findViewById(R.id.previousPictureRL);
        final RelativeLayout nextPictureRL = (RelativeLayout) findViewById(R.id.nextPictureRL);
        // The gesture detector was created above, so PhotoTouchListener can always reach it by the
        // time a touch arrives.
        photoView.setOnTouchListener(new PhotoTouchListener(this));
        final View locateOnMapIV = findViewById(R.id.locateOnMapIV);
        locateOnMapIV.setVisibility(View.GONE);
        locateOnMapIV.setOnClickListener(new LocateClickListener(this));
        findViewById(R.id.editCaptionIV).setVisibility(View.GONE);
        findViewById(R.id.deleteIV).setVisibility(View.GONE);
        findViewById(R.id.shareIV).setOnClickListener(new ShareClickListener(this));
        // Loads the picture cursor asynchronously
        (new AsyncTask<Object, Void, Cursor>() {
            @Override
            protected final Cursor doInBackground(Object[] params) {
                return loadCursor();
            }

            @Override
            protected final void onPostExecute(Cursor cursor) {
                super.onPostExecute(cursor);
                // Skips building the controller once the activity is finishing.
                if (isFinishing()) return;
                if (cursor != null)
                    pictureController = new PictureController(cursor, previousPictureRL, nextPictureRL, picturePosition, "ZIMAGEFILENAME");
            }

            // An exception from getCurrentToken or rewindCursor is logged and turned into a null
            // cursor. The UI then shows no picture and does not crash.
            private Cursor loadCursor() {
                Cursor c = null;
                try {
                    c = getCurrentToken();
                    c = AppUtils.rewindCursor(c);
                } catch (Exception ex) {
                    AppUtils.logThrowable(ex, false);
                    c = null;
                }
                return c;
            }
        }).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outBundle) {
        if (pictureController != null) {
            // The position is saved only when the controller exists. The full-screen flag is
            // always saved.
            outBundle.putInt(positionKey, pictureController.getPosition());
        }
        outBundle.putBoolean(fullScreenKey, fullScreen);
        super.onSaveInstanceState(outBundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inOutState) {
        // Reapplies the saved full-screen mode to the window and banners. If the controller has
        // not been built yet, the saved position is not applied here.
        fullScreen = inOutState.getBoolean(fullScreenKey);
        setFullScreen(fullScreen);
        if (pictureController != null) {
            pictureController.setPosition(inOutState.getInt(positionKey, 0));
        }
        super.onRestoreInstanceState(inOutState);
    }

    protected abstract Cursor getCurrentToken();

    protected abstract org.mapsforge.core.model.GeoPoint getLocation();

    protected abstract Bitmap loadBitmap(String fileName, Context appContext);

    protected abstract Picture findPicture(String fileName);

    protected abstract boolean hasPicture(String fileName);

    /**
     * Enables or disables the fullscreen mode
     *
     * @param fullScreen <code>true</code> to enter full-screen mode
     */
    private void setFullScreen(boolean fullScreen) {
        // Each branch adds one window flag and clears its opposite, so FLAG_FULLSCREEN and
        // FLAG_FORCE_NOT_FULLSCREEN are never both left set. The top and bottom banners and the
        // top background are hidden or shown together.
        final View bannerDownGuidePhotoLL = findViewById(R.id.bannerDownGuidePhotoLL);
        final View bannerTopGuidePhotoLL = findViewById(R.id.bannerTopGuidePhotoLL);
        final View BackgroundBannerTopIV = findViewById(R.id.backgroundBannerTopIV);
        final Window window = getWindow();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            bannerTopGuidePhotoLL.setVisibility(View.GONE);
            bannerDownGuidePhotoLL.setVisibility(View.GONE);
            BackgroundBannerTopIV.setVisibility(View.GONE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            bannerTopGuidePhotoLL.setVisibility(View.VISIBLE);
            bannerDownGuidePhotoLL.setVisibility(View.VISIBLE);
            BackgroundBannerTopIV.setVisibility(View.VISIBLE);
        }
        // The comment follows the same mode. It is skipped while the cursor is still loading.
        if (pictureController != null) pictureController.updateCommentVisibility();
    }

    /**
     * Binds the cursor navigation to this screen. Each move loads the photo named in the cursor's
     * file-name column, then refreshes the counter and the comment visibility.
     */
    final class PictureController extends CursorNavigator {
        public PictureController(Cursor cursor, View previousIcon, View nextIcon, int position, String fileNameKey) {
            super(cursor, previousIcon, nextIcon, position, fileNameKey);
            // Calling setPosition after the super constructor makes the first photo, counter and
            // comment appear as soon as the controller is built.
            setPosition(position);
        }

        private void loadPhoto(String fileName) {
            ImageLoader.loadStored(fileName, photoView, false);
        }

        /**
         * Updates the counter
         */
        private void updateCounter() {
            // The counter is 1-based: position 2 of 5 rows shows "3/5". An empty cursor, or a
            // position past the last row, clears the text.
            final int length = cursor.getCount();
            final int currentPosition = getPosition() + 1;
            if (length > 0 && currentPosition <= length)
                photoCountView.setText(String.format("%d/%d", currentPosition, length));
            else photoCountView.setText("");

        }

        /**
         * Hides the comment TextView in full-screen mode
         */
        private void updateCommentVisibility() {
            // Hides the comment in full screen and shows it again otherwise.
            if (fullScreen) {
                commentView.setVisibility(View.GONE);
                return;
            }
            commentView.setVisibility(View.VISIBLE);
        }

        @Override
        public final void setCursor(Cursor cursor, int position) {
            // A null or empty cursor, or a position outside 0..count-1, is ignored, and the
            // current cursor and photo stay in place.
            if (cursor == null || cursor.getCount() == 0) return;
            // The range check accepts only existing rows.
            if (position >= 0 && position < cursor.getCount()) {
                cursor.moveToPosition(position);
                String fileName = cursor.getString(cursor.getColumnIndex(columnName));
                loadPhoto(fileName);
                // The photo is loaded before super.setCursor. The counter is updated afterwards,
                // so it reads the position that super just stored.
                super.setCursor(cursor, position);
                updateCounter();
                updateCommentVisibility();
            }
        }

        @Override
        public final void setPosition(int position) {
            // Does nothing on a null or empty cursor. Otherwise it loads the photo for the row and
            // refreshes the counter and comment before handing the position to super.
            if (cursor == null || cursor.getCount() == 0) return;
            cursor.moveToPosition(position);
            String fileName = cursor.getString(cursor.getColumnIndex(columnName));
            loadPhoto(fileName);
            updateCounter();
            updateCommentVisibility();
            super.setPosition(position);
        }

        @Override
        public final void onMovedBackward() {
            // CursorNavigator calls this after stepping back. getItem then names the new row's
            // file, which is reloaded into the photo view.
            refreshPhoto();
            updateCounter();
            updateCommentVisibility();
        }

        private void refreshPhoto() {
            loadPhoto(getItem());
        }

        @Override
        public final void onMovedForward() {
            // Same refresh as onMovedBackward, for a step forward.
            refreshPhoto();
            updateCounter();
            updateCommentVisibility();
        }

        @Override
        public final void updateButtonState(View button, boolean state) {
            // When the button is a layout, its inner label is recolored with the active or
            // inactive color. The button itself is enabled or disabled in either case.
            if (button instanceof ViewGroup) {
                TextView label = (TextView) button.findViewById(R.id.nextPictureIV);
                label.setTextColor(state ? activeColor : inactiveColor);
            }
            button.setEnabled(state);
        }

        @Override
        public final void applyButtonState(View button, boolean state) {
            if (button instanceof ViewGroup) {
                // Same as updateButtonState, but the label is looked up by the previousPictureIV
                // id.
                TextView label = (TextView) button.findViewById(R.id.previousPictureIV);
                label.setTextColor(state ? activeColor : inactiveColor);
            }
            button.setEnabled(state);
        }
    }

}
