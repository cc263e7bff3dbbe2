/*
 * Toggle button for points of interest. initView sets the drawables and text colors used for the
 * checked and unchecked states. While the button is disabled, its background is replaced by a flat
 * pressed-grey color, both when it is disabled and whenever its checked state changes. setTexts
 * shows the "on" text in upper case.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

import java.util.Locale;

public class PoiButtonIconTextViewToggle extends IconTextViewToggle {
	
	public PoiButtonIconTextViewToggle(Context context) {
		super(context);
	}
	public PoiButtonIconTextViewToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(enabled) {
			// When either drawable is still −1, the grey from an earlier disable stays after
			// re-enabling.
			if(bkgOn != -1 && bkgOff != -1) {
				this.setBackgroundResource(checked ? bkgOn : bkgOff);
			}
		}
		else {
			// The resource is cleared first so the solid color below replaces the drawable rather
			// than being combined with it.
			this.setBackgroundResource(0);
			this.setBackgroundColor(AppUtils.getColorValue(getContext(),
					R.color.ultraultraLightGreyColor_pressed));
		}
	}
	@Override protected final void initView(Context context) {
		super.initView(context);
		this.setBkgOn(R.drawable._dialog_button_validation_bkg);
		this.setBkgOff(R.drawable._dialog_button_cancel_bkg_no_border);
		this.setInstructionTextColorOn(AppUtils.getColorValue(getContext(),
				R.color.white));
		this.setInstructionTextColorOff(AppUtils.getColorValue(getContext(),
				R.color.darkGreyColor));
	}
	@Override public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Applies the grey again after the superclass's setChecked has run, so a disabled button
		// keeps the grey whichever state it is in.
		if(!this.isEnabled()){
			this.setBackgroundResource(0);
			this.setBackgroundColor(AppUtils.getColorValue(getContext(),
					R.color.ultraultraLightGreyColor_pressed));
		}
	}
	@Override public final void setTexts(String on, String off, String instruction) {
		// Only the "on" text is upper-cased, using the device's default locale. Passing a null
		// "on" text throws a NullPointerException here.
		super.setTexts(on.toUpperCase(Locale.getDefault()), off, instruction);
	}

}
