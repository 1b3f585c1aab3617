/*
 * Connects Unity script calls to the PelmeVexService ad service and reports the service's events
 * back to Unity. The static entry points post their work onto a main-thread handler, and that work
 * sends action requests such as device-init, init-ad and set-social-vars to the service. Results
 * come back as broadcasts. The static receiver turns each broadcast into a listener callback on
 * the single plugin instance, which stores one controller per ad slot (flex, views, rewards) and
 * forwards events through UnitySendMessage. The call order is: configure app ID, URL and targets;
 * call setUnityClassName; the instance then receives device-initialized, starts the engine, and
 * reports onServiceReady; after that the load and show methods can be used.
 */
package com.pelmevex.unity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.PelmeVexServiceListener;
import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.service.mdos.network.AdController;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class PelmevexUnityPlugin implements PelmeVexServiceListener {

    public static String serverURL = "http://ads-staging.example/manifest";
    public static String appID = "YOUR_APP_ID";
    /**
     * Each slot's ad unit is a base target plus an optional zone, joined by the getters below. For
     * example, "Flex" with zone "A" gives "Flex-A", and with a null zone it stays "Flex".
     */
    public static String adTargetFlex = "Flex";
    public static String adTargetFlexZone = null;
    public static String adTargetViews = "Views";
    public static String adTargetViewsZone = null;
    public static String adTargetRewards = "Rewards";
    public static String adTargetRewardsZone = null;

    private static Class unityClass;
    /**
     * The Unity game object that receives every UnitySendMessage. It is set only once, on the
     * first run of setUnityClassName.
     */
    private static String unityClassName = null;
    /**
     * The single instance, created inside setUnityClassName. The load and show runnables
     * dereference it, so they must run after it exists.
     */
    private static PelmevexUnityPlugin pelmevexUnityInstance = null;

    /**
     * The receiver forwards broadcasts only while this is non-null. setUnityClassName and adCloses
     * set it to the instance, and adOpens clears it.
     */
    private static PelmeVexServiceListener serviceListener;
    /**
     * Runnables posted here run one at a time, in posting order, on the main thread. A
     * setUnityClassName posted before a load call therefore runs first.
     */
    private static Handler dispatcher = new Handler(Looper.getMainLooper());

    /**
     * Maps service broadcast actions to listener callbacks. The ad-initialized action finds its
     * controller by its target extras, while fail, load and close find it by the "url" extra. A
     * lookup that returns null is dropped without a callback.
     */
    private static BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            if(intent == null) {
                return;
            }

            if(serviceListener == null) {
                return;
            }

            String action = intent.getAction();

            Log.d("MainActivity", "BroadcastReceiver " + action);

            if(action.equals("device-initialized")) {
                serviceListener.onDeviceInitialized();

            } else if(action.equals("engine-started")) {
                serviceListener.onServiceStarted();

            } else if(action.equals("engine-stopped")) {
                serviceListener.onServiceStopped();

            } else if(action.equals("ad-initialized")) {

                Bundle bundle = intent.getExtras();
                // The broadcast extras hold the same target entries that initAdController sent, so
                // they identify the controller the service created.
                HashMap<String, String> targets = Utils.bundleToHashMap(bundle);
                AdController controller = PelmeVexService.getByTargets(targets);

                if(controller != null) {
                    serviceListener.onControllerCreated(controller);
                }

            } else if(action.equals("error")) {

                Bundle bundle = intent.getExtras();
                String message = bundle.getString("error-message");
                int code = bundle.getInt("error-code");

                serviceListener.onError(code, message);

            } else if(action.equals("ad-did-fail")) {

                Bundle bundle = intent.getExtras();
                String url = bundle.getString("url");
                AdController controller = PelmeVexService.getByUrl(url);

                if(controller != null) {
                    serviceListener.onAdDidFail(controller);
                }

            } else if(action.equals("ad-did-load")) {

                Bundle bundle = intent.getExtras();
                String url = bundle.getString("url");
                AdController controller = PelmeVexService.getByUrl(url);

                if(controller != null) {
                    serviceListener.onAdDidLoad(controller);
                }

            } else if(action.equals("ad-closed")) {

                Bundle bundle = intent.getExtras();
                String url = bundle.getString("url");
                AdController controller = PelmeVexService.getByUrl(url);

                if(controller != null) {
                    // The reward flag and social vars are read from the controller when it closes,
                    // not taken from the broadcast.
                    serviceListener.onAdClosed(controller, controller.hasRewardedConfirmation(), controller.getSocialVars());
                }
            }
        }
    };

    /**
     * A running count of rewarded closes, sent to Unity as a decimal string.
     */
    private int rewards;
    private AdController flexAdController;
    private AdController viewsAdController;
    private AdController rewardsAdController;

    /**
     * Each table holds only the "adunit" key. Its value is compared with a controller's "adunit"
     * to decide which slot the controller belongs to.
     */
    Hashtable<String, String> flexTargets = new Hashtable<String, String>();
    Hashtable<String, String> viewsTargets = new Hashtable<String, String>();
    Hashtable<String, String> rewardsTargets = new Hashtable<String, String>();

    /**
     * Captures the ad units in effect when the instance is created. The load methods rewrite
     * "adunit" before each request, so target or zone changes made afterwards still take effect.
     */
    private PelmevexUnityPlugin() {
        rewards = 0;
        viewsTargets.put("adunit", getViewsAdTarget());
        flexTargets.put("adunit", getFlexAdTarget());
        rewardsTargets.put("adunit", getRewardsAdTarget());
    }

    public static synchronized String getFlexAdTarget() {
        return adTargetFlexZone != null ? adTargetFlex+"-"+adTargetFlexZone : adTargetFlex;
    }

    public static synchronized String getViewsAdTarget() {
        return adTargetViewsZone != null ? adTargetViews+"-"+adTargetViewsZone : adTargetViews;
    }

    public static synchronized String getRewardsAdTarget() {
        return adTargetRewardsZone != null ? adTargetRewards+"-"+adTargetRewardsZone : adTargetRewards;
    }

    /**
     * A non-null listener registers the receiver on the application context and replays onAdClosed
     * for every controller the service reports as closed. This delivers closes that happened while
     * the listener was null. A null listener unregisters the receiver. A registration failure is
     * logged and rethrown unchecked.
     */
    private synchronized static void setServiceListener(Context context, PelmeVexServiceListener listener) {
        serviceListener = listener;

        if(serviceListener != null) {
            Context app = context.getApplicationContext();

            try {
                PelmeVexService.registerBroadcastReceiver(app, broadcastReceiver);
            } catch(Throwable throwable) {
                Log.e("pelmevex-unity", "problem encountered registering broadcast receiver", throwable);
                throw new RuntimeException(throwable);
            }

            ArrayList<AdController> controllers = PelmeVexService.getClosedControllers();

            for(int i = 0; i < controllers.size(); i++) {
                serviceListener.onAdClosed(controllers.get(i), 
                    controllers.get(i).hasRewardedConfirmation(), controllers.get(i).getSocialVars());
            }
        } else {
            context = context.getApplicationContext();
            PelmeVexService.unregisterBroadcastReceiver(context, broadcastReceiver);
        }
    }

    public synchronized static void setServerURL(String url) {
        PelmevexUnityPlugin.serverURL = url;
    }

    public synchronized static void setAppID(String aApp) {
        PelmevexUnityPlugin.appID = aApp;
    }

    public synchronized static void setRewardsZone(String value) {
        adTargetRewardsZone = value;
    }

    public synchronized static void setViewsZone(String value) {
        adTargetViewsZone = value;
    }

    public synchronized static void setFlexZone(String value) {
        adTargetFlexZone = value;
    }

    public synchronized static void setRewardsTarget(String value) {
        adTargetRewards = value;
    }

    public synchronized static void setViewsTarget(String value) {
        adTargetViews = value;
    }

    public synchronized static void setFlexTarget(String value) {
        adTargetFlex = value;
    }

    /**
     * The checks run when the posted runnable runs, not when this method is called. Only the first
     * successful run creates the instance, registers the listener and sends device-init; later
     * calls do nothing, even with a different name.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public synchronized static void setUnityClassName(final String name) {

        dispatcher.post(new Runnable() {
            public void run() {

                Log.d("pelmevex","setUnityClassName");
                if (appID == null) {
                    Log.e("Pelmevex-Unity", "got null value for appID please call setAppID before setting callback handler");
                    return;
                }

                if (serverURL == null) {
                    Log.e("Pelmevex-Unity", "got null value for serverURL please call setServerURL before setting callback handler");
                    return;
                }

                if(pelmevexUnityInstance == null) {
                    pelmevexUnityInstance = new PelmevexUnityPlugin();

                    // look up the Unity player class by reflection
                    try {
                        // If this lookup fails, the error is only logged and setup continues.
                        unityClass = Class.forName("com.unity3d.player.UnityPlayer");
                    } catch (Exception e) {
                        Log.e("Pelmevex-Unity", "error getting Unity activity: "+e.toString());
                    }

                    PelmevexUnityPlugin.unityClassName = name;

                    // An empty name leaves no listener registered, so the receiver drops every
                    // broadcast and Unity gets no callbacks, although device-init is still sent.
                    if(unityClassName.length() > 0) {
                        PelmevexUnityPlugin.setServiceListener(UnityPlayer.currentActivity, pelmevexUnityInstance);
                    } else {
                        PelmevexUnityPlugin.setServiceListener(UnityPlayer.currentActivity, null);
                    }

                    // Device init is sent whether or not a listener was registered. Its
                    // device-initialized reply is what starts the engine, through
                    // onDeviceInitialized.
                    PelmevexUnityPlugin.deviceInit(UnityPlayer.currentActivity, serverURL, appID);
                }
            }
        });
    }

    /**
     * Reads the service's current social vars, adds or replaces one key, then sends the whole map
     * back in a set-social-vars action.
     */
    public synchronized static void setKeyValue(final String key, final String value) {

        dispatcher.post(new Runnable() {
            public void run() {

                Log.d("pelmevexUnitWrapper","setKeyValue");

                HashMap<String, String> socialVars = PelmeVexService.getSocialVars();

                socialVars.put(key, value);

                PelmevexUnityPlugin.setSocialVars(UnityPlayer.currentActivity, socialVars);
            }
        });
    }

    /**
     * Clears the service's social vars and sends the empty map back. It then resets each stored
     * controller's own vars to null. The show methods set them again from the service before
     * showing.
     */
    public synchronized static void clearMbrixVars() {
        dispatcher.post(new Runnable() {
            public void run() {
                Log.d("pelmevexUnitWrapper","clearMbrixVars()");

                HashMap<String, String> socialVars = PelmeVexService.getSocialVars();

                if(socialVars != null) {
                    socialVars.clear();
                    PelmevexUnityPlugin.setSocialVars(UnityPlayer.currentActivity, socialVars);

                    if (pelmevexUnityInstance != null) {
                        if (pelmevexUnityInstance.viewsAdController != null) 
                            pelmevexUnityInstance.viewsAdController.setMbrixVars(null);
                        if (pelmevexUnityInstance.flexAdController != null) 
                            pelmevexUnityInstance.flexAdController.setMbrixVars(null);
                        if (pelmevexUnityInstance.rewardsAdController != null) 
                            pelmevexUnityInstance.rewardsAdController.setMbrixVars(null);
                    }
                }
            }
        });
    }

    /**
     * A new request is made only when the slot has no controller, or its last controller has
     * closed or failed. A controller that is still loading or already loaded blocks a second
     * request.
     */
    private static boolean shouldLoad(AdController adController) {
        return (adController == null) || adController.isClosed() || adController.isFailed();
    }

    /**
     * Sends init-ad with the current flex unit. The controller arrives later through the
     * ad-initialized broadcast and onControllerCreated, not from this call.
     */
    public synchronized static void loadFlex() {
        dispatcher.post(new Runnable() {
            public void run() {
                if (PelmevexUnityPlugin.shouldLoad(pelmevexUnityInstance.flexAdController)) {
                    pelmevexUnityInstance.flexTargets.put("adunit", getFlexAdTarget());
                    PelmevexUnityPlugin.initAdController(UnityPlayer.currentActivity, pelmevexUnityInstance.flexTargets);
                }
            }
        });
    }

    public synchronized static void loadViews() {
        dispatcher.post(new Runnable() {
            public void run() {
                if (PelmevexUnityPlugin.shouldLoad(pelmevexUnityInstance.viewsAdController)) {
                    pelmevexUnityInstance.viewsTargets.put("adunit", getViewsAdTarget());
                    PelmevexUnityPlugin.initAdController(UnityPlayer.currentActivity, pelmevexUnityInstance.viewsTargets);
                }
            }
        });
    }

    public synchronized static void loadRewards() {
        dispatcher.post(new Runnable() {
            public void run() {
                if (PelmevexUnityPlugin.shouldLoad(pelmevexUnityInstance.rewardsAdController)) {
                    pelmevexUnityInstance.rewardsTargets.put("adunit", getRewardsAdTarget());
                    PelmevexUnityPlugin.initAdController(UnityPlayer.currentActivity, pelmevexUnityInstance.rewardsTargets);
                }
            }
        });
    }

    /**
     * Shows the ad only when the flex controller has finished loading. The current social vars are
     * copied onto it, and Unity receives onAdWillShow with the target before show starts.
     */
    public synchronized static void showFlex() {

        dispatcher.post(new Runnable() {
            public void run() {
                if( pelmevexUnityInstance.flexAdController != null) {
                    Log.d("MainActivity","adcontroller creative id: "+pelmevexUnityInstance.flexAdController.getLocalAdId());
                }
                Log.d("MainActivity","flex adcontroller reference: "+System.identityHashCode(pelmevexUnityInstance.flexAdController));
                if( pelmevexUnityInstance.flexAdController != null && pelmevexUnityInstance.flexAdController.isLoaded() ) {
                    HashMap<String, String> socialVars = PelmeVexService.getSocialVars();
                    pelmevexUnityInstance.flexAdController.setMbrixVars(socialVars);

                    UnityPlayer.UnitySendMessage(unityClassName, "onAdWillShow", getFlexAdTarget());
                    pelmevexUnityInstance.flexAdController.show(UnityPlayer.currentActivity);
                }
            }
        });
    }

    /**
     * Works the same way as showFlex, but for the rewards slot.
     */
    public synchronized static void showRewards() {

        dispatcher.post(new Runnable() {
            public void run() {
                if( pelmevexUnityInstance.rewardsAdController != null) {
                    Log.d("MainActivity","adcontroller creative id: "+pelmevexUnityInstance.rewardsAdController.getLocalAdId());
                }
                Log.d("MainActivity","rewards adcontroller reference: "+System.identityHashCode(pelmevexUnityInstance.rewardsAdController));
                if( pelmevexUnityInstance.rewardsAdController != null && pelmevexUnityInstance.rewardsAdController.isLoaded() ) {
                    HashMap<String, String> socialVars = PelmeVexService.getSocialVars();
                    pelmevexUnityInstance.rewardsAdController.setMbrixVars(socialVars);
                    
                    UnityPlayer.UnitySendMessage(unityClassName, "onAdWillShow", getRewardsAdTarget());
                    pelmevexUnityInstance.rewardsAdController.show(UnityPlayer.currentActivity);
                }
            }
        });
    }

    /**
     * Works the same way as showFlex, but for the views slot.
     */
    public synchronized static void showViews() {

        dispatcher.post(new Runnable() {
            public void run() {
                if( pelmevexUnityInstance.viewsAdController != null) {
                    Log.d("MainActivity","adcontroller creative id: "+pelmevexUnityInstance.viewsAdController.getLocalAdId());
                }
                Log.d("MainActivity","views adcontroller reference: "+System.identityHashCode(pelmevexUnityInstance.viewsAdController));
                if( pelmevexUnityInstance.viewsAdController != null && pelmevexUnityInstance.viewsAdController.isLoaded() ) {
                    HashMap<String, String> socialVars = PelmeVexService.getSocialVars();
                    pelmevexUnityInstance.viewsAdController.setMbrixVars(socialVars);

                    UnityPlayer.UnitySendMessage(unityClassName, "onAdWillShow", getViewsAdTarget());
                    pelmevexUnityInstance.viewsAdController.show(UnityPlayer.currentActivity);
                }
            }
        });
    }

    /**
     * Sends device-init with no extra target entries.
     */
    public synchronized static void deviceInit(Context context, String url, String appID) {

        deviceInit(context, url, appID, new HashMap<String, String>());
    }

    /**
     * Target entries are written into the bundle first. The fixed server-url, app-id and loggy
     * keys are written after them, so a targets entry using one of those names is overwritten.
     */
    public synchronized static void deviceInit(final Context context, final String url,
                                               final String app, final HashMap<String, String> targets) {
        dispatcher.post(new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();

                for(String key : targets.keySet()) {
                    bundle.putString(key, targets.get(key));
                }

                bundle.putString("server-url", url);
                bundle.putString("app-id", app);
                bundle.putBoolean("loggy", true);

                PelmeVexService.action(context, "device-init", bundle);
            }
        });
    }

    /**
     * Unlike most entry points, the engine actions run on the caller's thread rather than through
     * the dispatcher.
     */
    public synchronized static void engineStart(Context context) {

        PelmeVexService.action(context, "engine-start");
    }

    public synchronized static void engineStop(Context context) {
        PelmeVexService.action(context, "engine-stop");
    }

    public synchronized static void engineRestart(Context context) {
        PelmeVexService.action(context, "engine-restart");
    }

    /**
     * Re-attaches the instance as listener, which also replays closed controllers. Between adOpens
     * and adCloses the receiver drops every broadcast.
     */
    public synchronized static void adCloses(Context context) {
        Log.d("MainActivity","adCloses");
        setServiceListener(context, pelmevexUnityInstance);
    }

    public synchronized static void adOpens(Context context) {
        Log.d("MainActivity","adOpens");
        setServiceListener(context, null);
    }

    private synchronized static void setSocialVars(Context context, HashMap<String, String> socialVars) {
        Bundle extras = Utils.hashMapToBundle(socialVars);

        PelmeVexService.action(context, "set-social-vars", extras);
    }

    private synchronized static Map<String, String> getSocialVars(Context context) {
        return PelmeVexService.getSocialVars();
    }

    private synchronized static void initAdController(Context context, Map<String, String> targets) {
        Bundle extras = Utils.hashMapToBundle(targets);

        PelmeVexService.action(context, "init-ad", extras);
    }

    private synchronized static AdController getAdController(Context context, Map<String, String> targets) {

        return PelmeVexService.getByTargets(targets);
    }

    /**
     * Completes the startup chain: device-initialized leads to engine-start, whose engine-started
     * broadcast reaches onServiceStarted.
     */
    public synchronized void onDeviceInitialized() {
        engineStart(UnityPlayer.currentActivity);
    }

    public synchronized void onServiceStarted() {
        Log.d("MainActivity","onServiceStarted "+ unityClassName);
        UnityPlayer.UnitySendMessage(unityClassName, "onServiceReady", "success");
    }

    public synchronized void onServiceStopped() {
    }

    public synchronized void onError(int code, String message) {
        UnityPlayer.UnitySendMessage(unityClassName, "onError", message);
    }

    /**
     * Compares the controller's "adunit" with the flex, views and rewards tables in that order and
     * returns the matching table's value. That value equals the controller's own unit, or null if
     * no slot matches. For example, if flex and views both hold "Flex", a "Flex" controller
     * matches flex and returns "Flex".
     */
    private synchronized String getTarget(AdController controller) {
        Map<String, String> targets = null;

        if( controller.getTargets().get("adunit").equals(flexTargets.get("adunit")) ) {
            targets = flexTargets;
        } else if( controller.getTargets().get("adunit").equals(viewsTargets.get("adunit")) ) { 
            targets = viewsTargets;
        } else if( controller.getTargets().get("adunit").equals(rewardsTargets.get("adunit")) ) { 
            targets = rewardsTargets;
        }

        if (targets == null)
          return null;
        return targets.get("adunit");
    }

    public synchronized void onControllerCreated(AdController controller) {
        if( controller != null ) {
            Log.d("MainActivity","adcontroller creative id: "+controller.getLocalAdId());
        }
        Log.d("MainActivity","onControllerCreated("+controller.getTargets().get("adunit")+")");

        // Stores the controller in its slot, so a later shouldLoad sees it and blocks a duplicate
        // request while it loads.
        setUnityAdController(controller);
    }

    /**
     * Replaces whatever controller the matching slot held before. A unit that matches no slot
     * leaves all three slots unchanged.
     */
    private void setUnityAdController(AdController controller) {
        if( controller.getTargets().get("adunit").equals(flexTargets.get("adunit")) ) {
            flexAdController = controller;
        } else if( controller.getTargets().get("adunit").equals(viewsTargets.get("adunit")) ) {
            viewsAdController = controller;
        } else if( controller.getTargets().get("adunit").equals(rewardsTargets.get("adunit")) ) {
            rewardsAdController = controller;
        }
    }

    public synchronized void onAdDidLoad(AdController controller) {
        // Stores the controller again so the slot holds the one the service reports as loaded,
        // which is the one the show methods check.
        setUnityAdController(controller);
        Log.d("MainActivity","onAdDidLoad("+controller.getTargets().get("adunit")+")");
        String target = getTarget(controller);
        Log.d("MainActivity","adcontroller reference: "+System.identityHashCode(controller));
        Log.d("MainActivity","adcontroller creative id: "+controller.getLocalAdId());
        Log.d("MainActivity","onAdDidLoad "+unityClassName+ " "+target+" " + controller.isLoaded());
        UnityPlayer.UnitySendMessage(unityClassName, "onAdDidLoad", target);
    }

    public synchronized void onAdDidFail(AdController controller) {
        Log.d("MainActivity","onAdDidFail("+controller.getTargets().get("adunit")+")");
        String target = getTarget(controller);
        Log.d("MainActivity","onAdDidFail "+unityClassName+ " "+target);
        // The slot keeps the failed controller, and shouldLoad treats it as failed so the next
        // load request goes through.
        UnityPlayer.UnitySendMessage(unityClassName, "onAdFailed", target);
    }

    public synchronized  void onAdClosed(AdController controller, boolean rewardReceived, HashMap<String, String> socialVars) {
        Log.d("MainActivity","onAdClosed("+controller.getTargets().get("adunit")+")");
        // Unity receives onAdDidClose first, then a rewards update if one applies. For example,
        // two rewarded closes send "1" and then "2", and the count is never reset.
        String target = getTarget(controller);

        Log.d("MainActivity","onAdClosed "+unityClassName+ " "+target);
        UnityPlayer.UnitySendMessage(unityClassName, "onAdDidClose", target);

        if(rewardReceived) {
            rewards++;
            String rewardString = Integer.toString(rewards);
            UnityPlayer.UnitySendMessage(unityClassName, "onRewardsDidChange", rewardString);
        }
    }
}
