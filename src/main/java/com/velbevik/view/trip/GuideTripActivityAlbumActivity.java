/*
 * Shows a full-screen album of the pictures attached to one point of interest. The POI id is read
 * from preferences and selects which pictures the inherited album screen pages through. The stored
 * selection index sets the starting picture. Picture lookups by file path and the POI's location
 * both come from the trip database.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.GestureDetector;

import com.velbevik.dao.BitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.view.album.BaseAlbumPictureFullScreenActivity;
import com.velbevik.view.fragment.journal2.JournalNoteDialog;

import org.mapsforge.core.model.GeoPoint;

public class GuideTripActivityAlbumActivity extends
   BaseAlbumPictureFullScreenActivity implements GestureDetector.OnGestureListener,
   JournalNoteDialog.NoteSaveListener {

   @Override
   public final void onBackAction() {
      super.onBackAction();
      // Finishes only after the base back handling has run, so that handling still sees a live
      // activity.
      finish();
   }

   @Override
   protected final Cursor getCurrentToken() {
      Cursor pictures = null;
      // A missing or non-positive POI id returns a null cursor and leaves picturePosition
      // unchanged, so the album has nothing to page through.
      final int poiId = prefs.getInt(poiKey());
      if (poiId > 0) {
         picturePosition = prefs.getInt(currentSelectionKey());
         pictures =
            Picture.queryPicturesForPoi(poiId,
               TripDao.getInstance(getApplicationContext()));
      }
      return pictures;
   }

   @Override
   protected final GeoPoint getLocation() {
      // The location is loaded from the same preference key as the picture list, so both describe
      // the same POI.
      return Poi.loadPoi(prefs.getInt(poiKey()),
            TripDao.getInstance(getApplicationContext()));
   }

   @Override
   protected final Picture findPicture(final String filePath) {
      final Picture pic =
         Picture.findByFileName(TripDao.getInstance(getApplicationContext()),
            filePath);
      return pic;
   }

   @Override
   protected final Bitmap loadBitmap(final String path,
      final Context applicationContext) {
      return BitmapStore.loadBitmap(path, applicationContext);
   }

   @Override
   protected final boolean hasPicture(final String imagePath) {
      // Costs a full database lookup per call; any path without a matching Picture row counts as
      // absent.
      final Picture p = findPicture(imagePath);
      return p != null;
   }

}
