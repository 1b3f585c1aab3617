package com.pelmevex.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity game's part: calls the plugin as a game's script does, and lets the main looper
 * run after each call, as Unity's frame loop would. Each message the game receives is printed on
 * tag "Unity". Run it with: mvn -B -ntp test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playTheGame() {
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        PelmevexUnityPlugin.setAppID("example-app");
        PelmevexUnityPlugin.setServerURL("http://localhost:8080/manifest");
        PelmevexUnityPlugin.setRewardsZone("B");
        PelmevexUnityPlugin.setUnityClassName("AdCallbacks");
        UnityGame.frame();
        PelmevexUnityPlugin.setKeyValue("level", "3");
        UnityGame.frame();
        PelmevexUnityPlugin.loadRewards();
        UnityGame.frame();
        PelmevexUnityPlugin.loadFlex();
        UnityGame.frame();
        PelmevexUnityPlugin.adOpens(UnityPlayer.currentActivity);
        PelmevexUnityPlugin.showRewards();
        UnityGame.frame();
        PelmevexUnityPlugin.adCloses(UnityPlayer.currentActivity);
        UnityGame.frame();
        PelmevexUnityPlugin.showFlex();
        UnityGame.frame();
    }
}
