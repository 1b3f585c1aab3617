// Stand-in for the ad service SDK, which can't be had here. It answers the plugin's actions with the
// broadcasts that the plugin's receiver handles, sent through the context the action came with, so
// that they arrive on the main looper. There is no ad server: an ad loads at once while the engine
// runs, and fails while it does not.
package com.pelmevex.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelmevex.android.service.impl.AdControllerImpl;
import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.service.mdos.network.AdController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PelmeVexService {

    private static final String[] BROADCASTS = {"device-initialized", "engine-started", "engine-stopped",
            "ad-initialized", "error", "ad-did-fail", "ad-did-load", "ad-closed"};

    private static final HashMap<BroadcastReceiver, Context> receivers = new HashMap<BroadcastReceiver, Context>();
    private static final ArrayList<AdControllerImpl> controllers = new ArrayList<AdControllerImpl>();
    private static final ArrayList<AdController> closedControllers = new ArrayList<AdController>();
    private static HashMap<String, String> socialVars = new HashMap<String, String>();
    private static String serverUrl;
    private static String appId;
    private static boolean engineRunning;

    /** Registering a receiver again replaces its earlier registration. */
    public static synchronized void registerBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        unregisterBroadcastReceiver(context, receiver);
        IntentFilter filter = new IntentFilter();
        for (String action : BROADCASTS) {
            filter.addAction(action);
        }
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        receivers.put(receiver, context);
    }

    /** Does nothing for a receiver that is not registered. */
    public static synchronized void unregisterBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        Context registered = receivers.remove(receiver);
        if (registered != null) {
            registered.unregisterReceiver(receiver);
        }
    }

    public static void action(Context context, String action) {
        action(context, action, new Bundle());
    }

    public static synchronized void action(Context context, String action, Bundle extras) {
        if (action.equals("device-init")) {
            String url = extras.getString("server-url");
            String app = extras.getString("app-id");
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(app)) {
                Bundle error = new Bundle();
                error.putInt("error-code", 1);
                error.putString("error-message", "device-init needs " + (TextUtils.isEmpty(url) ? "server-url" : "app-id"));
                broadcast(context, "error", error);
            } else {
                serverUrl = url;
                appId = app;
                broadcast(context, "device-initialized", null);
            }
        } else if (action.equals("init-ad")) {
            AdControllerImpl controller = new AdControllerImpl(Utils.bundleToHashMap(extras),
                    serverUrl + "/" + appId + "/ad/" + (controllers.size() + 1), engineRunning);
            controllers.add(controller);
            broadcast(context, "ad-initialized", extras);
            broadcast(context, engineRunning ? "ad-did-load" : "ad-did-fail", urlExtras(controller));
        } else if (action.equals("set-social-vars")) {
            socialVars = Utils.bundleToHashMap(extras);
        } else if (action.equals("engine-start")) {
            setEngine(context, true);
        } else if (action.equals("engine-stop")) {
            setEngine(context, false);
        } else if (action.equals("engine-restart")) {
            setEngine(context, false);
            setEngine(context, true);
        }
    }

    private static void setEngine(Context context, boolean running) {
        engineRunning = running;
        broadcast(context, running ? "engine-started" : "engine-stopped", null);
    }

    /** A copy of the service's social variables. */
    public static synchronized HashMap<String, String> getSocialVars() {
        return new HashMap<String, String>(socialVars);
    }

    /** The newest controller with these targets. */
    public static synchronized AdController getByTargets(Map<String, String> targets) {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (controllers.get(i).getTargets().equals(targets)) {
                return controllers.get(i);
            }
        }
        return null;
    }

    public static synchronized AdController getByUrl(String url) {
        for (AdControllerImpl controller : controllers) {
            if (controller.getUrl().equals(url)) {
                return controller;
            }
        }
        return null;
    }

    /** The controllers that closed since the last call, each once. */
    public static synchronized ArrayList<AdController> getClosedControllers() {
        ArrayList<AdController> closed = new ArrayList<AdController>(closedControllers);
        closedControllers.clear();
        return closed;
    }

    /** Called by a controller whose ad has closed. */
    public static synchronized void adClosed(Context context, AdControllerImpl controller) {
        closedControllers.add(controller);
        broadcast(context, "ad-closed", urlExtras(controller));
    }

    private static Bundle urlExtras(AdControllerImpl controller) {
        Bundle extras = new Bundle();
        extras.putString("url", controller.getUrl());
        return extras;
    }

    private static void broadcast(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }
}
