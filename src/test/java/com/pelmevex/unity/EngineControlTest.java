/*
 * Checks that engineStop sends the game nothing, while engineRestart and engineStart each bring
 * another onServiceReady.
 */
package com.pelmevex.unity;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class EngineControlTest extends UnityGame {

    @Test
    public void stopIsSilentAndStartOrRestartAnswersReady() {
        start();
        PelmevexUnityPlugin.engineStop(UnityPlayer.currentActivity);
        // The service fails any ad created while its engine is stopped, so this load gives
        // onAdFailed.
        PelmevexUnityPlugin.loadFlex();
        frame();
        PelmevexUnityPlugin.engineRestart(UnityPlayer.currentActivity);
        PelmevexUnityPlugin.loadFlex();
        frame();
        // Starting an engine that already runs still gives onServiceReady.
        PelmevexUnityPlugin.engineStart(UnityPlayer.currentActivity);
        frame();
        assertEquals(game("onServiceReady(success)", "onAdFailed(Flex)", "onServiceReady(success)",
                "onAdDidLoad(Flex)", "onServiceReady(success)"), received());
    }
}
