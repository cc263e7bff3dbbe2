package com.velbevik.tools;

import com.velbevik.model.StateRecord;

/**
 * Provides default values for various classes.
 */
public final class DefaultValues {

    /** Empty StateRecord array*/
    public static final StateRecord[] emptyEntries = new StateRecord[]{};

    /** Default weights with all weight on the last entry. */
    public static final double[] defaultWeights = {0.0, 0.0, 0.0, 0.0, 1.0};

}
