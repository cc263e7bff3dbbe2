// Stand-in for the offline map SDK's polyline: nodes, colour and width of a drawn line.
package com.zentatec.ngx.map;

import com.zentatec.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.List;

public class SKPolyline {
    private int identifier;
    private List<SKCoordinate> nodes = new ArrayList<>();
    private float[] color;
    private int lineSize;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public List<SKCoordinate> getNodes() {
        return nodes;
    }

    public void setNodes(List<SKCoordinate> nodes) {
        this.nodes = new ArrayList<>(nodes);
    }

    public float[] getColor() {
        return color;
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public int getLineSize() {
        return lineSize;
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
    }
}
