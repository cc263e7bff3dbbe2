/*
 * Plain holder for a subject's settings and browse-screen flags, with small checks that work out
 * event, tour, custom and multi-day status from those fields.
 */
package com.velbevik.model;

public final class SubjectDetails
{
    public int typeCode;
    public String label;
    public boolean bookable;
    public boolean offline;
    public boolean featured;
    public boolean multiDay;
    /**
     * Read only by isMultiDay, together with maxDays.
     */
    public int minDays;
    public int maxDays;
    public String category; // event, tour etc
    public int sortOrder;
    public String url;
    // browse-screen state of the subject
    public boolean enabled = true;
    public boolean pickMode;
    public boolean readOnly;
    public boolean locked;


    public final boolean isEvent()
    {
        // The check ignores case, and it is false for a null category because the literal is the
        // receiver.
        return "event".equalsIgnoreCase(category);
    }


    public final boolean isTour()
    {
        return "tour".equalsIgnoreCase(category);
    }


    public final boolean isCustom()
    {
        // 900001 marks a custom activity.
        return typeCode == 900001;
    }


    public final boolean isMultiDay()
    {
        // Counts as multi-day only when the minimum is exactly 1 and the maximum is above 1; the
        // multiDay field is not consulted.
        return minDays == 1 && maxDays > 1;
    }

    /** Event subjects list dated items. */
    public final boolean hasDates()
    {
        return isEvent();
    }


    public final boolean isPickMode()
    {
        return pickMode;
    }


    public final boolean isReadOnly()
    {
        return readOnly;
    }


    public final boolean isLocked()
    {
        return locked;
    }
}
