/*
 * Checks how the target and zone setters name ad units: target Video with zone V1 loads as
 * Video-V1, while Flex, with neither set, keeps its plain name.
 */
package com.pelmevex.unity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigureTest extends UnityGame {

    @Test
    public void targetsAndZonesNameTheAdUnits() {
        PelmevexUnityPlugin.setViewsTarget("Video");
        PelmevexUnityPlugin.setViewsZone("V1");
        PelmevexUnityPlugin.setRewardsTarget("Coins");
        PelmevexUnityPlugin.setRewardsZone("R1");
        start();
        PelmevexUnityPlugin.loadViews();
        PelmevexUnityPlugin.loadRewards();
        PelmevexUnityPlugin.loadFlex();
        frame();
        // Flex is shown and closed here, so the next loadFlex is expected to request a fresh ad
        // under the new name.
        PelmevexUnityPlugin.showFlex();
        frame();
        // Set after the first load, they change the ad unit of the next one.
        PelmevexUnityPlugin.setFlexTarget("Banner");
        PelmevexUnityPlugin.setFlexZone("A");
        PelmevexUnityPlugin.loadFlex();
        frame();
        assertEquals(game("onServiceReady(success)", "onAdDidLoad(Video-V1)", "onAdDidLoad(Coins-R1)",
                "onAdDidLoad(Flex)", "onAdWillShow(Flex)", "onAdDidClose(Flex)", "onRewardsDidChange(1)",
                "onAdDidLoad(Banner-A)"), received());
    }
}
