/*
 * Adapts a Cursor to a RecyclerView list that can have a top header row, a bottom footer row and
 * section header rows between the cursor rows. Section layout comes from setSections. The number
 * of section rows comes from a SECTION_COUNT column that swapCursor reads. Adapter positions are
 * mapped back to cursor rows by getIndexInSection. Whether a position is a section header is
 * computed once per position by sectionTypeAt and kept in a cache, which setSections and
 * closeCursor clear. setSections and setSectionsEnabled(true) must come before swapCursor, or
 * sectionCount is not read.
 */
package com.velbevik.view.component.sections;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.adapter.decorator.StickyHeaderAdapter;
import com.velbevik.view.component.list.CursorRecyclerAdapter;

public abstract class SectionedCursorAdapter<VH extends RecyclerView.ViewHolder> extends
		CursorRecyclerAdapter<VH> implements StickyHeaderAdapter<VH>
{

	/**
	 * Cache from adapter position to the value returned by sectionTypeAt; -1 means not yet
	 * computed.
	 */
	private final SparseIntArray	itemViewTpeCache	= new SparseIntArray();

	private int spanCount;

	private boolean					showEmptySections	= false;
	private boolean					sectionsEnabled		= false;

	private boolean					footerEnabled		= false;

	private boolean					headerEnabled		= false;

	/**
	 * Sections in order. The header of section i sits at adapter position i plus the item counts
	 * of all earlier sections.
	 */
	private SparseArray<SectionInfo> sections = new SparseArray<SectionInfo>();

	/**
	 * Number of section header rows added to the item count. It is taken from the cursor in
	 * swapCursor and is never negative.
	 */
	private int sectionCount = 0;



	public static final class ReadMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

		public ReadMoreViewHolder(final View view) {
			super(view);

			final StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The row spans every column of a staggered grid.
			lp.setFullSpan(true);
			itemView.setLayoutParams (lp);
		}

		@Override
		public final void onClick (final View view)  {
			final Object activeResState = label.getTag ();
			final int actualResId = CommonUtils.compareNullable ((Integer) activeResState, R.string.footer_top_text) != R.string.read_more___ ? R.string.read_more___ : R.string.footer_top_text;
			label.setText (actualResId);
			label.setTag (Integer.valueOf (actualResId));
		}
		
		private TextView label;
	}

	public static final class SectionInfo
	{
		int count;
		int start;
		public SectionInfo(final int sectionCount, final int sectionStart)
		{
			count = sectionCount;
			start = sectionStart;
		}
	}
	
	
	public SectionedCursorAdapter(final Cursor cursor, final int spanCount)
	{
		super (cursor);
		this.spanCount = spanCount;
	}

	public SectionedCursorAdapter()
	{
		this(null, 1);
		this.spanCount = 1;
	}

	/**
	 * Internally calls clear() on the current active arrays
	 */
	public final void setSections (final SparseArray<SectionInfo> sects)
	{
		// clear old sections
		if (sections != null)
			sections.clear();
		if (itemViewTpeCache != null)
			itemViewTpeCache.clear();

		sections = sects;
	}


	public final void setFooterEnabled (final boolean enabled)
	{
		footerEnabled = enabled;
	}

	/** Shows the header row in front of the rows. */
	public final void setHeaderVisible (final boolean visible)
	{
		headerEnabled = visible;
	}

	/**
	 * Values: -10033 for the top header row, -1003 for the footer, 0 for a section header, 1001
	 * for a cursor item.
	 */
	@Override
	public int getItemViewType(final int position)
	{
		if (isHeaderPosition (position))
			return -10033;
		if (isFooterPosition (position))
			return -1003;

		if (isHeader(position))
			return 0;
		return 1001;
	}

	private final boolean isHeaderPosition (final int pos)
	{
		return headerEnabled
				&& pos == 0;
	}

	private final boolean isFooterPosition (final int pos)
	{
		// Depends on getItemCount, which includes sectionCount, so the footer moves whenever the
		// cursor changes.
		return footerEnabled
				&& pos == getItemCount () - 1;
	}

	// -1000 means a section header is shown at that position
	// -1001 means an empty section's header is at that position
	// -1002 means no header at that position
	private final int sectionTypeAt(final int targetPos)
	{
		int numItemsInAllSections = 0;
		for (int i = 0; i < sections.size(); i++)
		{
			final SectionedCursorAdapter.SectionInfo info = sections.valueAt (i);
			final int numItemsInSectionI = info.count;
			if (targetPos == i + numItemsInAllSections)
			{
				if (showEmptySections && numItemsInSectionI <= 0)
				{
					return -1001;
				}
				return -1000;
			}

			// dont move past section.
			if (info.start > targetPos)
				break;

			if (i == sections.size() - 1)
				break;
			
			numItemsInAllSections += numItemsInSectionI;
		}
		return -1002;
	}

	@Override
	public void onBindViewHolder(final VH viewHolder, final int position)
	{
		if (!sectionsEnabled && !footerEnabled && !headerEnabled)
		{
			super.onBindViewHolder(viewHolder, position);
			return;
		}

		// The raw adapter position is passed unchanged along with the cursor.
		bindCursorToHolder(viewHolder, getCursor(), position);
	}

	@Override
	public long getItemId(final int position)
	{
		// The header row, the footer row and each section header get fixed or derived ids, so they
		// do not clash with cursor ids.
		if (headerEnabled && position == 0)
			return -40042523;
		if (footerEnabled && position == getItemCount() - 1)
			return -4004252;

		if (isHeader(position))
		{
			return Integer.MAX_VALUE - sections.indexOfKey(position);
		}
		// Cursor items use the id of the cursor row found by getIndexInSection.
		return super.getItemId(getIndexInSection(position));
	}

	// number items + number of headers
	@Override
	public int getItemCount()
	{
		final int superItemCount = super.getItemCount();
		// Without sections, only the header and footer rows are added. For example, 10 rows with
		// both enabled give 12.
		if (!sectionsEnabled)
			return superItemCount
					+ (footerEnabled ? 1 : 0)
					+ (headerEnabled ? 1 : 0);
		return superItemCount
				+ sectionCount
				+ (footerEnabled ? 1 : 0)
				+ (headerEnabled ? 1 : 0);
	}

	@Override
	public Cursor swapCursor(final Cursor newCursor)
	{
		if (sectionsEnabled)
		{
			// compute section count from cursor
			int sc = 0;
			// The count is read from the current row, or from the first row if the cursor has not
			// been moved yet. A missing column or a negative value gives 0.
			if (sectionsEnabled && newCursor != null && newCursor.getCount() > 0)
			{
				if (newCursor.getPosition() == -1)
					newCursor.moveToFirst();
				
				final int sc__columnIdx = newCursor.getColumnIndex("SECTION_COUNT");
				if (sc__columnIdx != -1)
				{
					sc = newCursor.getInt(sc__columnIdx);
					sc = Math.max(0, sc);
				}
			}

			// update current section counter
			sectionCount = Math.max(0, sc);
		}

		return super.swapCursor(newCursor);
	}

	@Override
	public final boolean isHeader(final int position)
	{
		// header only if sections enabled
		// and if its not the footer position
		// nor the header position
		if (!sectionsEnabled
				|| isFooterPosition(position)
				|| isHeaderPosition(position))
			return false;

		// sectionTypeAt() walks the sections array on each call,
		// so the result is cached per position
		final int posCacheVal = itemViewTpeCache.get(position, -1);
		int spType = posCacheVal;
		if (spType == -1)
		{
			spType = sectionTypeAt(position);
			itemViewTpeCache.put(position, spType);
		}
		if (spType == -1001 && !showEmptySections)
			return false;
		if (spType == -1002)
			return false;
		return true;
	}

	@Override
	public final int getHeaderPosition(final int itemPosition)
	{
		return getIndexInSection(itemPosition);
	}

	@Override
	public final boolean hasHeaders()
	{
		return sectionsEnabled;
	}

	public final void setSectionsEnabled(final boolean enabled)
	{
		// Sections stay off unless a non-empty sections array is already set, so setSections must
		// come first.
		sectionsEnabled = enabled
				&& sections != null
				&& sections.size() > 0;
	}

	@Override
	public final long getHeaderId(int position)
	{
		final Cursor cursor = getCursor();
		AppUtils.noOpJ();
		// A position outside the cursor gives -1001 instead of an extracted id.
		if (!cursor.moveToPosition(position))
			return -1001L;
		return extractItemId(cursor);
	}

	@Override
	public final int getIndexInSection(final int itemPosition)
	{
		if (!sectionsEnabled)
		{
			// Without sections, only the header row shifts positions. Position 0 is the header row
			// itself and is left at 0.
			int offset = 0;
			if (headerEnabled && itemPosition > 0)
				offset = -1;
			return itemPosition
					+ offset;
		}
		// subtract number of headers from position
		int results = itemPosition;
		final int numSections = sections.size();
		int numItemsInSections = 0;
		for (int i = 0; i < numSections; i++)
		{
			final SectionedCursorAdapter.SectionInfo info = sections.get(i);

			// position of a section header
			if (itemPosition == i + numItemsInSections)
			{
				results = itemPosition - i;
				break;
			}

			// will exceed. dont add
			if (info.start > itemPosition)
			{
				results = itemPosition - i;
				break;
			}

			numItemsInSections += info.count;

			// if this is the last section item, we are done
			if (i == numSections - 1)
			{
				results = itemPosition - i - 1;
				break;
			}
		}

		// An empty sections array falls back to subtracting only the header row.
		if (numSections > 0)
			return results;

		int offset = 0;
		if (headerEnabled)
			offset = -1;
		return itemPosition
				+ offset;
	}

	@Override
	public final long getSectionId(int position)
	{
		return this.getHeaderId(position);
	}

	protected abstract long extractItemId(Cursor updatedCursor);

	@Override
	public final int getSpanCount() {
		return spanCount;
	}

	@Override
	public final void closeCursor ()
	{
		// clear old sections
		if (sections != null)
			sections.clear();
		if (itemViewTpeCache != null)
			itemViewTpeCache.clear();

	}

}
