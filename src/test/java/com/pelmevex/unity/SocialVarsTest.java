/*
 * Checks that setKeyValue entries reach both the service's social variables and the shown Rewards
 * controller. It also checks that clearMbrixVars empties the service's variables and nulls the
 * controller's.
 */
package com.pelmevex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.network.AdController;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SocialVarsTest extends UnityGame {

    @Test
    public void keyValuesGoWithTheShownAdAndClearEverywhere() {
        start();
        PelmevexUnityPlugin.setKeyValue("level", "3");
        PelmevexUnityPlugin.setKeyValue("coins", "9");
        PelmevexUnityPlugin.loadRewards();
        frame();
        PelmevexUnityPlugin.showRewards();
        frame();
        Map<String, String> vars = new HashMap<String, String>();
        vars.put("level", "3");
        vars.put("coins", "9");
        // Finds the newest controller whose targets are exactly adunit=Rewards; it stays
        // referenced for the check after clearing.
        AdController rewards = PelmeVexService.getByTargets(Collections.singletonMap("adunit", "Rewards"));
        assertEquals(vars, PelmeVexService.getSocialVars());
        assertEquals(vars, rewards.getSocialVars());

        PelmevexUnityPlugin.clearMbrixVars();
        frame();
        assertEquals(Collections.emptyMap(), PelmeVexService.getSocialVars());
        // After clearing, the controller holds null rather than an empty map, unlike the service.
        assertNull(rewards.getSocialVars());
    }
}
