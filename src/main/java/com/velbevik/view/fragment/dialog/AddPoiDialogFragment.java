/*
 * Runs a full-screen dialog that either creates a new place or edits an existing one, chosen by a
 * shared flag that show sets before the dialog is created. The view callbacks gather a name,
 * contact fields, a sharing switch, a photo and a map location into this fragment's fields. One
 * click listener then validates them and saves through background tasks. Those tasks build a Poi,
 * copy the picked photo into the bitmap store and persist it with Poi.savePoi. Results go to a
 * PoiDialogListener, with the parent fragment tried before the activity, and the photo and
 * location pickers return through onActivityResult into the same fields the save path reads.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.velbevik.AppNavigator;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.dao.BitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.LocationSource;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.EditTextAutoCompleteTVMtrip;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.fragment.accommodation.PlaceAutocompleteAdapter;
import com.velbevik.view.map.LocateOnMapActivity;

import org.mapsforge.core.model.GeoPoint;

import java.io.File;
import java.util.UUID;

/**
 * Besides the dialog itself, it receives Places connection failures, dates chosen in the child
 * DateRangeDialog (shown after an add task result of 1) and the choice made in the photo-source
 * dialog.
 */
public class AddPoiDialogFragment extends BaseDialog implements GoogleApiClient.OnConnectionFailedListener, DateRangeDialog.OnDatesSelectedListener, PhotoSourceDialog.PhotoSourceListener {
    /**
     * Built in onViewCreated with auto-management bound to the host activity; onDestroy stops that
     * management and clears the reference.
     */
    protected GoogleApiClient apiClient;
    /**
     * Process-wide settings object; this fragment reads its isEditingPoi flag once, in onCreate.
     */
    private final AppSettings sessionState = AppSettings.getInstance();
    private boolean editMode;
    /**
     * Set to true only after loadPhoto has decoded the picked image; the edit-mode save stores a
     * new picture only when it is true.
     */
    private boolean hasPhoto = false;
    /**
     * The place loaded for editing; it stays null in add mode and until the edit-mode load task
     * has finished.
     */
    private Poi poi;
    EditTextMtrip addressField;
    EditTextMtrip  phoneField, emailField;
    EditTextAutoCompleteTVMtrip nameField;
    EditTextMtrip descriptionField;

    private SwitchButton shareSwitch;
    View addPictureButton;
    /**
     * -500 marks a coordinate that is not set yet, since it lies outside any valid degree range;
     * it is replaced when an edited place loads, when the map picker returns or when the locate
     * task takes the bounding box centre.
     */
    double latitude = -500d, longitude = -500d;
    ImageView addPictureImage;
    private Uri photoUri;
    private PlaceAutocompleteAdapter placesAdapter;
    /**
     * Receives the result of the place lookup started when the user picks an autocomplete
     * suggestion.
     */
    private final ResultCallback<PlaceBuffer> placeCallback = new PlaceResultCallback(this);

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(final AdapterView<?> adapter, final View view, final int pos, final long id) {
           // Resolves the tapped suggestion to its place id and requests the full place
           // asynchronously; the keyboard is hidden right away, without waiting for the lookup.
           final String placeId = placesAdapter.getPrediction(pos).getPlaceId();
            Places.GeoDataApi.getPlaceById(apiClient, placeId)
                    .setResultCallback(placeCallback);
            AppUtils.hideKeyboard(getActivity());
        }
    };


    /**
     * Starts at -3, below the -1 threshold the locate task checks, so the first bounding box
     * supplies the zoom; any value of -1 or more is kept.
     */
    private int zoom = -3;
    /**
     * Handles all buttons wired in onViewCreated, dispatching by view id; onDestroy nulls it, so
     * it is only used while the view exists.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {

            if(v.getId() == R.id.deleteBtn){
                // Runs the DAO call on the loaded poi in the background and removes the stored
                // thumbnail pair when the picture file is present; an exception is only logged, so
                // onPostExecute still notifies and dismisses.
                new AsyncTask<Void,Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            TripDao dao = TripDao.getInstance(getContext());
                            dao.saveTrip(poi, TripDao.getInstance(getContext()));
                            if(BitmapStore.fileExists(poi.picture, getContext())) {
                                BitmapStore.deleteThumbnailPair(poi.picture, getContext());
                            }
                        } catch(Exception ex){
                            AppUtils.logThrowable(ex, false);
                        }
                        return null;
                    }



                    @Override
                    protected final void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        // The task can finish after the dialog or activity is gone; this guard
                        // stops it from touching the activity in that case.
                        if(isActivityUnavailable()){
                            return;
                        }


                        // The parent fragment is asked first, so a dialog shown from a fragment
                        // reports there even when the activity also implements the listener.
                        if(getParentFragment() instanceof PoiDialogListener) {
                            ((PoiDialogListener) getParentFragment()).onPoiDeleted();
                        }else if(getActivity() instanceof PoiDialogListener){
                            ((PoiDialogListener) getActivity()).onPoiDeleted();
                        }

                        dismiss();
                    }


                }.execute();

            } else if (v.getId() == R.id.locateOnMapBtn) {

                // Loads the bounding box of the selected city off the UI thread and uses it as the
                // default centre and zoom for the location picker; a failed load returns null and
                // the picker opens with the current values.
                new AsyncTask<Void, Void, BoundingBox>() {

                    @Override
                    protected BoundingBox doInBackground(Void... params) {
                       try {
                           final TripDao dao = TripDao.getInstance(getContext());
                           return BoundingBox.loadSelectedWithCity(dao);
                       } catch (Exception ex){
                           AppUtils.logThrowable(ex, false);
                       }
                        return null;
                    }

                    @Override
                    protected final void onPostExecute(final BoundingBox bbox) {
                        super.onPostExecute(bbox);

                        if(isActivityUnavailable()){
                            return;
                        }

                        // Fills the centre only while a coordinate is still -500, so a location
                        // already known is kept; for example an edited place at 48.85, 2.35 keeps
                        // those values whatever the box centre is.
                        if (bbox != null && (latitude == -500d || longitude == -500d)) {
                            final GeoPoint center = bbox.getCenter();
                            if(center != null) {
                                latitude = center.getLatitude();
                                longitude = center.getLongitude();
                            }
                        }
                        // With zoom still at its starting -3 the box's maxZoom is taken; a zoom
                        // of, say, 15 returned earlier by the picker stays.
                        if(bbox != null && zoom < -1){
                            zoom = bbox.maxZoom;
                        }

                        AppNavigator.openLocationPicker(LocationSource.MODIFY_A_PLACE, latitude, longitude, zoom, AddPoiDialogFragment.this, -1);

                    }



                }.execute();

            } else if (v.getId() == R.id.addAPictureIVN || v.getId() == R.id.addAPictureBtn) {

               // Opens the source chooser; the choice comes back through onPhotoSourceSelected and
               // the picture itself through onActivityResult.
               AppNavigator.showPhotoSourceDialog(AddPoiDialogFragment.this, getContext());

            } else if (v.getId() == R.id.backBtn) {
                dismiss();

            } else if (v.getId() == R.id.addAPoiBtn) {
                final String name = nameField.getText().toString();
                // Looked up here because it is not kept in a field; only the add branch reads it.
                final EditTextMtrip userEmailField = (EditTextMtrip) getView().findViewById(R.id.userEmailETM);

                if (editMode) {

                    // Needs a non-empty name, and the location check fails only when both
                    // coordinates are still -500, so latitude 10 with longitude -500 passes.
                    if (name == null || name.length() <= 0 || (latitude == -500d && longitude == -500d)) {
                        ((BaseMtripActivity) getActivity()).showMissingInfoError(R.string.Please_set_at_least_the_name_and_location_of_the_place__);
                        return;
                    }

                    // Without a connection nothing is saved and the dialog stays open.
                    if(((BaseMtripActivity) getActivity()).checkConnection()) {
                        new AsyncTask<Boolean, Void, Integer>() {

                            // onPreExecute sends handler message 93 and the success branch of
                            // onPostExecute sends the same code with sendMessageWithArg.
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                ((BaseMtripActivity) getActivity()).sendEmptyHandlerMessage(93);

                            }

                            @Override
                            protected Integer doInBackground(Boolean... shared) {

                                try {
                                    final Poi updated;
                                    // -100 means nothing was saved; a successful save sets it to
                                    // -1 so the key is looked up by localId below, and every other
                                    // path returns -1.
                                    int poiId = -100;

                                    Poi current = poi;
                                    if (current != null) {

                                        updated = new Poi(current);

                                        // Subject and category come from the arguments given to
                                        // show, not from the loaded place.
                                        final Bundle arguments = getArguments();
                                        updated.subjectId = arguments.getInt("SUBJECT_ID_MTRIP_1");
                                        updated.categoryId = arguments.getInt("current_category_key");
                                        updated.setLatitude(latitude);
                                        updated.setLongitude(longitude);
                                        updated.name = name;
                                        updated.street = addressField.getText().toString();
                                        updated.phone = phoneField.getText().toString();
                                        updated.email2 = emailField.getText().toString();
                                        updated.description = descriptionField.getText().toString();
                                        updated.alreadySuggested = false;
                                        updated.favorite = true;
                                        updated.dbId = -1;

                                        // A new picture is handled only when a photo was picked
                                        // and its URI resolves to a readable file path.
                                        final Uri temp = photoUri;
                                        if (temp != null) {
                                            File f = null;
                                            String pathToBitmap = AppUtils.getFilePathFromUri(temp, getActivity());
                                            if (pathToBitmap != null) {
                                                f = new File(pathToBitmap);
                                                if (editMode && hasPhoto && poi != null) {
                                                    final String previousPicture = poi.picture;
                                                    boolean fileExists = (previousPicture != null && previousPicture.length() > 0);

                                                    // The fresh random name is written into
                                                    // updated.picture before the copy, so the saved
                                                    // place refers to the new file.
                                                    final String fileLocalName = updated.picture = "local_" + CommonUtils.randomUuid() + ".jpg";

                                                    final Picture pic = new Picture();
                                                    pic.poiShareId = poi.shareId;
                                                    pic.poiLocalId = poi.localId;
                                                    pic.imageFileName = fileLocalName;
                                                    pic.isShared = true;
                                                    pic.position = 0;
                                                    pic.setLocalTimestamp(f.lastModified());
                                                    pic.useCurrentLocation();

                                                    // The last argument is true only when the old place
                                                    // had a non-empty picture name and a file already
                                                    // exists under the new name.
                                                    BitmapStore.saveFromUri(temp, pic, getContext(), false, null, (fileExists && BitmapStore.fileExists(pic.imageFileName, getContext())));

                                                } else if (hasPhoto) {
                                                    final String fileName = "local_" + UUID.randomUUID().toString() + ".jpg";


                                                    final Picture pic = new Picture();
                                                    pic.imageFileName = fileName;
                                                    pic.isShared = true;
                                                    pic.position = Picture.nextPosition(TripDao.getInstance(getContext()), fileName);
                                                    pic.setLocalTimestamp(f.lastModified());
                                                    pic.useCurrentLocation();

                                                    if(BitmapStore.saveFromUri(temp, pic, getContext(), false, null, true)) {
                                                        updated.picture = fileName;
                                                    }
                                                }
                                            }
                                        }

                                        // shared[0] is the switch state passed to execute, read on
                                        // the UI thread before the task starts.
                                        updated.isPrivate = !shared[0];
                                        if (Poi.savePoi(updated, false, (BaseMtripActivity) getActivity(), true, TripDao.getInstance(getContext()))) {
                                            poiId = -1;
                                        }

                                    } //end if poi != null
                                    if (poiId != -100) {
                                        // The key is found through the loaded poi's localId, which
                                        // the save uses to identify the place.
                                        return Poi.findPkByLocalId(TripDao.getInstance(getContext()), poi.localId);
                                    }

                                } catch (Exception ex) {
                                    AppUtils.logThrowable(ex, false);
                                }

                                // Reached both after a failed save and after a logged exception.
                                return -1;
                            }


                            @Override
                            protected final void onPostExecute(final Integer poiId) {
                                super.onPostExecute(poiId);

                                if(isActivityUnavailable()){
                                    return;
                                }

                                // Only a positive key counts as success; 0, -1 or null send the
                                // activity back instead of notifying the listener.
                                if (poiId != null && poiId > 0) {
                                    notifyPoiSaved(poiId);
                                    ((BaseMtripActivity) getActivity()).sendMessageWithArg(93);
                                } else {
                                    ((BaseMtripActivity) getActivity()).onBackAction();
                                }
                            }


                        }.execute(shareSwitch.isChecked());
                    }
                } else { //add mode

                    final String userEmail = userEmailField.getText().toString();

                    // In add mode only the name is required; a missing location is handled below
                    // by opening the map picker.
                    if (name == null || name.length() <= 0) {
                        ((BaseMtripActivity) getActivity()).showMessagePair(R.string.Please_set_at_least_the_name__, R.string.Missing_informations);
                        return;
                    }

                    if(!((BaseMtripActivity) getActivity()).checkConnection()) {
                        return;
                    }

                    // The place gets a fresh localId here so a picture row can reference it
                    // through poiLocalId before the place itself is saved.
                    final Poi tmp = new Poi();
                    tmp.localId = CommonUtils.randomUuid();
                    // The hidden user-email field's text is stored in fax.
                    tmp.fax = userEmail;
                    tmp.subjectId = getArguments().getInt("SUBJECT_ID_MTRIP_1");
                    tmp.categoryId = getArguments().getInt("current_category_key");
                    tmp.setLatitude(latitude);
                    tmp.setLongitude(longitude);
                    tmp.name = name;
                    tmp.street = addressField.getText().toString();
                    tmp.phone = phoneField.getText().toString();
                    tmp.email2 = emailField.getText().toString();
                    tmp.description = descriptionField.getText().toString();
                    tmp.isPrivate = !shareSwitch.isChecked();
                    tmp.favorite = true;

                    // With no usable coordinates, the place is kept pending and the user picks a
                    // location on the map; nothing is saved yet.
                    if (!GeoUtils.isValidCoordinate(latitude, longitude)) {

                        final String imagePath = AppUtils.getFilePathFromUri(photoUri, getActivity());
                        final String message = addressField.getText().toString();

                        // no valid location yet: let the user pick it on the map, the place is kept until then
                        final Intent intent = new Intent(getActivity(), LocateOnMapActivity.class);
                        final Bundle bundle = new Bundle();
                        bundle.putDouble("center_latitude_key", latitude);
                        bundle.putDouble("center_longitude_key", longitude);
                        bundle.putInt("com.velbevik.osm.views.zoom", zoom);
                        bundle.putString("MODE_KEY", LocationSource.ADD_A_PLACE.toString());
                        bundle.putString("MESSAGE_KEY_OF_SEARCH", message);
                        // Held in the shared app state, not in the intent; onDestroy clears it.
                        AppState.getInstance(getContext()).pendingPoi = tmp;
                        bundle.putString("URL_PICTURE", imagePath);
                        intent.putExtras(bundle);
                        // Request code 923 is the one onActivityResult handles as the location
                        // result.
                        AddPoiDialogFragment.this.startActivityForResult(intent, 923);

                        return;
                    }


                    // Saves the new place in the background, first attaching the picked photo if
                    // it can be copied into the bitmap store.
                    new AsyncTask<Void, Void, Integer>() {

                        // Stays 0 unless the place is saved and the by-name lookup below runs.
                        private int savedPoiId;

                        @Override
                        protected void onPreExecute() {
                            ((BaseMtripActivity) getActivity()).sendEmptyHandlerMessage(95);

                        }

                        @Override
                        protected Integer doInBackground(Void... params) {
                            try {
                                if (tmp != null) {

                                    final Context appCtx = getContext();

                                    // Uses photoUri, not hasPhoto, so a picked photo is copied
                                    // even when its preview failed to decode; a blank path skips
                                    // the picture.
                                    final String photoPath = AppUtils.getFilePathFromUri(photoUri, getActivity());
                                    final TripDao dao = TripDao.getInstance(getContext());

                                    if (!CommonUtils.isBlank(photoPath)) {
                                        final Uri uri = AppUtils.getFileUri(appCtx, new File(photoPath));
                                        if (uri != null) {
                                            final String fileName = "local_" + UUID.randomUUID().toString() + ".jpg";

                                            final File f = new File(photoPath);

                                            final Picture pic = new Picture();
                                            pic.poiLocalId = tmp.localId;
                                            pic.imageFileName = fileName;
                                            pic.isShared = true;
                                            pic.position = Picture.nextPosition(dao, fileName);
                                            pic.setLocalTimestamp(f.lastModified());
                                            pic.useCurrentLocation();

                                            // The picture name is put on the place only when the
                                            // copy succeeds, so a failed copy saves the place
                                            // without a picture.
                                            if(BitmapStore.saveFromUri(uri, pic, appCtx, false, dao, false)) {
                                                tmp.picture = fileName;
                                            }
                                        }
                                    }

                                    if (Poi.savePoi(tmp, true, ((BaseMtripActivity) getActivity()), true, dao)) {

                                        final String name = tmp.name;
                                        // Runs only when not editing and for subject 900000; for
                                        // any other subject savedPoiId stays 0.
                                        if (!AppSettings.getInstance().isEditingPoi && tmp.subjectId == 900000) {
                                            // The key is found by the place's name, and the trip
                                            // refresh and day check run only for a positive key.
                                            savedPoiId = Poi.findPkByName(dao, name);
                                            if (savedPoiId > 0) {
                                                Trip.refresh(dao);
                                                Poi.checkDays(savedPoiId, ((BaseMtripActivity) getActivity()), dao);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // An exception yields -1, which ends the progress message but
                                // shows no toast and leaves the dialog open.
                                return -1;
                            }

                            return 0;
                        }


                        @Override
                        protected final void onPostExecute(final Integer ok) {
                            if(isActivityUnavailable()){
                                return;
                            }
                            ((BaseMtripActivity) getActivity()).sendMessageWithArg(95);
                            // -1 shows nothing; 0 shows the toast and notifies with savedPoiId, so
                            // a save for a subject other than 900000 reports onPoiAdded(0, false);
                            // 1 opens the date dialog.
                            switch (ok) {
                                case -1:
                                    break;
                                case 0:
                                    TravelGuideUtils.showNoticeToastResource(getActivity(), R.string.New_place_has_been_created);
                                    notifyPoiSaved(savedPoiId);
                                    break;
                                case 1:
                                    DateRangeDialog.showDateDialog(getChildFragmentManager(), savedPoiId);
                                    break;
                            }
                        }


                    }.execute();


                }

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any place left pending by the map-picker flow when this dialog goes away.
        AppState.getInstance(getContext()).pendingPoi = null;
        if(apiClient != null){
            // Releases the client from the activity it was auto-managed against, so it does not
            // outlive this fragment.
            apiClient.stopAutoManage(getActivity());
            apiClient = null;
        }
        // View and listener references are dropped here; tasks that finish later see nulls, which
        // displayPicture checks for.
        placesAdapter = null;
        nameField = null;
        phoneField = null;
        emailField = null;
        addressField = null;
        placesAdapter = null;
        descriptionField = null;
        addPictureImage = null;
        addPictureButton = null;
        clickListener = null;
        shareSwitch = null;
    }

    /**
     * Opens the dialog; an idPoi greater than zero selects edit mode for that place and the other
     * values are read back from the arguments.
     */
    public static void show(final FragmentManager fragmentManager, final int categoryId, final int subjectId, final int iconId, final int idPoi, final boolean hasAccommodation) {

        // Removes any dialog already shown under the same tag so only one is open.
        dismissTag(fragmentManager, AddPoiDialogFragment.class.toString());

        final AddPoiDialogFragment dialog = new AddPoiDialogFragment();
        dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);

        final Bundle bundle = new Bundle();

        bundle.putInt("current_category_key", categoryId);
        bundle.putInt("SUBJECT_ID_MTRIP_1", subjectId);
        bundle.putInt("ID_POI_KEY", idPoi);
        bundle.putInt("com.velbevik.osm.views.tile", iconId);
        bundle.putBoolean("set_has_acco", hasAccommodation);

        // Must be set before show because onCreate copies it into editMode; idPoi 0 opens add
        // mode, idPoi 12 edits place 12.
        AppSettings.getInstance().isEditingPoi = idPoi > 0;

        dialog.setArguments(bundle);

        dialog.show(fragmentManager, AddPoiDialogFragment.class.toString());

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied once, so later changes to the shared flag do not switch an open dialog between
        // modes.
        editMode = sessionState.isEditingPoi;
    }


    /**
     * Dismisses first, then reports to the parent fragment, or otherwise to the activity;
     * ownSubject is true only when the subject argument is 900000.
     */
    private void notifyPoiSaved(final int poiId){
        dismiss();

        final boolean isOwnSubject = getArguments().getInt("SUBJECT_ID_MTRIP_1") == 900000;

        if(getParentFragment() instanceof PoiDialogListener) {
            ((PoiDialogListener) getParentFragment()).onPoiAdded(poiId, isOwnSubject);
        }else if(getActivity() instanceof PoiDialogListener){
            ((PoiDialogListener) getActivity()).onPoiAdded(poiId, isOwnSubject);
        }
    }

    /**
     * Implemented by the parent fragment or activity to hear of saves and deletions; onPoiAdded
     * receives the key found for the saved place, or 0 or the ID_POI_KEY argument on the paths
     * that have none.
     */
    public interface PoiDialogListener{
        void onPoiAdded(int poiAction, boolean ownSubject);
        void onPoiDeleted();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Create POI");
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        // Cancelled or failed results are ignored and leave the fields unchanged.
        if (resultCode == Activity.RESULT_OK) {

            try {
                switch (requestCode) {

                    // This result carries no data; the file name is read from preferences under
                    // C_IMAGE_FILE_NAME_ and turned into a URI.
                    case 84:

                        final String key = "C_IMAGE_FILE_NAME_";
                        final String fileName = ((BaseMtripActivity) getActivity()).getPrefs().getString(key);
                        final Uri uri = AppUtils.getFileUri(getContext(), new File(fileName));
                        loadPhoto(uri);

                        break;

                    case 81:
                    case 83:

                        // These results carry the picture URI in the intent's data; a null intent
                        // leaves the current photo.
                        if (data != null) {
                            loadPhoto(data.getData());
                        }

                        break;

                    case 923:

                        // A missing location bundle leaves latitude, longitude and zoom as they
                        // were.
                        if (data != null) {
                            final Bundle b = data.getBundleExtra("LOCATION_BUNDLE_KEY");
                            if (b != null) {
                                latitude = b.getDouble("center_latitude_key");
                                longitude = b.getDouble("center_longitude_key");
                                zoom = b.getInt("com.velbevik.osm.views.zoom");

                            }
                        }

                        // In edit mode the dialog stays open so the new location is saved with
                        // Done; in add mode it closes and reports the ID_POI_KEY argument, which
                        // is 0 when show was called with idPoi 0.
                        if (editMode) {
                            return;
                        }

                        int poiId = -1;

                        final Bundle arguments = getArguments();
                        if (arguments != null) {
                            poiId = arguments.getInt("ID_POI_KEY");
                        }

                        notifyPoiSaved(poiId);


                        break;
                }

            } catch (final Exception ex) {
                // Any failure here is logged and the guide activity is started.
                AppUtils.logThrowable(ex, false);
                AppNavigator.startGuideActivity(getActivity());
            }

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
        // Not attached to the parent here, because the dialog attaches the returned view itself.
        return inflater.inflate(R.layout.add_a_poi_dialog, parent, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {

            final View backBtn = view.findViewById(R.id.backBtn);
            backBtn.setOnClickListener(clickListener);

            final View deleteBtn = view.findViewById(R.id.deleteBtn);
            // Delete and locate start hidden; only edit mode shows them.
            deleteBtn.setVisibility(View.GONE);

            TextView addAPoiBtn = (TextView) view.findViewById(R.id.addAPoiBtn);
            addAPoiBtn.setText(R.string.Save);

            view.findViewById(R.id.shareWithOtherTravellerstTV);
            shareSwitch = (SwitchButton) view.findViewById(R.id.shareWithOtherTravellersSBtn);

            addPictureImage = (ImageView) view.findViewById(R.id.addAPictureIVN);
            addPictureButton = view.findViewById(R.id.addAPictureBtn);

            final View userEmailLL = view.findViewById(R.id.userEmailLL);
            // The user-email row is hidden, though the add branch still reads its field.
            userEmailLL.setVisibility(View.GONE);

            nameField = (EditTextAutoCompleteTVMtrip) view.findViewById(R.id.nameETAC);
            nameField.setOnItemClickListener(itemClickListener);
            //build api client
            apiClient = new GoogleApiClient.Builder(getContext())
                    .enableAutoManage(getActivity(), 0, this)
                    .addApi(Places.GEO_DATA_API)
                    .build();
            // Suggestions for the name field come through the Places client built just above;
            // picking one triggers itemClickListener.
            placesAdapter =  new PlaceAutocompleteAdapter(getContext(), apiClient, new AutocompleteFilter.Builder().setTypeFilter(1009).build());
            nameField.setAdapter(placesAdapter);

            addPictureImage.setOnClickListener(clickListener);
            addPictureButton.setOnClickListener(clickListener);


            final View locateOnMapBtn = view.findViewById(R.id.locateOnMapBtn);
            locateOnMapBtn.setVisibility(View.GONE);

            addressField = (EditTextMtrip) view.findViewById(R.id.addressETM);
            phoneField = (EditTextMtrip) view.findViewById(R.id.phoneETM);
            emailField = (EditTextMtrip) view.findViewById(R.id.emailETM);
            descriptionField = (EditTextMtrip) view.findViewById(R.id.descriptionETM);

            addAPoiBtn.setOnClickListener(clickListener);

            final Bundle args = getArguments();

            // Edit mode relabels the button, shows the locate button and loads the place by its
            // id.
            if (editMode) {

                addAPoiBtn.setText(R.string.Done);

                locateOnMapBtn.setVisibility(View.VISIBLE);
                locateOnMapBtn.setOnClickListener(clickListener);

                new AsyncTask<Void, Void, Poi>() {

                    @Override
                    protected Poi doInBackground(Void... params) {
                        try {
                            final TripDao tripDao = TripDao.getInstance(getContext());

                            // A failed load is logged and yields null, which leaves the form empty
                            // and the delete button hidden.
                            return Poi.loadPoi(args.getInt("ID_POI_KEY"), tripDao);
                        } catch (Exception ex){
                            AppUtils.logThrowable(ex, false);
                        }

                        return null;
                    }

                    @Override
                    protected final void onPostExecute(final Poi poi) {
                        super.onPostExecute(poi);

                        // Loading the coordinates here means the edit-mode save check passes
                        // without opening the map picker.
                        AddPoiDialogFragment.this.poi = poi;

                        if (AddPoiDialogFragment.this.poi != null) {
                            shareSwitch.setChecked(!poi.isPrivate);
                            if (BitmapStore.fileExists(poi.picture, getContext())) {
                                showPicture(BitmapStore.loadScaledBitmap(poi.picture, getContext()));
                            }
                            nameField.setText(poi.name);

                            latitude = poi.getLatitude();
                            longitude = poi.getLongitude();
                            addressField.setText(poi.street);
                            phoneField.setText(poi.phone);
                            emailField.setText(poi.email2);
                            descriptionField.setText(poi.description);

                            // Delete is offered only after a place has loaded, so the delete task
                            // always has a poi.
                            deleteBtn.setVisibility(View.VISIBLE);
                            deleteBtn.setOnClickListener(clickListener);
                        }
                    }


                }.execute();


            } else {
                // In add mode the switch starts on when the icon argument is -1 or equals the
                // Public_Place string resource id.
                shareSwitch.setChecked(args.getInt("com.velbevik.osm.views.tile") == -1 || args.getInt("com.velbevik.osm.views.tile") == R.string.Public_Place);

            }

        } catch (final Exception ex) {
            AppUtils.logThrowable(ex, false);
            AppNavigator.startGuideActivity(getActivity());
        }
    }


    /**
     * Stores the URI at once, so a save started before decoding ends still sees it, while hasPhoto
     * stays false until the decode succeeds.
     */
    private void loadPhoto(Uri uri) {

        hasPhoto = false;

        photoUri = uri;
        new AsyncTask<Uri, Void, Bitmap>() {

            @Override
            protected final Bitmap doInBackground(final Uri... params) {
               try {
                   // Decoding starts after a 1.5 second pause; an interruption or decode failure
                   // returns null.
                   Thread.sleep(1500L);
                   return AppUtils.loadDownsampledBitmap(params[0], getContext());
               } catch(Exception ex) {
               }

                return null;
            }

            @Override
            protected final void onPostExecute(final Bitmap bitmap) {
                if(isActivityUnavailable()){
                    return;
                }

                ((BaseMtripActivity)getActivity()).sendMessageWithArg(93);

                // A failed decode leaves the previous preview on screen but clears hasPhoto.
                if (bitmap != null) {
                    showPicture(bitmap);
                    hasPhoto = true;
                }
                else {
                    hasPhoto = false;
                }

            }

            @Override
            protected final void onPreExecute() {
                // Pairs with the sendMessageWithArg(93) in onPostExecute; both are skipped once
                // the activity is unavailable.
                if(isActivityUnavailable()){
                    return;
                }

                ((BaseMtripActivity) getActivity()).sendEmptyHandlerMessage(93);

            }

        }.execute(uri);


    }

    private void showPicture(final Bitmap bitmap) {
        // Posted to the UI thread because it is also called from the edit-mode load, whose image
        // loads come from BitmapStore.
        getActivity().runOnUiThread(new BitmapRunnable(this, bitmap));
    }

    /**
     * Shows the picture in place of the add-picture button, or the button again when there is no picture.
     * Runs on the UI thread through BitmapRunnable.
     */
    static void displayPicture(final AddPoiDialogFragment fragment, final Bitmap bitmap) {
        // Both views are checked because onDestroy nulls them and a posted runnable can run after
        // that.
        if (fragment.addPictureButton != null) {
            final ImageView image = fragment.addPictureImage;
            if (image != null) {
                if (bitmap != null) {
                    image.setVisibility(View.VISIBLE);
                    fragment.addPictureButton.setVisibility(View.GONE);
                    // The bitmap is set as the view's background rather than its image content.
                    fragment.addPictureImage.setBackground(new BitmapDrawable(fragment.getResources(), bitmap));
                    return;
                }
                image.setVisibility(View.GONE);
                fragment.addPictureButton.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public final void onDatesSelected(int poiId, final int dayInSec, final int nights) {
        // Starts the background update for the chosen days and then opens the trip view.
        AppHelper.executeBackgroundUpdate(((BaseMtripActivity) getActivity()), poiId, dayInSec, nights);
        AppNavigator.openTripMapOrTrip(((BaseMtripActivity) getActivity()), true);
    }

    @Override
    public final void onPhotoSourceSelected(final int which) {
        // Index 0 and index 1 open the two picture sources; any other index does nothing.
        if (which == 0) {
            AppNavigator.openTripGeniusFromFragment(this);
        } else if (which == 1) {
            AppNavigator.openGalleryFromFragment(this);
        }
    }

    /**
     * Registered through enableAutoManage in onViewCreated; a failed connection triggers no action
     * here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }
}
