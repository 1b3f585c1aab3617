/*
 * Checks that a load issued before any frame has run fails, and that the same load after that
 * frame succeeds.
 */
package com.pelmevex.unity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoadBeforeEngineTest extends UnityGame {

    @Test
    public void loadBeforeTheEngineRunsFailsAndALaterLoadSucceeds() {
        PelmevexUnityPlugin.setUnityClassName(NAME);
        PelmevexUnityPlugin.loadRewards();
        frame();
        PelmevexUnityPlugin.loadRewards();
        frame();
        assertEquals(game("onAdFailed(Rewards)", "onServiceReady(success)", "onAdDidLoad(Rewards)"), received());
    }
}
