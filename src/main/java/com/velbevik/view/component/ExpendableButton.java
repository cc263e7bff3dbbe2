/*
 * A LinearLayout that inflates a layout with a main button, an icon text and an instruction text,
 * and can show or hide a nested child view whose id comes from XML. The constructor reads three
 * styled attributes, inflates getLayout() into itself and looks up the child views.
 * onFinishInflate then finds the nested view, sets its starting visibility from expanded, and
 * registers an ExpendableButtonClickListener built from this button and that view on the
 * parentBtnLL view. setChecked switches the background, icon text and text color between on and
 * off values given earlier through the setters, and toggleExpanded flips expanded and animates the
 * nested view.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.transition.Slide;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.config.AttrResources;
import com.velbevik.tools.CommonUtils;

public class ExpendableButton extends LinearLayout {
    private TextView iconTextView;

    protected TextView instructionTextView;


    private View mainButton;

    /**
     * Background resource ids for the checked and unchecked states; -1 means unset, and setChecked
     * changes the background only once both are set.
     */
    protected int bkgOn = -1;
    protected int bkgOff = -1;

    public boolean checked;
    private String textOn;
    private String textOff;

    /**
     * Text colors that setChecked passes unchanged to setTextColor; they stay -1 unless their
     * setters are called.
     */
    private int instructionTextColorOn = -1;
    private int instructionTextColorOff = -1;

    /**
     * Resource id of the nested view to show or hide, read from styleable index 2; 0 when the
     * attribute is absent.
     */
    private int innerViewId;

    /**
     * Whether the nested view is shown: true in edit mode or when styleable index 1 is true, and
     * flipped by toggleExpanded.
     */
    boolean expanded;

    public ExpendableButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Without attributes nothing is inflated, so the child view fields stay null and the
        // null-checked setters skip their work.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrResources.StyleableSets.ExpendableButton, 0, 0);
            // Styleable indices 2, 0 and 1 hold the nested view id, the label string resource and
            // the starting expanded flag.
            this.innerViewId = typedArray.getResourceId(2, 0);
            int returnLabelName = typedArray.getResourceId(0, 0);
            expanded = isInEditMode() || typedArray.getBoolean(1, false);
            // Recycled before inflating, because the needed values are already copied into fields
            // and locals.
            typedArray.recycle();

            LayoutInflater.from(context).inflate(getLayout(), this, true);

            mainButton = this.findViewById(R.id.mainButton);
            // The main button takes this layout's id, so the view passed to a click listener
            // carries the id given in XML.
            mainButton.setId(getId());


            iconTextView = (TextView) this.findViewById(R.id.iconBtn);
            instructionTextView = (TextView) this.findViewById(R.id.instructionTV);

            // The label is loaded as a string resource from the id read at styleable index 0.
            instructionTextView.setText(returnLabelName);
        }
    }

    public void setIconText(String iconName) {
        if (iconTextView != null) {
            iconTextView.setText(iconName);
        }
    }

    public void setText(String text) {
        if (instructionTextView != null) {
            instructionTextView.setText(text);
        }
    }

    /**
     * Background changes only when both ids are set, and icon text only when both strings are
     * non-blank; the text color always changes, so call the on/off setters first. Example: with
     * bkgOn 5 and bkgOff -1 the background is left as it is.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;

        if (bkgOn != -1 && bkgOff != -1)
            this.setBackgroundResource((!checked) ? bkgOff : bkgOn);

        if (!CommonUtils.isBlank(textOff) && !CommonUtils.isBlank(textOn)) {
            iconTextView.setText(checked ? textOn : textOff);
        }

        setTextColor(checked ? instructionTextColorOn : instructionTextColorOff);
    }

    public void setTextColor(int color) {
        setIconTextColor(color);
        setInstructionTextColor(color);
    }

    public void setIconTextColor(int color) {
        if (iconTextView != null)
            iconTextView.setTextColor(color);
    }

    public void setInstructionTextColor(int color) {
        if (instructionTextView != null)
            instructionTextView.setTextColor(color);
    }

    /**
     * Clicks are registered on the main button, not on this layout.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        if (mainButton != null)
            mainButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after the XML children are added, so a nested view declared inside this layout can
        // be found here; with no match nothing is wired.
        View innerView = findViewById(innerViewId);

        if (innerView == null)
            return;

        innerView.setVisibility(expanded ? View.VISIBLE : View.GONE);

        findViewById(R.id.parentBtnLL).setOnClickListener(new ExpendableButtonClickListener(this, innerView));
    }

    /**
     * Background setters are redirected to the main button rather than this layout.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (mainButton != null)
            mainButton.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int id) {
        mainButton.setBackgroundResource(id);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (mainButton != null)
            mainButton.setBackgroundDrawable(background);
    }

    public void setBkgOn(int bkgOn) {
        this.bkgOn = bkgOn;
    }

    public void setBkgOff(int bkgOff) {
        this.bkgOff = bkgOff;
    }

    public void setTextOn(String textOn) {
        this.textOn = textOn;
    }

    public void setTextOff(String textOff) {
        this.textOff = textOff;
    }

    public void setInstructionTextColorOff(int instructionTextColorOff) {
        this.instructionTextColorOff = instructionTextColorOff;
    }

    public void setInstructionTextColorOn(int instructionTextColorOn) {
        this.instructionTextColorOn = instructionTextColorOn;
    }

    // Flips the expanded state and slides the inner view in or out
    static void toggleExpanded(ExpendableButton button, View innerView) {
        // XOR with true flips the flag.
        button.expanded ^= true;
        // The slide edge is TOP when expanding and BOTTOM when collapsing.
        Transition transition = new Slide(button.expanded ? Gravity.TOP : Gravity.BOTTOM);
        transition.setDuration(300L);
        // Only the view with this id is animated; beginDelayedTransition has to run before the
        // visibility change so that change is captured.
        transition.addTarget(R.id.dep_airport_guide_ll);
        TransitionManager.beginDelayedTransition(button, transition);
        innerView.setVisibility(button.expanded ? View.VISIBLE : View.GONE);
    }

    /**
     * Subclasses can return another layout, which must contain mainButton, iconBtn and
     * instructionTV for the constructor's lookups.
     */
    protected int getLayout() {
        return R.layout.expendable_button;
    }
}
