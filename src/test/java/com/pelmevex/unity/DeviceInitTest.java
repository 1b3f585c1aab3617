/*
 * Checks that a second deviceInit, given the test's URL and app id as arguments, succeeds although
 * its targets map holds empty server-url and app-id entries.
 */
package com.pelmevex.unity;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.HashMap;

public class DeviceInitTest extends UnityGame {

    @Test
    public void ownServerUrlAndAppIdWinOverTargets() {
        start();
        HashMap<String, String> targets = new HashMap<String, String>();
        // The service answers device-init with an error when either value is empty, so a second
        // onServiceReady shows that the arguments took their place.
        targets.put("server-url", "");
        targets.put("app-id", "");
        targets.put("region", "eu");
        PelmevexUnityPlugin.deviceInit(UnityPlayer.currentActivity, URL, "test-app", targets);
        frame();
        assertEquals(game("onServiceReady(success)", "onServiceReady(success)"), received());
    }
}
