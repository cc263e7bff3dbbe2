/*
 * Gives the generated styleable attribute arrays a second name under AttrResources.StyleableSets.
 * Each field refers to the same array object as its R counterpart. Neither class can be
 * instantiated, since both constructors are private.
 */
package com.velbevik.config;

import ar.gob.buenosaires.baturismo.R;

/**
 * Attribute sets read by the app's custom views: the styleables declared in the resources.
 */
public final class AttrResources {

    private AttrResources() {
    }

    public static final class StyleableSets {

        private StyleableSets() {
        }

        public static final int[] TextViewStyleBase = R.styleable.TextViewStyleBase;
        public static final int[] BaseEditText = R.styleable.BaseEditText;
        public static final int[] ExpendableButton = R.styleable.ExpendableButton;
        public static final int[] WaitingButton = R.styleable.WaitingButton;
        public static final int[] ExpandableTextView = R.styleable.ExpandableTextView;
    }
}
