// Stand-in for a KML track parser: each <coordinates> element of the document becomes a segment,
// its whitespace collapsed to single spaces. A read or format failure throws an unchecked
// exception.
package com.track.kml.parser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public final class TrackParser {
    private TrackParser() {
    }

    public static Track parse(InputStream in) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(in);
            NodeList nodes = doc.getElementsByTagNameNS("*", "coordinates");
            List<TrackSegment> segments = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                String text = nodes.item(i).getTextContent().trim().replaceAll("\\s+", " ");
                segments.add(new TrackSegment(text));
            }
            return new Track(segments);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid KML: " + e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
