// Stand-in for the offline map SDK's package manager. The native map packages are not there, so no
// package is installed.
package com.zentatec.ngx.packages;

public final class SKPackageManager {
    private static final SKPackageManager INSTANCE = new SKPackageManager();

    private SKPackageManager() {
    }

    public static SKPackageManager getInstance() {
        return INSTANCE;
    }

    public SKPackage[] getInstalledPackages() {
        return new SKPackage[0];
    }
}
