/*
 * Shows the current list item's toString in a title view as the user steps through the list. It
 * colours IconTextView buttons to show whether they are enabled. The super constructor calls
 * setItems before titleView is assigned. For that reason the override skips the title while
 * titleView is null, and the constructor sets the title afterwards.
 */
package com.velbevik.view.component.navigation;

import android.view.View;
import android.widget.TextView;

import com.velbevik.view.component.IconTextView;

import java.util.ArrayList;

public class TextListNavigator<T> extends ListNavigator<T>  {

	protected TextView titleView;

	public TextListNavigator(ArrayList<T> textList, View prev, View next, int pos, TextView titleView)  {
		super(textList, prev, next, pos);
		this.titleView = titleView;
		// The super constructor's setItems ran while titleView was still null, so the first title
		// is set here.
		if (titleView != null)
		{
			T c = getItem();
			if (c != null)
			{
				this.titleView.setText(c.toString());
			}
		}
		
	}

	@Override
	public void onMovedBackward()  {
		// A title view is needed here; unlike the constructor, these hooks do not check titleView
		// for null.
		titleView.setText(getItem().toString());
	}

	@Override
	public void onMovedForward()  {
		titleView.setText(getItem().toString());
	}

	@Override
	public void updateButtonState (final View buttonView, final boolean enabled)	{

		// Only IconTextView buttons change colour; any other view is only enabled or disabled.
		if (buttonView instanceof IconTextView)
		{
			final IconTextView button = (IconTextView) buttonView;
			if (enabled)
      {
        button.setTextColor(activeColor);
      }
			else
      {
        button.setTextColor(inactiveColor);
      }
    }

		buttonView.setEnabled (enabled);
	}

	@Override
	public final void applyButtonState (final View buttonView, final boolean enabled)	{
		if (buttonView instanceof IconTextView)
    {
      final IconTextView button = (IconTextView) buttonView;
      if (enabled)

        button.setTextColor(activeColor);
      else

        button.setTextColor(inactiveColor);
    }

		buttonView.setEnabled (enabled);
	}

	@Override
	public void setItems (ArrayList<T> textList, final int pos)	{
		super.setItems (textList, pos);
		// Also runs during the super constructor, when titleView is still null, so the check
		// matters then.
		if (titleView != null)  {
			titleView.setText (getItem().toString ());
		}
	}

}
