/*
 * Orders items by delegating to ThreadInfoDialog.compareBubbles, casting both arguments to
 * UserFilter first, so any other element type throws ClassCastException.
 */
package com.velbevik.view.fragment.bubble.listener;

import com.velbevik.view.fragment.filter.UserFilter;

import java.util.Comparator;

final class BubbleComparator implements Comparator
{
    /**
     * Stateless shared instance, created once in the static initializer.
     */
    public static final BubbleComparator INSTANCE;
    
    public BubbleComparator() {
    }
    
    @Override
    public final int compare(final Object o1, final Object o2) {
        return ThreadInfoDialog.compareBubbles((UserFilter)o1, (UserFilter)o2);
    }
    
    static {
        INSTANCE = new BubbleComparator();
    }
}
