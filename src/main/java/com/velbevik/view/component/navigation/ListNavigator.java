/*
 * Steps through an in-memory ArrayList, keeping the current index and element, and enables or
 * disables the previous and next views at the list's ends. A navigator built with the byte
 * constructor is disabled. In that state setItems and the move methods only switch both buttons
 * off. clearItems and release empty the list the caller passed in, because that same list object
 * is held.
 */
package com.velbevik.view.component.navigation;

import android.view.View;

import java.util.ArrayList;

public abstract class ListNavigator<T>  extends PageNavigator<T> {

	protected ArrayList<T> items;

	private boolean disabled = false;


	public ListNavigator(ArrayList<T> textList, View prev, View next, int pos) {

		bindViews(prev, next);
		setItems (textList, pos);
	}

	public ListNavigator(View prev, View next)  {

		bindViews(prev, next);
	}

	/**
	 * Any byte value selects disabled mode. Both buttons are switched off at once through
	 * setItems.
	 */
	public ListNavigator(View prev, View next, final byte disabled)  {

		this.disabled = true;

		bindViews(prev, next);
		setItems (null, 0);
	}



	public void setItems(ArrayList<T> textList, final int pos)
  {
    if (disabled)
    {
      updateButtonState(nextView, false);
      applyButtonState(prevView, false);
      return;
    }

    // A null or empty list is ignored, and the previous items, position and current element are
    // kept.
    if (textList == null || textList.isEmpty()) return;

		items = textList;  // we don't need to copy the list!!
    final int count = items.size();
    // An out-of-range pos falls back to 0. For example, with 4 items, pos 4 gives position 0,
    // which enables next and disables previous.
    if (pos < 0 || pos >= count)
    {
      position = 0;
    } else
    {
      position = pos;
    }

    current = textList.get(position);

    final int newPos = position + 1;
    final int prevPos = position - 1;

    updateButtonState(nextView, newPos >= 0 && newPos < count);
    applyButtonState(prevView, prevPos >= 0 && prevPos < count);
  }

	public final ArrayList<T> getItems() {
		return items;
	}

	public final void release()
  {
    // Clearing empties the caller's list as well, since items is that same object.
    clearItems ();
    items = null;
  }

	public final void clearItems()
  {
    if (items != null)
    {
      items.clear();
    }
    current = null;
  }

	public final int getPosition()
  {
    return this.position;
  }

  //PageNavigator implementation
	@Override
	public final void moveNext()
  {
    // In disabled mode the index never changes, and both buttons are switched off again.
    if (disabled)
    {
      onMovedBackward();
      updateButtonState(nextView, false);
      applyButtonState(prevView, false);
      return;
    }

    if (items == null) return;

    // For example, with 3 items at position 1, this loads index 2. Next is then disabled because
    // index 3 is past the end, and previous is enabled.
    final int newPos = position + 1;

    final int count = items.size();
    if (newPos < 0 || newPos >= count)
    {
      return;
    }

    current = items.get(newPos);

    position = newPos;

    onMovedForward();

    final int nextPos = position + 1;
    if (nextPos < 0 || nextPos >= count)
    {
      updateButtonState(nextView, false);
    } else
    {
      updateButtonState(nextView, true);
    }

    applyButtonState(prevView, true);
  }

	@Override
	public final void movePrevious()
  {
    if (disabled)
    {
      onMovedForward();
      updateButtonState(nextView, false);
      applyButtonState(prevView, false);
      return;
    }

    if (items == null) return;

    final int newPos = position - 1;

    final int count = items.size();
    if (newPos < 0 || newPos >= count)
    {
      return;
    }

    current = items.get(newPos);

    position = newPos;

    onMovedBackward();

    final int prevPos = position - 1;

    if (prevPos < 0 || prevPos >= count)
    {
      applyButtonState(prevView, false);
    } else
    {
      applyButtonState(prevView, true);
    }

    updateButtonState(nextView, true);
  }

	public void setPosition(int pos)
  {
    if (items == null || items.size() <= 0)
      return;

    // Goes through setItems on the same list, so clamping and the button refresh are shared.
    setItems(items , pos);
  }
}
