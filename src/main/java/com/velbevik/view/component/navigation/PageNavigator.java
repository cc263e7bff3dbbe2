/*
 * Base class for the previous and next navigators. It holds the current position, the current item
 * and the two button views. bindViews takes the highlight colours from resources. It attaches the
 * shared click listeners to both views, and also to each direct child of a view that is a
 * ViewGroup, so a tap on a child steps the navigator. Subclasses supply moveNext, movePrevious and
 * the hooks run after each step and after each button-state change.
 */
package com.velbevik.view.component.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public abstract class PageNavigator<T>
{
  protected int position;
  protected T current;

  /**
   * The listeners are created with the instance, so they exist before any subclass constructor
   * calls bindViews.
   */
  final View.OnClickListener prevListener = new PrevClickListener (this);
  final View.OnClickListener nextListener = new NextClickListener (this);

  protected View nextView;
  protected View prevView;

  protected int activeColor;
  protected int inactiveColor;

  public final void setButtonsVisibility(int visibility)
  {
    if (nextView != null)
    {
      nextView.setVisibility(visibility);
    }
    if (prevView != null)
    {
      prevView.setVisibility(visibility);
    }
  }



  public final T getItem ()
  {
    return current;
  }

  /**
   * Both views must be non-null. The context for the colours is taken from prev, and both views
   * receive click listeners.
   */
  protected void bindViews(View prev, View next)
  {
    activeColor = getActiveColor(prev.getContext ());
    inactiveColor = getInactiveColor(prev.getContext());


    nextView = next;
    prevView = prev;
    // Each child also gets the listener, so a tap on a child view still moves the navigator.
    if (nextView instanceof ViewGroup)
    {
      ViewGroup group = (ViewGroup) nextView;
      final int count = group.getChildCount();
      for (int i = 0; i < count; i++)
      {
        group.getChildAt(i).setOnClickListener(this.nextListener);
      }
    }
    if (prevView instanceof ViewGroup)
    {
      ViewGroup group = (ViewGroup) prevView;
      final int count = group.getChildCount();
      for (int i = 0; i < count; i++)
      {
        group.getChildAt(i).setOnClickListener(this.prevListener);
      }
    }

    prevView.setOnClickListener(prevListener);
    nextView.setOnClickListener(nextListener);


  }


  /**
   * Overridable colour hooks, read once in bindViews; later changes need another bindViews call.
   */
  protected int getActiveColor(Context context)
  {
    return AppUtils.getColorValue(context, R.color.MainTxtWhiteColor);
  }

  protected int getInactiveColor(Context context)
  {
    return AppUtils.getColorValue(context, R.color.lightGreyColor);
  }

  // called after stepping to the previous item
  abstract protected void onMovedBackward();
  // next button state update
  abstract protected void updateButtonState (final View buttonView, final boolean enabled);
  // called after stepping to the next item
  abstract protected void onMovedForward();
  // previous button state update
  abstract protected void applyButtonState (final View prevButtonView, final boolean enabled);

  /**
   * Subclasses implement moving forward, including range checks, reloading current and updating
   * both buttons.
   */
  abstract protected void moveNext ();

  abstract public void movePrevious ();

}
