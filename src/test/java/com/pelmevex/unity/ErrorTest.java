/*
 * Checks that starting with an empty app id sends the game onError carrying the service's message.
 */
package com.pelmevex.unity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorTest extends UnityGame {

    @Test
    public void deviceInitWithEmptyAppIdReachesTheGameAsOnError() {
        PelmevexUnityPlugin.setAppID("");
        start();
        assertEquals(game("onError(device-init needs app-id)"), received());
    }
}
