/*
 * Checks that start does nothing while the app id or server URL is null, and that one start after
 * both are set brings onServiceReady.
 */
package com.pelmevex.unity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartRulesTest extends UnityGame {

    @Test
    public void nullAppIdOrServerUrlStartsNothingUntilBothAreSet() {
        PelmevexUnityPlugin.setAppID(null);
        start();
        PelmevexUnityPlugin.setAppID("test-app");
        PelmevexUnityPlugin.setServerURL(null);
        start();
        // Neither null start reaches the game, not even as onError.
        assertEquals(game(), received());

        PelmevexUnityPlugin.setServerURL(URL);
        start();
        assertEquals(game("onServiceReady(success)"), received());
    }
}
