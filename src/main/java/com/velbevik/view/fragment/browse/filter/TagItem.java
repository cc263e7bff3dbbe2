/*
 * An immutable value for one row of the display-mode list, compared and hashed by tagId alone so
 * that lists can drop rows with duplicate ids.
 */
package com.velbevik.view.fragment.browse.filter;

/**
 * One row of the display-mode list: a tag or category with its selected flag; equal by id.
 */
public class TagItem {
    public final String name;
    public final int tagId;
    public final boolean selected;

    public TagItem(String name, int tagId, boolean selected) {
        this.name = name;
        this.tagId = tagId;
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // name and selected are ignored, so two rows with the same id but different flags count as
        // equal.
        return o instanceof TagItem && ((TagItem) o).tagId == tagId;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids always give equal hashes.
        return tagId;
    }
}
