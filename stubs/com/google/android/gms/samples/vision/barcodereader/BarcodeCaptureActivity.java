// Stand-in for the barcode capture screen (a device's camera work): reads nothing, closes cancelled.
package com.google.android.gms.samples.vision.barcodereader;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the barcode scanner screen. Scanning is the camera's and the vision library's
 * work, which do not run here: the screen detects nothing and closes at once, cancelled.
 */
public class BarcodeCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once, cancelled; the sample's screen opens the camera and returns the barcode
        // it read.
        setResult(RESULT_CANCELED);
        finish();
    }
}
