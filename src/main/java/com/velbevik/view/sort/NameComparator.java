/*
 * Orders guides by selection, then visibility, then ownership, then by title with accents ignored.
 */
package com.velbevik.view.sort;

import com.velbevik.model.Guide;

import java.text.Normalizer;
import java.util.Comparator;

public final class NameComparator
        implements Comparator {
    public final int compare(Object o1, Object o2) {
        Guide guide = (Guide) o1;
        Guide otherGuide = (Guide) o2;
        int result;
        // A pair where both guides are selected (or both visible) falls through to the next
        // criterion.
        if (guide.selected && !otherGuide.selected)
            result = -1;
        else if (otherGuide.selected && !guide.selected)
            result = 1;
        else if (guide.visible && !otherGuide.visible) {
            // A visible guide goes after a hidden one only when the hidden one is owned; otherwise
            // the visible one comes first.
            if (otherGuide.owned)
                result = 1;
            else
                result = -1;
        } else if (otherGuide.visible && !guide.visible) {
            // Mirrors the case above with the roles swapped, so swapping the arguments flips the
            // sign.
            if (guide.owned)
                result = -1;
            else
                result = 1;
        } else if ((guide.owned) && (!otherGuide.owned))
            result = -1;
        else if ((otherGuide.owned) && (!guide.owned))
            result = 1;
        else if ((otherGuide.title != null) || (guide.title != null)) {
            // A guide without a title sorts before one with a title.
            if (otherGuide.title == null)
                result = 1;
            else if (guide.title == null)
                result = -1;
            else {
                String title = guide.title;
                String otherTitle = otherGuide.title;
                // NFD splits accented letters into a base letter plus marks, and removing
                // non-ASCII drops the marks, so "Évora" becomes "Evora".
                title = Normalizer.normalize(title, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                otherTitle = Normalizer.normalize(otherTitle, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                result = title.compareTo(otherTitle);
            }
        } else
            result = 0;

        return result;
    }
}
