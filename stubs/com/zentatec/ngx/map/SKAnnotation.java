// Stand-in for the offline map SDK's annotation: an id, a location, a view and a minimum zoom.
package com.zentatec.ngx.map;

import com.zentatec.ngx.SKCoordinate;

public class SKAnnotation {
    private int uniqueID;
    private SKCoordinate location;
    private SKAnnotationView annotationView;
    private int minimumZoomLevel;
    private final SKScreenPoint offset = new SKScreenPoint();

    public SKAnnotation(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public SKCoordinate getLocation() {
        return location;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }

    public SKAnnotationView getAnnotationView() {
        return annotationView;
    }

    public void setAnnotationView(SKAnnotationView annotationView) {
        this.annotationView = annotationView;
    }

    public int getMininumZoomLevel() {
        return minimumZoomLevel;
    }

    public void setMininumZoomLevel(int minimumZoomLevel) {
        this.minimumZoomLevel = minimumZoomLevel;
    }

    public SKScreenPoint getOffset() {
        return offset;
    }
}
