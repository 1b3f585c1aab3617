/*
 * Checks that each slot loads once: a second round of loads on slots that already hold a loaded ad
 * adds no callbacks.
 */
package com.pelmevex.unity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoadTest extends UnityGame {

    @Test
    public void eachSlotLoadsItsAdOnce() {
        start();
        // Loads made in one frame are expected back in call order.
        PelmevexUnityPlugin.loadFlex();
        PelmevexUnityPlugin.loadViews();
        PelmevexUnityPlugin.loadRewards();
        frame();
        // Loaded slots are not requested again.
        PelmevexUnityPlugin.loadFlex();
        PelmevexUnityPlugin.loadViews();
        PelmevexUnityPlugin.loadRewards();
        frame();
        assertEquals(game("onServiceReady(success)", "onAdDidLoad(Flex)", "onAdDidLoad(Views)",
                "onAdDidLoad(Rewards)"), received());
    }
}
