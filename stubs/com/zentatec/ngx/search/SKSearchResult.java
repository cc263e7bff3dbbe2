// Stand-in for the offline map SDK's search result: an id, a name and a location.
package com.zentatec.ngx.search;

import com.zentatec.ngx.SKCoordinate;

public class SKSearchResult {
    private long id;
    private String name;
    private SKCoordinate location;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SKCoordinate getLocation() {
        return location;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }
}
