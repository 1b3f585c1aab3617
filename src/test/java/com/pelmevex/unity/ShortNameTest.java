/*
 * Checks that a five-character Unity class name, Short, receives every callback.
 */
package com.pelmevex.unity;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ShortNameTest extends UnityGame {

    @Test
    public void nameOfFiveCharactersGetsCallbacks() {
        PelmevexUnityPlugin.setUnityClassName("Short");
        frame();
        PelmevexUnityPlugin.loadFlex();
        frame();
        // Built by hand because game() would prefix AdGame.
        assertEquals(Arrays.asList("Short.onServiceReady(success)", "Short.onAdDidLoad(Flex)"), received());
    }
}
