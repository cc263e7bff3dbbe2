// Stand-in for a KML track parser's result: the segments of a track, in file order.
package com.track.kml.parser;

import java.util.List;

public class Track {
    private final List<TrackSegment> segments;

    public Track(List<TrackSegment> segments) {
        this.segments = segments;
    }

    public List<TrackSegment> getSegments() {
        return segments;
    }
}
