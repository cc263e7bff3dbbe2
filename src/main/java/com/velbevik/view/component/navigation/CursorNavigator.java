/*
 * Steps through the rows of a Cursor one at a time and exposes one String column of the current
 * row as the navigator's item. The constructor binds the previous and next views, then loads the
 * starting row. moveNext, movePrevious and setPosition move the cursor, refresh the current value
 * and call the subclass hooks that update the two buttons.
 */
package com.velbevik.view.component.navigation;

import android.database.Cursor;
import android.view.View;

import java.util.Locale;

public abstract class CursorNavigator extends PageNavigator<String>
{
  protected Cursor cursor;
  public String columnName;

  /**
   * The cursor is moved before the column is read. The column is looked up by columnName, which
   * the constructor upper-cases.
   */
  private void loadCurrentValue(final int pos)
  {
    this.cursor.moveToPosition(pos);
    current = cursor.getString(cursor.getColumnIndex(columnName));
  }

  public CursorNavigator(
      Cursor c,
      View prev,
      View next,
      int pos,
      String colName
  )
  {
    // The column name is upper-cased with the default locale, so the cursor's column names must
    // match in upper case.
    columnName = colName.toUpperCase (Locale.getDefault());

    // Views must be bound first because setCursor changes the state of nextView and prevView.
    bindViews(prev, next);
    setCursor (c, pos);
  }

  public void setCursor(Cursor cursor, final int pos)
  {
    // An empty cursor is ignored, so the previous cursor, position and current value stay as they
    // were.
    if (cursor.getCount() == 0)
      return;

    this.cursor = cursor;


    final int count = this.cursor.getCount();
    // An out-of-range start position falls back to row 0. For example, with 5 rows, pos 7 or -1
    // both give position 0.
    if (pos < 0 || pos >= count)
    {
      position = 0;
    } else
    {
      position = pos;
    }

    loadCurrentValue(position);

    final int newPos = position + 1;
    final int oldPos = position - 1;

    updateButtonState(nextView, newPos >= 0 && newPos < count);
    applyButtonState(prevView, oldPos >= 0 && oldPos < count);
  }

  public final int getCursorCount()
  {
    return  cursor != null ?
        cursor.getCount()
        : 0
    ;
  }

  /**
   * The cursor reference is kept after closing; only current is cleared, so getItem returns null.
   */
  public final void closeCursor()
  {
    if (cursor != null)
    {
      cursor.close();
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
    if (cursor == null) return;

    final int newPos = position + 1;

    final int count = cursor.getCount();
    if (newPos < 0 || newPos >= count)
    {
      return;
    }

    loadCurrentValue(newPos);

    this.position = newPos;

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
    if (cursor == null) return;

    final int newPos = position - 1;

    final int count = cursor.getCount();
    if (newPos < 0 || newPos >= count)
    {
      return;
    }

    loadCurrentValue(newPos);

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

  /**
   * Reuses setCursor on the same cursor, so the same clamping to 0 and button refresh apply.
   */
  public void setPosition(int pos)
  {
    if (cursor == null || cursor.getCount() <= 0)
      return;

    setCursor(cursor, pos);
  }
}
