package com.pelmevex.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's side of a test: the plugin keeps its state in static fields for the life of the
 * process, so each test class runs alone in its own JVM (surefire's reuseForks=false) with one test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityGame {

    static final String NAME = "AdGame";
    static final String URL = "http://localhost:8080/manifest";

    @Before
    public void openGame() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        PelmevexUnityPlugin.setAppID("test-app");
        PelmevexUnityPlugin.setServerURL(URL);
    }

    /** Lets the main looper run, as Unity's frame loop would. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void start() {
        PelmevexUnityPlugin.setUnityClassName(NAME);
        frame();
    }

    /** What the game received so far. */
    static List<String> received() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The messages the game expects, each as "method(argument)". */
    static List<String> game(String... calls) {
        List<String> messages = new ArrayList<String>();
        for (String call : calls) {
            messages.add(NAME + "." + call);
        }
        return messages;
    }
}
