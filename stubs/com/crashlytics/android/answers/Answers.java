// Stand-in for Crashlytics/Answers (a crash and analytics service): kept in memory, nothing sent.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Answers analytics service: events are kept in memory, nothing is sent.
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    private final List<Object> events = new ArrayList<>();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /**
     * Only kept in a list here; Answers would send the event.
     */
    public synchronized void logAddToCart(AddToCartEvent event) {
        events.add(event);
    }
}
