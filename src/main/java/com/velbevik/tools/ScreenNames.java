/*
 * Derives an analytics screen name from a class name, and builds event parameter sets for item and
 * content views.
 */
package com.velbevik.tools;

public final class ScreenNames {

    /**
     * Names containing web or login in any case collapse to fixed names; others lose type
     * suffixes, e.g. "GuideMapActivity" → "MapActivity" → "Map".
     */
    public static String toScreenName(String simpleClassName) {
        String sName;
        if (simpleClassName.toLowerCase().contains("web")) {
            sName = "WebView";
        } else if (simpleClassName.toLowerCase().contains("login")) {
            sName = "Login";
        } else {
            sName = simpleClassName.replace("Luxe", "");
        }
        sName = sName.replace("DialogFragment", "");
        sName = sName.replace("Dialog", "");
        // replaceFirst removes only the first occurrence.
        sName = sName.replaceFirst("Guide", "");
        sName = sName.replaceFirst("More", "");
        // These compound suffixes must go before plain "Activity", which would otherwise leave
        // "Only" or "List" behind.
        sName = sName.replace("OnlyActivity", ""); // Careful with order!
        sName = sName.replace("ListActivity", ""); // Careful with order!
        sName = sName.replace("Activity", "");
        sName = sName.replace("Base", "");
        sName = sName.replace("PanelListActivity", "");
        return sName;
    }

    public static void trackItemView(String typeCodeName, int count) {
        new EventParamsBuilder().putInt("item_id", count).putString("item_category", "article").putString("item_name", typeCodeName);
    }

    public static void trackContentView(String itemName, String itemType, int contentInt) {
        new EventParamsBuilder().putString("content_type", itemName).putString("mode", itemType).putInt("item_id", contentInt);
    }
}
