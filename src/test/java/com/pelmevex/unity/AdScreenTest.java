/*
 * Checks that after adOpens, a rewarded show reaches the game only as onAdWillShow. The close and
 * reward-change callbacks are expected to wait for adCloses.
 */
package com.pelmevex.unity;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class AdScreenTest extends UnityGame {

    @Test
    public void closeDuringAdOpensReachesTheGameAtAdCloses() {
        start();
        PelmevexUnityPlugin.loadRewards();
        frame();
        PelmevexUnityPlugin.adOpens(UnityPlayer.currentActivity);
        PelmevexUnityPlugin.showRewards();
        frame();
        assertEquals(game("onServiceReady(success)", "onAdDidLoad(Rewards)", "onAdWillShow(Rewards)"), received());

        // Only after adCloses and one more frame does the list gain onAdDidClose and the first
        // reward count.
        PelmevexUnityPlugin.adCloses(UnityPlayer.currentActivity);
        frame();
        assertEquals(game("onServiceReady(success)", "onAdDidLoad(Rewards)", "onAdWillShow(Rewards)",
                "onAdDidClose(Rewards)", "onRewardsDidChange(1)"), received());
    }
}
