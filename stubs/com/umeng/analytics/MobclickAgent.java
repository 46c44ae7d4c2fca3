// Stand-in for Umeng analytics' MobclickAgent: page sessions and error reports, written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        // Only logs here; the real agent records sessions and uploads them.
        Log.d(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getName());
    }

    public static void reportError(Context context, String error) {
        Log.w(TAG, "error report: " + error);
    }
}
