/*
 * Checks that ListItem's constructors copy a row's values into several public fields that hold the
 * same value under different names. Examples are icon and subtitle, name and title, id and itemId.
 * It covers a subject row built from a SubjectItem and plain menu rows.
 */
package com.velbevik.view.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velbevik.model.SubjectItem;

import org.junit.Test;

/** The picker lists read a row's glyph, text, id and state under the names the screens use. */
public class ListItemTest {

    @Test
    public void subjectRowsShowTheSymbolOnTheSubjectColourWithTheTitle() {
        SubjectItem subject = new SubjectItem();
        subject.symbol = "J";
        subject.title = "Museums";
        subject.subjectId = 904320;
        subject.color = 0xFF1E5AA8;
        subject.textColor = -1;

        // The asserts show the first boolean ends up in selected and the last in hasLocation.
        ListItem row = new ListItem(true, subject, false);
        // symbol becomes the icon, color the background and textColor the icon colour, while
        // subjectId fills both id and itemId.
        assertEquals("J", row.icon);
        assertEquals("Museums", row.name);
        assertEquals("Museums", row.title);
        assertEquals(904320, row.id);
        assertEquals(904320, row.itemId);
        assertEquals(0xFF1E5AA8, row.backgroundColor);
        assertEquals(-1, row.iconColor);
        assertTrue(row.selected);
        assertFalse(row.hasLocation);
    }

    @Test
    public void menuRowsKeepTheirGlyphTextAndId() {
        // Glyph, text and id; the glyph is also stored as subtitle and the text as label.
        ListItem row = new ListItem("=", "Add a contact manually", 10);
        assertEquals("=", row.icon);
        assertEquals("=", row.subtitle);
        assertEquals("Add a contact manually", row.title);
        assertEquals("Add a contact manually", row.label);
        assertEquals(10, row.itemId);

        // With false as the fourth argument, neither selected nor highlighted is set.
        ListItem favorites = new ListItem("9", "Favorites", 12111113, false);
        assertFalse(favorites.selected);
        assertFalse(favorites.highlighted);
    }
}
