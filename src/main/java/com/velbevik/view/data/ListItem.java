package com.velbevik.view.data;

import com.velbevik.model.SubjectItem;

/**
 * List item.
 */
public class ListItem {
    /**
     * Name.
     */
    public String name;

    /**
     * Address.
     */
    public String address;

    /**
     * Category.
     */
    public int category;

    /**
     * Subject item type.
     */
    public int type;

    /**
     * Subject item rank.
     */
    public int rank;

    /**
     * Visible on map flag.
     */
    public boolean visible;

    /**
     * Has location flag.
     */
    public boolean hasLocation;

    /**
     * Icon glyph, text, id and selected state as the list screens read them; subtitle holds the
     * glyph too.
     */
    public String icon;
    public String title;
    public String label;
    public String subtitle;
    public int id;
    public int itemId;
    public boolean selected;
    public boolean highlighted;
    public int iconColor;
    public int backgroundColor;

    /**
     * Initialize a new list item.
     *
     * @param title       Title.
     * @param description Description.
     * @param category    Category.
     */
    public ListItem(String title, String description, int category) {
        this(title, description, category, true);
    }

    /**
     * Initialize a new list item.
     *
     * @param title       Title.
     * @param description Description.
     * @param category    Category.
     * @param visible     Visible on map flag.
     */
    public ListItem(String title, String description, int category, boolean visible) {
        this(title, description, category, visible, (byte) 0);
    }

    /**
     * Initialize a new list item from a subject item.
     *
     * @param visible     Visible on map flag.
     * @param subjectItem Source subject item; if null, nothing is set.
     */
    public ListItem(boolean visible, SubjectItem subjectItem) {
        // With a null subject item every field keeps its Java default: null strings, zero numbers
        // and false flags, not the -1 values used by the other constructors.
        if (subjectItem == null) return;
        this.name = subjectItem.title;
        this.address = subjectItem.title;
        this.category = subjectItem.subjectId;
        this.visible = visible;
        // Type and rank are taken from the subject item's color and textColor fields.
        this.type = subjectItem.color;
        // Items built from a subject item are assumed to have a location unless the three-argument
        // overload overrides it.
        this.hasLocation = true;
        this.rank = subjectItem.textColor;
        setShown(subjectItem.symbol, subjectItem.title, subjectItem.subjectId, visible);
        this.iconColor = subjectItem.textColor;
        this.backgroundColor = subjectItem.color;
    }

    public ListItem(boolean visible, SubjectItem subjectItem, boolean hasLocation) {
        this(visible, subjectItem);
        // Set after delegation so it replaces the true assigned by the two-argument constructor,
        // even when the subject item is null.
        this.hasLocation = hasLocation;
    }

    /**
     * Initialize a new list item.
     *
     * @param name        Name.
     * @param address     Address.
     * @param category    Cateogry.
     * @param visible     Visible on map flag.
     */
    private ListItem(String name, String address, int category, boolean visible, byte flag) {
        this.name = name;
        this.address = address;
        this.category = category;
        this.visible = visible;
        // -1 for type and rank marks items not built from a subject item; the flag argument is not
        // used.
        this.type = -1;
        this.hasLocation = false;
        this.rank = -1;
        setShown(name, address, category, visible);
    }

    private void setShown(String icon, String title, int id, boolean selected) {
        this.icon = icon;
        this.subtitle = icon;
        this.title = title;
        this.label = title;
        this.id = id;
        this.itemId = id;
        this.selected = selected;
        this.highlighted = selected;
    }
}
