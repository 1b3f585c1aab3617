// Stand-in for the Unity engine, the host that loads the plugin: it is not rebuilt here. It holds
// the current activity and logs each message sent to the game on tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
