// Stand-in for the offline map SDK's SKPOICluster: an id on the map.
package com.zentatec.ngx.map;

public class SKPOICluster {
    private int uniqueID;

    public int getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }
}
