/*
 * Checks that showViews plays only a loaded ad, and that each shown ad raises the count in
 * onRewardsDidChange by one, from 1 to 2.
 */
package com.pelmevex.unity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShowTest extends UnityGame {

    @Test
    public void showPlaysALoadedAdAndCountsRewards() {
        start();
        // No loaded ad: nothing is shown.
        PelmevexUnityPlugin.showViews();
        frame();
        PelmevexUnityPlugin.loadViews();
        frame();
        PelmevexUnityPlugin.showViews();
        frame();
        // The shown ad has closed, so Views must load again before the second show.
        PelmevexUnityPlugin.loadViews();
        frame();
        PelmevexUnityPlugin.showViews();
        frame();
        assertEquals(game("onServiceReady(success)",
                "onAdDidLoad(Views)", "onAdWillShow(Views)", "onAdDidClose(Views)", "onRewardsDidChange(1)",
                "onAdDidLoad(Views)", "onAdWillShow(Views)", "onAdDidClose(Views)", "onRewardsDidChange(2)"),
                received());
    }
}
