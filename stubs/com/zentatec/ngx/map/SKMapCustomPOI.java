// Stand-in for the offline map SDK's SKMapCustomPOI: an id on the map.
package com.zentatec.ngx.map;

public class SKMapCustomPOI {
    private int uniqueID;

    public int getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }
}
