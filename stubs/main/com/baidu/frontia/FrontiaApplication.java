// Stand-in for the Baidu push SDK's com.baidu.frontia.FrontiaApplication (outside code): starting
// push is recorded in the log.
package com.baidu.frontia;

import android.content.Context;
import android.util.Log;

public class FrontiaApplication {
    private static final String TAG = "FrontiaApplication";

    public static void initFrontiaApplication(Context context) {
        Log.i(TAG, "push service started for " + context.getPackageName());
    }
}
