// Stand-in for a KML track parser's segment: the coordinates text of one line, as
// space-separated "longitude,latitude[,altitude]" tuples.
package com.track.kml.parser;

public class TrackSegment {
    private final String coordinates;

    public TrackSegment(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getCoordinates() {
        return coordinates;
    }
}
