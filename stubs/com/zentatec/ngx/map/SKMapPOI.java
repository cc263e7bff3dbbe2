// Stand-in for the offline map SDK's SKMapPOI: an id on the map.
package com.zentatec.ngx.map;

public class SKMapPOI {
    private int uniqueID;

    public int getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }
}
