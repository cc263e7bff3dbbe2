// Stand-in for the offline map SDK's map-version listener.
package com.zentatec.ngx.versioning;

public interface SKMapVersioningListener {
    void onNewVersionDetected(int version);

    void onMapVersionSet(int version);

    void onVersionFileDownloadTimeout();

    void onNoNewVersionDetected();
}
