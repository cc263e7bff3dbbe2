// Stand-in for the offline map SDK's logger: writes to the Android log.
package com.zentatec.ngx.util;

import android.util.Log;

public final class SKLogging {
    private SKLogging() {
    }

    // Level 0 is debug, 1 is warning, anything else error.
    public static void writeLog(String tag, String message, int level) {
        if (level == 0) {
            Log.d(tag, message);
        } else if (level == 1) {
            Log.w(tag, message);
        } else {
            Log.e(tag, message);
        }
    }
}
