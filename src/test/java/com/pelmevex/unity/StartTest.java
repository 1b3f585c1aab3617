/*
 * Checks that start alone, with the app id and URL set before each test, brings onServiceReady.
 */
package com.pelmevex.unity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends UnityGame {

    @Test
    public void serviceReadyAfterDeviceInitAndEngineStart() {
        start();
        assertEquals(game("onServiceReady(success)"), received());
    }
}
