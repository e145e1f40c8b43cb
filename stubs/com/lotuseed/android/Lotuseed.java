/*
 * Stand-in for the Lotuseed analytics SDK (its service can't be had here): notes each screen's
 * resume and pause in the log.
 */
package com.lotuseed.android;

import android.content.Context;
import android.util.Log;

public class Lotuseed {
    public static final String TAG = "Lotuseed";

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
