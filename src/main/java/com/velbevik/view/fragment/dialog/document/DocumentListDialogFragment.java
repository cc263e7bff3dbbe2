/*
 * Lists the documents from the main voyage's JSON config file in a cursor-backed picker and opens
 * the one tapped. loadCursor runs on a background thread, reads the JSON array and turns each
 * entry that has a url into a MatrixCursor row. DocumentListAdapter binds each row's name and
 * description. onItemClick opens image and text documents, and PDFs on Lollipop or later, in the
 * documents screen by list position. Other types go to an external viewer, or to the browser when
 * that fails.
 */
package com.velbevik.view.fragment.dialog.document;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.CursorDialogFragment;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentListDialogFragment extends CursorDialogFragment {

	/**
	 * Any dialog already shown under this class-name tag is dismissed before the new one is shown.
	 */
	public static void showDocumentList(final FragmentManager fm) {
		BaseDialog.dismissTag(fm, DocumentListDialogFragment.class.getName());
		final DocumentListDialogFragment dialog = new DocumentListDialogFragment();
		dialog.show(fm, DocumentListDialogFragment.class.getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final Cursor loadCursor() {
        // Column order is fixed: onItemClick reads type at 1, image_file_name at 4, url at 5 and
        // img_path at 6, and bindView reads title at 2 and description at 3. The cursor adapter
        // requires the _id column.
        String[] columnHeaders = new String[] {
                "_id", "type", "title", "description", "image_file_name", "url", "img_path"
        };
        MatrixCursor matrixCursor = new MatrixCursor(columnHeaders);
		
		try {
            AppPaths paths = AppPaths.getInstance(getContext());
            TripDao.getInstance(getContext());
            AppState.isFeatureEnabled();
			final String path = paths.getWikiConfPath(VoyageQueries.getMainVoyageId(TripDao.getInstance(getContext())));
			final File itemsFile = new File(path);
			// With no config file the result is an empty cursor, and the list shows nothing.
			if (!itemsFile.exists()) {
				return matrixCursor;
			}
			
			final FileInputStream itemsStream = new FileInputStream(itemsFile);
			final JSONArray items = new JSONArray(CommonUtils.readStreamToString(itemsStream));
			
			// Convert from JSON format
			int pos = 1;
			// pos counts only the rows kept and starts at 1, so it becomes the _id without gaps.
			// Example: entries a (has url), b (no url), c (has url) give rows with _id 1 and 2.
			for(int i = 0; i < items.length(); i++){
				JSONObject item = items.getJSONObject(i);
				
				if (!item.has("url")) {
					continue;
				}

				// image_file_name holds doc_ plus the entry id, so id 7 gives doc_7. optInt yields
				// 0 when id is missing or not a number. onItemClick joins this value to img_path
				// to find the local file.
				String id = "doc_" + item.optInt("id");
				String url = item.optString("url");
				int docType;
		        AppPaths pathsInstance = AppPaths.getInstance(TripDao.getInstance(getContext()).appContext);
                // Every row gets the same graphics directory as its img_path.
                String mImgPath = pathsInstance.getGraphicsDir();
                
				// Uses the same URL-ending mapping as DocumentDialogFragment, so both classes
				// agree on the type codes.
				if (url.endsWith("jpg")) {
					docType = 1;
				} else if (url.endsWith("txt")) {
					docType = 4;
				} else if (url.endsWith("pdf")) {
					docType = 3;
				} else {
					docType = 5;
				}
            
                String name = item.optString("name");
				String description = item.optString("description");
				// Values follow the columnHeaders order, and the entry's name fills the title
				// column.
				matrixCursor.addRow(new Object[] { Integer.valueOf(pos), Integer.valueOf(docType), name, description, id, url, mImgPath });
				pos++;
			}
		} catch (final Exception e) {
			// A read or parse failure keeps whatever rows were added before it.
			AppUtils.logThrowable(e, false);
		}
		
		return matrixCursor;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For a cursor adapter, getItem returns the cursor moved to that position, so the reads
		// below come from the tapped row.
		final Cursor cursor = (Cursor) adapter.getItem(position);
        
		if (null != cursor) {
			final int docType = cursor.getInt(1);
			// These types open in the in-app documents screen, which receives the tapped list
			// position.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && docType == 3)
					|| docType == 2 
					|| docType == 1 
					|| docType == 4) {
                AppNavigator.openVoyageDocuments(getActivity(), position);
			} else {
				final String mImgPath = cursor.getString(6);
				final String fileName = cursor.getString(4);
				final String url = cursor.getString(5);
				
				// The local copy is looked up at img_path + "/" + image_file_name, for example the
				// graphics directory plus /doc_7.
				final File img = new File(mImgPath + "/" + fileName);
				
				if(img.exists()) {
					try {
						// ACTION_VIEW with the file URI and the URL's MIME type.
						// FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the file, and
						// NO_HISTORY keeps that app off the back stack.
						Intent i = new Intent(Intent.ACTION_VIEW);
						Uri uri = AppUtils.getFileUri(getContext(), img);
					    i.setDataAndType(uri, AppUtils.getMimeType(url));
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					    getActivity().startActivity(i);
			
					} catch (ActivityNotFoundException e) {
                        // When no app handles that type, the URL opens in the browser instead. The
                        // cast requires a BaseMtripActivity host.
                        AppNavigator.openBrowserUrl(url, (BaseMtripActivity) getActivity());
					}						
				} else {
                    AppNavigator.openBrowserUrl(url, (BaseMtripActivity) getActivity());
				}		
			}			
		}

		// The dialog closes after every tap, whichever path was taken, including when the cursor
		// is null.
		dismiss();
	}

	@Override
	protected final ResourceCursorAdapter isDataReady() {
		// The adapter starts with a null cursor, and CursorDialogFragment.setCursor later swaps in
		// the loaded one.
		return new DocumentListAdapter(getContext());
	}
	
    @Override
	protected final int getSelectionType() {
		// This class's onItemClick does not pass this value to any listener.
		return 1043;
	}
    	
	@Override
	protected final int getDatabase() {
		// A layout with a header; it must still contain the listView id that PickerDialogFragment
		// looks up.
		return R.layout.list_view_v3_with_header;
	}
	
	/**
	 * Binds cursor rows to guide_voyage_documents_description views and caches the two TextViews
	 * in a holder kept in each view's tag.
	 */
	private static final class DocumentListAdapter extends ResourceCursorAdapter {
		
		static final class DocumentViewHolder {
			public final TextView descriptionView;
			public final TextView nameView;
			
			public DocumentViewHolder(final View view) {
				descriptionView = (TextView) view.findViewById(R.id.descriptionTV);
				nameView = (TextView) view.findViewById(R.id.nameTV);
			}
		}
		
		private DocumentListAdapter(final Context context) {
			// Flag 0 turns off auto-requery and content observers, so new data arrives only
			// through swapCursor.
			super(context, R.layout.guide_voyage_documents_description, null, 0);
		}
		
		@Override
		public final int getViewTypeCount() {
			return super.getViewTypeCount();
		}
		
		@Override
		public final View newView(final Context context, final Cursor cursor,
				final ViewGroup parent) {
			final LayoutInflater li = (LayoutInflater) 
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = li.inflate(R.layout.guide_voyage_documents_description, 
					parent, false);

			final DocumentViewHolder viewHolder = new DocumentViewHolder(view);
			// bindView relies on this tag, and its cast fails for any view created without it.
			view.setTag(viewHolder);
			
			return view;
		}

		@Override
		public final void bindView(final View view, final Context context, final Cursor cursor) {
			final DocumentViewHolder viewHolder = (DocumentViewHolder) view.getTag();

			if (cursor != null) {
				final String description = cursor.getString(3);
				final String name = cursor.getString(2);
				
				// Blank values hide the view and clear its text, so a recycled row shows no stale
				// value.
				if (!CommonUtils.isBlank(description)) {
					viewHolder.descriptionView.setVisibility(View.VISIBLE);
					viewHolder.descriptionView.setText(description);
				} else {
					viewHolder.descriptionView.setVisibility(View.GONE);
					viewHolder.descriptionView.setText("");
				}
				
				if (!CommonUtils.isBlank(name)) {
					viewHolder.nameView.setVisibility(View.VISIBLE);
					viewHolder.nameView.setText(name);
				} else {
					viewHolder.nameView.setVisibility(View.GONE);
					viewHolder.nameView.setText("");
				}
			}
			
		}
		
	}
}
