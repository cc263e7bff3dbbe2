/*
 * Builds a ViewPager whose pages are the pictures listed by the subclass's loadCursor, keeping
 * their ids in entryIds and the shown page in selectedPosition. reload reads the ids on a
 * background task and rebuilds the adapter on the main thread. Page changes update
 * selectedPosition and the info text, a single tap opens the current entry, and the delete button
 * removes it in the background, asks a listening parent fragment or activity to sync, then
 * reloads. The pager, info view and gesture detector exist only between onViewCreated and
 * onDestroyView, so background results check for them before use.
 */
package com.velbevik.view.fragment.journal2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.model.Picture;
import com.velbevik.task.ImportMapTask;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.MtripBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over journal pictures: the subclass says where the pictures come from and how
 * an entry is read, saved and deleted.
 */
public abstract class JournalBaseFragment extends MtripBaseFragment implements GestureDetector.OnGestureListener,
        ImportMapTask.ImportCallback {

    /** Told when an entry changed and the journal should be synced. */
    public interface OnSyncListener {
        /**
         * Called on the main thread after deleteEntry reported success, just before the list is
         * reloaded.
         */
        void onSyncRequested();
    }

    /**
     * Index into entryIds of the shown page; it starts from the "current_selection" argument and
     * is clamped to the list whenever the pager is rebuilt.
     */
    protected int selectedPosition;
    /**
     * Picture ids in cursor order. The pager adapter reads this list live, so it is replaced only
     * on the main thread, right before a new adapter is set.
     */
    private final List<String> entryIds = new ArrayList<>();
    private ViewPager viewPager;
    private TextView infoView;
    private GestureDetectorCompat gestureDetector;

    /**
     * Called on a tap with the current index and the entry findEntry returns for the current id.
     */
    protected abstract void openEntry(int idx, Picture entry);

    /**
     * Runs on a background thread once for every page the adapter creates, and receives the
     * application context.
     */
    protected abstract Bitmap loadPhoto(String localId, Context context);

    /** Rows of the pictures to show; column 0 is the picture's local id. */
    protected abstract Cursor loadCursor();

    protected abstract void saveLocation(double lt, double ln, String locId);

    /**
     * Receives the data of every activity result that is RESULT_OK with non-null data, whatever
     * the request code.
     */
    protected abstract void attachFile(Intent data);

    protected abstract Picture findEntry(String locId);

    protected abstract void saveEntry(Picture entry);

    /**
     * Runs on a background thread. Only true leads to the sync request and reload, and an
     * exception counts as false.
     */
    protected abstract boolean deleteEntry(String entryId);

    protected abstract org.mapsforge.core.model.GeoPoint loadTrip();

    protected abstract Picture loadEntry(String localId);

    protected abstract boolean hasEntry(String localId);

    /**
     * Called with the current id on each page change with saveDate false, and after each reload
     * with saveDate true, only while infoView exists.
     */
    protected abstract void showEntryInfo(String locId, TextView text, boolean saveDate);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the pager starts at the first picture; a value past the end is clamped
        // later in reload.
        selectedPosition = args != null ? args.getInt("current_selection") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_album_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        infoView = (TextView) view.findViewById(R.id.infoTV);
        gestureDetector = new GestureDetectorCompat(getContext(), this);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // false leaves the touch to the ViewPager, so swipes still page while the detector
                // only watches for taps through onSingleTapUp.
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                // A page change passes saveDate false; only a finished reload passes true.
                showInfo(false);
            }
        });
        view.findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until onViewCreated has set viewPager, because onPostExecute drops
        // the result while viewPager is null.
        reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that late background results, which check viewPager and infoView for null,
        // leave the released views alone.
        viewPager = null;
        infoView = null;
        gestureDetector = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            attachFile(data);
        }
    }

    @Override
    public void onImportStarted(int action) {
        // the current picture stays shown until the result comes
    }

    /** An attached file ends the import: the pictures are read again. */
    @Override
    public void onImportResult(Integer action, Integer poiId, String filename) {
        // An import can finish after the screen has been left, and then nothing is reloaded.
        if (isActivityGone()) {
            return;
        }
        reload();
    }

    @Override
    public boolean isHostFinishing() {
        return isActivityGone();
    }

    @Override
    public Context getHostContext() {
        return getContext();
    }

    private String currentId() {
        // Returns null when the list is empty or selectedPosition is outside it; for example,
        // position 3 with three ids gives null. Callers treat null as nothing to show, open or
        // delete.
        return selectedPosition >= 0 && selectedPosition < entryIds.size() ? entryIds.get(selectedPosition) : null;
    }

    private void showInfo(boolean saveDate) {
        String id = currentId();
        // A late page change or reload after onDestroyView finds infoView null and shows nothing.
        if (id != null && infoView != null) {
            showEntryInfo(id, infoView, saveDate);
        }
    }

    /** Reads the picture ids in the background, then rebuilds the pager at the selected page. */
    protected final void reload() {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... voids) {
                List<String> ids = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = loadCursor();
                    // A null cursor gives an empty list. A failure while reading keeps the ids
                    // read so far and logs the error.
                    while (cursor != null && cursor.moveToNext()) {
                        ids.add(cursor.getString(0));
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                } finally {
                    AppUtils.closeCursor(cursor);
                }
                return ids;
            }

            @Override
            protected void onPostExecute(List<String> ids) {
                // When the activity is gone or the view was destroyed, entryIds keeps its old
                // content and no adapter is set.
                if (isActivityGone() || viewPager == null) {
                    return;
                }
                entryIds.clear();
                entryIds.addAll(ids);
                // A fresh adapter makes the pager drop its old pages and count entryIds again.
                viewPager.setAdapter(new PhotoPagerAdapter());
                // Clamps into the new list. With 5 ids a saved 7 becomes 4. With no ids, size()-1
                // gives -1, which is raised to 0, and currentId then returns null because 0 is not
                // below 0.
                selectedPosition = Math.max(0, Math.min(selectedPosition, entryIds.size() - 1));
                viewPager.setCurrentItem(selectedPosition);
                showInfo(true);
            }
        }.execute();
    }

    private void deleteCurrent() {
        // The id is captured before the task starts, so paging during the delete does not change
        // which entry is removed.
        final String id = currentId();
        if (id == null) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    return deleteEntry(id);
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean deleted) {
                // deleted is never null, because both paths of doInBackground return a boolean.
                if (isActivityGone() || !deleted) {
                    return;
                }
                // The parent fragment is asked first, then the activity. If neither implements
                // OnSyncListener no sync is requested, but the list is still reloaded.
                if (getParentFragment() instanceof OnSyncListener) {
                    ((OnSyncListener) getParentFragment()).onSyncRequested();
                } else if (getActivity() instanceof OnSyncListener) {
                    ((OnSyncListener) getActivity()).onSyncRequested();
                }
                reload();
            }
        }.execute();
    }

    private final class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads entryIds live, which is why reload changes the list only together with setting
            // a new adapter.
            return entryIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is added empty, and its bitmap is set when the background loadPhoto call
            // for this id finishes.
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView);
            final String id = entryIds.get(position);
            final Context context = getContext().getApplicationContext();
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    return loadPhoto(id, context);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // Runs even if the page was destroyed in the meantime; the bitmap then lands
                    // on an ImageView that is no longer in the pager.
                    imageView.setImageBitmap(bitmap);
                }
            }.execute();
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector reports later events such as onSingleTapUp only when onDown returns
        // true.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /** A tap opens the shown entry. */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        String id = currentId();
        if (id != null) {
            // Nothing happens when currentId is null, for example on an empty list.
            openEntry(selectedPosition, findEntry(id));
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls and flings are not consumed here; the ViewPager receives every touch anyway.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
