/*
 * Lets an implementer receive form submit, clear and step-selection events.
 */
package com.velbevik.view.fragment.accommodation;

public interface TripFormCallback {

    void onFormSubmitted();

    void onFormCleared();

    void onStepSelected(int step);

}
