// Stand-in for the offline map SDK's installed map package.
package com.zentatec.ngx.packages;

public class SKPackage {
    private final String name;

    public SKPackage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
