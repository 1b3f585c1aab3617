package com.pelmevex.unity;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class ShortNameTest extends UnityGame {

    @Test
    public void nameOfFiveCharactersGetsNoCallbacks() {
        PelmevexUnityPlugin.setUnityClassName("Short");
        frame();
        PelmevexUnityPlugin.engineStart(UnityPlayer.currentActivity);
        PelmevexUnityPlugin.loadFlex();
        frame();
        assertEquals(game(), received());
    }
}
