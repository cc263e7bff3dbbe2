/*
 * Same auto-complete field as its parent, built from a different layout resource.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

public class EditTextAutoCompleteBottomTVMtrip extends EditTextAutoCompleteTVMtrip {

  public EditTextAutoCompleteBottomTVMtrip(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public EditTextAutoCompleteBottomTVMtrip(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  @Override
  protected int getLayout() {
    // Read by the parent's initView, so this layout must have the same view ids and types the
    // parent looks up.
    return R.layout.edit_field_auto_complete_bottom_mtrip;
  }

}
