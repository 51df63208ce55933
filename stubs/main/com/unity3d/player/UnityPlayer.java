// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (outside code): the engine sets
// currentActivity when it starts (see the NativeActivity shadow in stubs/test), and each message
// for the game is written to the log as "gameObject.method message" under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + " " + message);
    }
}
