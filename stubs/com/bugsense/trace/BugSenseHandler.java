// Stand-in for the BugSense crash reporting library: logs instead of reporting.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public final class BugSenseHandler {
    private static final String TAG = "BugSense";

    private BugSenseHandler() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started (no reporting)");
    }

    public static void sendException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
