// Stand-in for the ad service SDK, which can't be had here: the listener that the plugin implements.
package com.pelmevex.android.service;

import com.pelmevex.android.service.mdos.network.AdController;

import java.util.HashMap;

public interface PelmeVexServiceListener {

    void onDeviceInitialized();

    void onServiceStarted();

    void onServiceStopped();

    void onControllerCreated(AdController controller);

    void onError(int code, String message);

    void onAdDidFail(AdController controller);

    void onAdDidLoad(AdController controller);

    void onAdClosed(AdController controller, boolean rewardReceived, HashMap<String, String> socialVars);
}
