package com.velbevik.view.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

/**
 * Implements drag and drop in a ListView.
 */
public class TouchInterceptor extends ListView {
    /**
     * Int assigned to noId if / when there is no field.
     */
    private final int noId = -1;
    
    /**
     * Int assigned to a position not associated with a view, for example if no view in the list is at the targeted x,y. It would also be acceptable
     * to use AdapterView.INVALID_POSITION if we can guarantee that code never interprets that to be a typical index in the list.
     */
    private final int noPosition = -1;

    /**
     * ID of item above the hovered item. ListView position cannot be used retrieved.
     */
    private long aboveItemId = noId;

    /**
     * ID of the item that is being dragged. ListView reuses views, so position cannot be used. This is long so it can contain Grid view ids.
     */
    long draggedItemId = noId;

    /**
     * ID of item below the hovered item. ListView position cannot be used retrieved.
     */
    private long belowItemId = noId;

    /**
     * Amount used to compute the auto-scroll step near the top or bottom of the list.
     */
    private final int scrollDistanceDp = 15;

    /**
     * Stores is the item is being dragged.
     */
    boolean dragging = false;

    /**
     * xPos when first ACTION_DOWN detected on the list.
     */
    int downX = -1;

    /**
     * yPos when first ACTION_DOWN detected on the list.
     */
    int downY = -1;

    /**
     * ID of a finger that is currently controlling the user's adjustment of a view.
     */
    private int activePointerId = -1;

    /**
     * Vertical offset accumulated by the dragged item through swaps.
     */
    int itemOffsetY = 0;

    /**
     * Drawable used to show the user which item is being dragged.
     */
    BitmapDrawable dragDrawable;

    /**
     * Bounds of {@link #dragDrawable} at the original position (when no user interaction is happening).
     */
    private Rect originalBounds;

    /**
     * Bounds of {@link #dragDrawable} that are currently being adjusted by the user.
     */
    private Rect dragBounds;

    /**
     * Drag distance, 15.
     */
    private final int dragDistanceDp;

    /**
     * Tracks the latest yCoord from MotionEvent.getY().
     */
    private int currentY = -1;

    /**
     * Duration in milliseconds of the animation for swapping/moving items.
     */
    private final int animationDuration = 150;

    /**
     * Tracks scroll state inside the ListView.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Tracks is {@link #performAutoScroll()} was attempted recently and returned true.
     */
    private boolean autoScrolling = false;

    /**
     * Distance in pixels of a single auto-scroll step.
     */
    private int scrollStep = 0;

    /**
     * Animates every edge linearly and returns a new Rect per frame; e.g. top 100 to 200 at
     * fraction 0.25 gives 125, and the int cast truncates fractions.
     */
    private final static TypeEvaluator<Rect> RECT_EVALUATOR = new TypeEvaluator<Rect>() {
        public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
            return new Rect(interpolate(startValue.left, endValue.left, fraction), interpolate(startValue.top, endValue.top,
                    fraction), interpolate(startValue.right, endValue.right, fraction), interpolate(startValue.bottom,
                    endValue.bottom, fraction));
        }

        private int interpolate(int start, int end, float fraction) {
            return (int) (start + fraction * (end - start));
        }
    };

    /**
     * Set when a drop happened while the list was still scrolling; the drop is then completed once scrolling becomes idle.
     */
    private boolean dropPending = false;

    /**
     * Enable dragging when long clicking any ListView item. This way a long click, then move is treated as a drag. Can be also be used to display a
     * context menu on long click as typical of a regular ListView implementation.
     */
    private final AdapterView.OnItemLongClickListener itemLongClickListener =
    		new TouchInterceptorLongClickListener(this);

    /**
     * Swap candidates depend on which rows are attached, so they are recomputed whenever scrolling
     * changes the visible window during a drag.
     */
    private final OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        /** Track the current scroll state so we can be sure it is not idle */
        private int currentScrollState;

        /** Track the first visible item so we can determine if we've detected a scroll */
        private int firstVisible;

        /** Track the visible item count so we can determine if we've detected a scroll */
        private int visibleCount;

        /** Track the previous first visible item so we can determine if we've detected a scroll */
        private int prevFirstVisible = -1;

        /** Track the previous visible item count so we can determine if we've detected a scroll */
        private int prevVisibleCount = -1;

        @Override
        public final void onScrollStateChanged(AbsListView view, int scrollState) {
            this.currentScrollState = scrollState;
            // Copied to the outer field so finishDrag can defer a drop while the list is still
            // moving.
            TouchInterceptor.this.scrollState = scrollState;

            // Do nothing if ListView is empty
            if (this.visibleCount <= 0 || this.currentScrollState != SCROLL_STATE_IDLE) {
                // Nothing happens with no visible rows or while the list is still scrolling.
                return;
            } else {
                // Continue auto-scrolling for list while dragging
                if (dragging && autoScrolling) {
                    // autoScrolling means the last step issued a scroll; when it settles, the next
                    // step is triggered, so scrolling continues while the finger is held near an
                    // edge.
                    performAutoScroll();
                }
                // Complete any pending drop operations (really this should only fire if the dragging
                // state has been exited)
                else if (dropPending) {
                    // Completes a drop that finishDrag deferred because the list was scrolling.
                    finishDrag();
                }
            }
        }

        /**
         * Fires anytime the user scrolls. Main thing is to track the visible items so we can determine if scroll actually happened If it did we can
         * check if we need to do anything
         *
         * @param view The list's view
         * @param firstVisibleItem the first visible item in the list
         * @param visibleItemCount the number of visible items in the list
         * @param totalItemCount the total item count
         */
        @Override
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.firstVisible = firstVisibleItem;
            this.visibleCount = visibleItemCount;

            // On the first call the previous values are seeded with the current ones, so no change
            // is detected.
            this.prevFirstVisible = (this.prevFirstVisible == -1) ? this.firstVisible : this.prevFirstVisible;
            this.prevVisibleCount = (this.prevVisibleCount == -1) ? this.visibleCount : this.prevVisibleCount;

            // Offset may have changed
            if (this.firstVisible != this.prevFirstVisible) {
                // The first visible row changed, so the rows next to the dragged item may differ.
                if (dragging && draggedItemId != -1) {
                    updateAdjacentIds(draggedItemId);
                    maybeSwapItems();
                }
            }

            // Size may have changed
            if ((this.firstVisible + this.visibleCount) != (this.prevFirstVisible + this.prevVisibleCount)) {
                // The last visible position changed, so the adjacent rows may differ.
                if (dragging && draggedItemId != -1) {
                    updateAdjacentIds(draggedItemId);
                    maybeSwapItems();
                }
            }

            this.prevFirstVisible = this.firstVisible;
            this.prevVisibleCount = this.visibleCount;
        }
    };

    public TouchInterceptor(Context context) {
        super(context);
        dragDistanceDp = 15;
        init(context);
    }

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragDistanceDp = 15;
        init(context);
    }

    public TouchInterceptor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragDistanceDp = 15;
        init(context);
    }

    /**
     * Common initialize code at the end of every constructor.
     */
    private void init(Context context) {
        // ListView holds a single scroll listener; a later setOnScrollListener replaces this one
        // and stops swap tracking and deferred drops.
        setOnItemLongClickListener(itemLongClickListener);
        setOnScrollListener(scrollListener);
        final float density = context.getResources().getDisplayMetrics().density;
        // Truncated to int; e.g. 15 * 1.5 gives 22 px on a density-1.5 screen.
        scrollStep = (int) (scrollDistanceDp * density);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        // A null adapter is accepted. Stable ids are needed because the drag tracks items by id
        // while rows are recycled and swapped; every swap and drop casts the adapter to
        // SwappableListAdapter.
        if (adapter != null) {
            // Ensure the adapter has stable IDs
            if (!adapter.hasStableIds()) {
                throw new IllegalArgumentException("adapter must have stable ids");
            }

            if (!(adapter instanceof SwappableListAdapter))
            {
                throw new IllegalArgumentException("adapter must implement SwappableListAdapter");
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after the children so the floating image sits above the rows.
        if (dragDrawable != null) {
            dragDrawable.draw(canvas);
        }
    }

    /**
     * Sets up {@link #dragDrawable} before the item is 'picked up' but after it has been long clicked by the user. This drawable is converted to a
     * bitmap of the current view the user selected. Also, it needs to have its own bounds for changes of position. None of these changes actually
     * change the original view, except the view's visibility.
     */
    private BitmapDrawable createDragDrawable(View itemView) {
        int width = itemView.getWidth();
        int height = itemView.getHeight();
        int top = itemView.getTop();
        int left = itemView.getLeft();

        // Create a bitmap of the item being moved
        Bitmap bitmap = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable backgroundDrawable = itemView.getBackground();

        // The background is swapped for the translucent color only while drawing into the bitmap
        // and then restored, so the row keeps its own background.
        itemView.setBackgroundDrawable(null);
        itemView.setBackgroundColor(AppUtils.getColorValue(getContext(), R.color.MainBackGroundcolor_translucent));
        itemView.draw(canvas);
        itemView.setBackgroundDrawable(backgroundDrawable);

        // Create a bitmap drawable using the bitmap of the item being moved
        BitmapDrawable draggedItem = new BitmapDrawable(getResources(), bitmap);

        // Track where this bitmap is compared to where it was created
        originalBounds = new Rect(left, top, left + width, top + height);
        // A copy, so moving dragBounds leaves originalBounds as the fixed reference for offsets.
        dragBounds = new Rect(originalBounds);
        draggedItem.setBounds(dragBounds);

        return draggedItem;
    }

    /**
     * Updates the ids of the items directly above and below the dragged item.
     */
	final void updateAdjacentIds(final long draggedId) {
		final View draggedView = getViewForId(draggedId);
		// With no attached view the position is -1, so the neighbours below use positions -2 and
		// 0.
		final int draggedPosition = draggedView == null ? -1 : getPositionForView(draggedView);
		final ListAdapter adapter = getAdapter();
		// At list ends this asks for positions outside the data, e.g. -1 above the first row, so
		// the adapter's getItemId must accept them.
		this.aboveItemId = adapter.getItemId(draggedPosition - 1);
		this.belowItemId = adapter.getItemId(draggedPosition + 1);
	}

    /**
     * Returns the view that is associated with the given id.
     *
     * @param id Content block id.
     * @return null if not found - otherwise the respective view.
     */
    public final View getViewForId(final long id) {
        final int firstPosition = getFirstVisiblePosition();
        final ListAdapter adapter = getAdapter();
        for (int i = 0; i < getChildCount(); ++i) {
            final View itemView = getChildAt(i);
            // Child i shows position firstPosition + i; only attached rows are searched, so an id
            // scrolled off screen yields null.
            final long curId = adapter.getItemId(firstPosition + i);
            if (curId == id) {
                return itemView;
            }
        }
        return null;
    }

	public final void startDrag(final View draggedItem, final int draggedItemId, final MotionEvent event) {
		this.downX = (int) event.getX();
		this.downY = (int) event.getY();

		// Pointer 0 becomes the controlling finger; the down coordinates and pointer are recorded
		// even when draggedItem is null.
		this.activePointerId = event.getPointerId(0);
		this.itemOffsetY = 0;

		if (draggedItem == null) {
			return;
		}

		this.itemOffsetY = 0;
		this.draggedItemId = draggedItemId;
		this.dragDrawable = createDragDrawable(draggedItem);

		draggedItem.setVisibility(View.INVISIBLE);

		this.dragging = true;

		updateAdjacentIds(this.draggedItemId);
	}

    /**
     * Starts dragging the item found at the last ACTION_DOWN position, if any.
     */
    boolean startDragAtDownPosition() {
        this.itemOffsetY = 0;
        final int position = pointToPosition(downX, downY);
        // pointToPosition gives -1 when no row is at the point; the resulting child index is then
        // out of range and no drag starts.
        final View itemView = getChildAt(position - getFirstVisiblePosition());
        if (itemView != null) {
            this.draggedItemId = getAdapter().getItemId(position);
            this.dragDrawable = createDragDrawable(itemView);
            itemView.setVisibility(View.INVISIBLE);
            this.dragging = true;
            updateAdjacentIds(this.draggedItemId);
        }
        // True in every case, whether or not a row was found.
        return true;
    }

    /**
     * We need to listen for any touch operations during a drag as it is bound into this method that we know when the view is tapped and released.
     * However, we also need to listen for other interactions while waiting for one of those events to happen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Get the action and specifically the pointer ID associated with it
        try
        {
	        final int action = event.getAction();
	        // Masking strips the pointer-index bits so ACTION_POINTER_UP matches whichever finger
	        // lifted.
	        final int actionCode = action & MotionEvent.ACTION_MASK;
	        switch (actionCode) {
	            case MotionEvent.ACTION_DOWN:
	                // Grab the down position and active pointer ID for reference purposes (don't do any further
	                // processing)
	                this.downX = (int) event.getX();
	                this.downY = (int) event.getY();
	                this.activePointerId = event.getPointerId(0);
	                break;
	            case MotionEvent.ACTION_POINTER_UP:
	                // Ensure the pointer that's going up is really the active one; if it is, finish the drag
	                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	                // Indices shift as fingers lift, so the id, not the index, is compared with
	                // the controlling finger.
	                final int pointerId = event.getPointerId(pointerIndex);
	                if (pointerId == activePointerId) {
	                    // Lifting the controlling finger drops the item even if other fingers stay
	                    // down.
	                    finishDrag();
	                }
	                break;
	            case MotionEvent.ACTION_UP:
	                finishDrag();
	                break;
	            case MotionEvent.ACTION_CANCEL:
	                cancelDrag();
	                break;
	            case MotionEvent.ACTION_MOVE:
	                // Proceed only if we have a pointer id to their finger (i.e. they are actually touching the
	                // screen at all)
	                if (activePointerId != -1) {
	                    // The tracked finger's index is looked up, so a second finger does not
	                    // move the drag.
	                    this.currentY = (int) event.getY(event.findPointerIndex(activePointerId));
	                    // Offset since the last swap, because each swap resets downY to the
	                    // current y.
	                    final int dragOffsetY = this.currentY - downY;
	
	                    // Proceed if we are in a dragging state (e.g. any ACTION_DOWN has been finished and
	                    // another action is in process)
	                    if (dragging) {
	                        // Top = original top + offset since the last swap + offset gathered by
	                        // earlier swaps; e.g. 300 + 20 + 80 gives 400.
	                        dragBounds.offsetTo(originalBounds.left, originalBounds.top + dragOffsetY + itemOffsetY);
	
	                        if (dragDrawable != null) {
	                            dragDrawable.setBounds(dragBounds);
	                        }
	
	                        invalidate();
	
	                        // Perform any swaps that may be relevant for the new position
	                        maybeSwapItems();
	                        // Cleared first so autoScrolling reflects only this move.
	                        autoScrolling = false;
	                        performAutoScroll();
	                        // While dragging, the move is not passed to the ListView, so the list
	                        // does not scroll or click on its own.
	                        return false;
	                    }
	                }
	        }
        }
        catch( Exception ex )
        {
        	// Any exception is logged and the event falls through to the ListView.
        	AppUtils.logThrowable(ex, false);
        }
        return super.onTouchEvent(event);
    }

    public final boolean isDragging() {
        return dragging;
    }

    /**
     * Auto scroll the list if the view is nearing the top or bottom.
     */
	private boolean autoScroll(final Rect itemRect) {
		final int scrollY = computeVerticalScrollOffset();
		final int scrollHeight = getHeight();
		final int scrollExtent = computeVerticalScrollExtent();
		final int scrollRange = computeVerticalScrollRange();
		final int itemRectTop = itemRect.top;
		final int itemRectHeight = itemRect.height();

		// Top edge at or above the list's top with content above: scroll up one step.
		if (itemRectTop <= 0 && scrollY > 0) {
			smoothScrollBy(-scrollStep, 0);
			return true;
		}

		// Bottom edge at or below the list's bottom while scrollY + extent < range, i.e. content
		// remains below: scroll down one step.
		if (itemRectTop + itemRectHeight >= scrollHeight
				&& scrollY + scrollExtent < scrollRange) {
			smoothScrollBy(scrollStep, 0);
			return true;
		}

		return false;
	}

    /**
     * Swaps the dragged item with the adjacent item it has been moved past, if any.
     */
	private void maybeSwapItems() {
        Rect originalBounds = this.originalBounds;

        try
        {
	        final int dragOffsetY = currentY - downY;

	        // The actual currentY position of the dragged view
	        final int currentDragViewY = originalBounds.top + itemOffsetY + dragOffsetY;
	
	        // Check if it should swap to the below position based on its currentY coordinates
	        final View belowView = getViewForId(belowItemId);
	        // Both thresholds use the neighbour's top edge: swap down once the image's top passes
	        // below the next row's top, up once it rises above the previous row's top.
	        final boolean isBelow = (belowView != null && currentDragViewY > belowView.getTop());
	
	        // Check if it should swap to the above position based on its currentY coordinates
	        final View aboveView = getViewForId(aboveItemId);
	        final View dragView = getViewForId(draggedItemId);
	        final boolean isAbove = (aboveView != null && currentDragViewY < aboveView.getTop());
	
	        if (isBelow || isAbove) {
	            // First check below, we want to go to the lowest possible position
	            final long switchId = isBelow ? belowItemId : aboveItemId;
	            // When both apply, the row below is chosen.
	            final View switchView = isBelow ? belowView : aboveView;
	
	            final int originalItem = getPositionForView(dragView);
	            if (switchView == null) {
	                updateAdjacentIds(draggedItemId);
	                return;
	            }
	            // Swap items
	            ((SwappableListAdapter) getAdapter()).swapItems(originalItem, getPositionForView(switchView), draggedItemId);
	
	            // Resets the drag baseline; the distance moved so far is added to itemOffsetY when
	            // the pre-draw listener runs.
	            downY = currentY;
	
	            // Read before relayout so the replaced row can slide from its old spot.
	            final int switchViewY = switchView.getTop();
	
	            // This is the bounds of the item if it should remain in that hovering position
	            dragView.setVisibility(View.VISIBLE);
	            switchView.setVisibility(View.INVISIBLE);
	
	            // Update the new ids of the adjacent items surrounding the current view
	            updateAdjacentIds(draggedItemId);
	
	            final ViewTreeObserver observer = getViewTreeObserver();
	            if (observer != null) {
	                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	                    public boolean onPreDraw() {
	                        // Removes itself so it runs once, on the first draw after the swap,
	                        // when rows have their new positions.
	                        observer.removeOnPreDrawListener(this);
	
	                        View replaceView = getViewForId(switchId);
	                        if (replaceView == null) {
	                            // Returning false cancels this draw pass.
	                            return false;
	                        }
	
	                        itemOffsetY += dragOffsetY;
	
	                        // The row starts at its old spot and slides to its new one; e.g. old
	                        // top 400, new top 300 starts it at +100.
	                        final int movePosition = switchViewY - replaceView.getTop();
	
	                        replaceView.setTranslationY(movePosition);
	
	                        final ObjectAnimator animator = ObjectAnimator.ofFloat(replaceView, View.TRANSLATION_Y, 0.0f);
	                        animator.setDuration(animationDuration);
	                        animator.start();
	
	                        return true;
	                    }
	                });
	            }
	        }
        }
        catch( Exception ex )
        {
        }
    }

    /**
     * Fix display of the view to be at its final position, then remove any mention of the view and call upon the underlying adapter to do an extra
     * sort.
     */
    private void finishDrag() {
    	try
    	{
    		final View draggedView = getViewForId(draggedItemId);

	        // With neither a drag nor a deferred drop, only the state reset in cancelDrag runs.
	        if (!dragging && !dropPending) {
	            cancelDrag();
	            return;
	        }

	        dragging = false;
	        dropPending = false;
	        autoScrolling = false;
	        // Flags are cleared before the scroll check, so a deferred drop re-enters through
	        // dropPending alone.
	        activePointerId = -1;

	        // Fixes internal state when the item being dropped stays on a hover state
	        if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
	            // The scroll listener calls finishDrag again once scrolling is idle.
	            dropPending = true;
	            return;
	        }

	        // Set the final bounds
	        dragBounds.offsetTo(originalBounds.left, draggedView != null ? draggedView.getTop() : dragBounds.top);
	        ((SwappableListAdapter) getAdapter()).notifyDragFinished();
			// With a single target value the animation starts from the drawable's current bounds.
			final ObjectAnimator finalAnim = ObjectAnimator.ofObject(
					this.dragDrawable, "bounds", RECT_EVALUATOR, dragBounds);
			finalAnim
					.addUpdateListener(new TouchInterceptorAnimationListener(this));
			finalAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					aboveItemId = noId;
					draggedItemId = noId;
					belowItemId = noId;
					// The hidden row is shown again only when the settle animation ends.
					if (draggedView != null) {
						draggedView.setVisibility(View.VISIBLE);
					}

					// Without a drawable, dispatchDraw stops drawing the floating image.
					dragDrawable = null;

					TouchInterceptor.this.setEnabled(true);
					invalidate();
				}

				@Override
				public void onAnimationStart(Animator animation) {
					// The list is disabled during the settle animation and re-enabled at its end,
					// so no new touch starts mid-drop.
					TouchInterceptor.this.setEnabled(false);
				}
			});

			finalAnim.start();
    	}
    	catch( Exception ex )
    	{
    	}
    }

    private void cancelDrag() {
        View dragView = getViewForId(draggedItemId);

        // Ids and visibility are reset only for an active drag; the flags below are reset in every
        // case.
        if (dragging) {
            aboveItemId = noId;
            draggedItemId = noId;
            belowItemId = noId;
            if (dragView != null) {
                dragView.setVisibility(View.VISIBLE);
            }
            dragDrawable = null;
            invalidate();
        }

        dragging = false;
        autoScrolling = false;
        activePointerId = -1;
    }

    /**
     * Autoscroll only if the view is near the top or bottom of the list.
     */
    private void performAutoScroll() {
        // Stored so the scroll listener knows to chain another step when scrolling settles.
        autoScrolling = autoScroll(dragBounds);
    }

    public interface SwappableListAdapter {
        abstract void notifyDragFinished();

        /**
         * Receives the adapter positions of the dragged and target rows and the dragged item's id.
         */
        abstract void swapItems(int originalItem, int futureItem, long anchorItem);
    }
}
