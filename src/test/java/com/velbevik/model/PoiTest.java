/*
 * Builds a Poi from a server-style JSON object and then from another Poi, checking what each
 * constructor keeps. sharedPoi gives share id 77, poi id 12, subject 900000 and three pictures:
 * one with only a file name, one with both fields empty and one with only a path.
 */
package com.velbevik.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shared POI read from the server's JSON, and its copy. */
@RunWith(RobolectricTestRunner.class)
public class PoiTest {

    private static JSONObject sharedPoi() throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", 77);
        json.put("poi_id", 12);
        json.put("name", "Café");
        json.put("latitude", -34.6);
        json.put("longitude", -58.4);
        json.put("subject_id", 900000);
        json.put("from_cruise", true);
        JSONArray pictures = new JSONArray();
        pictures.put(new JSONObject().put("id", 1).put("image_file_name", "a.jpg"));
        // Empty strings count as absent: this picture is expected to come out null, leaving a gap
        // in the array rather than shrinking it to two.
        pictures.put(new JSONObject().put("id", 2).put("image_file_name", "").put("image_path", ""));
        pictures.put(new JSONObject().put("id", 3).put("image_path", "/p/c.jpg"));
        json.put("pictures", pictures);
        return json;
    }

    @Test
    public void jsonKeepsOnlyPicturesWithAFileOrPath() throws Exception {
        Poi poi = new Poi(sharedPoi());
        assertEquals(12, poi.poiId);
        assertEquals("Café", poi.name);
        assertEquals(-34.6, poi.getLatitude(), 1e-9);
        assertEquals(3, poi.pictures.length);
        assertEquals("a.jpg", poi.pictures[0].imageFileName);
        // Each picture takes its POI's ids: poi from poi_id 12 and poiIdShare from the object's id
        // 77.
        assertEquals(12, poi.pictures[0].poi);
        assertEquals(77, poi.pictures[0].poiIdShare);
        assertNull(poi.pictures[1]);
        assertNotNull(poi.pictures[2]);
        // from_cruise true is expected to show as alreadySuggested.
        assertTrue(poi.alreadySuggested);
    }

    @Test
    public void copyKeepsLocationAndFields() throws Exception {
        Poi poi = new Poi(sharedPoi());
        // Set after parsing, so the copy must carry a field the JSON never gave.
        poi.rating = 4.5f;
        Poi copy = new Poi(poi);
        assertEquals(poi.getLatitude(), copy.getLatitude(), 0.0);
        assertEquals(poi.getLongitude(), copy.getLongitude(), 0.0);
        assertEquals(12, copy.poiId);
        assertEquals(900000, copy.subjectId);
        assertEquals(4.5f, copy.rating, 0.0f);
        assertEquals("Café", copy.name);
    }
}
