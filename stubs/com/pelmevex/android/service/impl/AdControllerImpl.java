// Stand-in for the ad service SDK, which can't be had here: the ad that the service creates. There
// is no ad server: an ad is loaded, or failed, as soon as it is created, and showing it draws
// nothing.
package com.pelmevex.android.service.impl;

import android.app.Activity;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.network.AdController;

import java.util.HashMap;
import java.util.Map;

public class AdControllerImpl implements AdController {

    private final HashMap<String, String> targets;
    private final String url;
    private final boolean loaded;
    private boolean closed;
    private HashMap<String, String> socialVars;

    public AdControllerImpl(Map<String, String> targets, String url, boolean loaded) {
        this.targets = new HashMap<String, String>(targets);
        this.url = url;
        this.loaded = loaded;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getTargets() {
        return targets;
    }

    public String getLocalAdId() {
        return url;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isFailed() {
        return !loaded;
    }

    public boolean isClosed() {
        return closed;
    }

    /** A shown ad plays to its end, so every closed ad has its reward confirmed. */
    public boolean hasRewardedConfirmation() {
        return closed;
    }

    public HashMap<String, String> getSocialVars() {
        return socialVars;
    }

    public void setMbrixVars(HashMap<String, String> socialVars) {
        this.socialVars = socialVars;
    }

    /** The ad plays to its end at once: it closes with its reward confirmed. */
    public void show(Activity activity) {
        closed = true;
        PelmeVexService.adClosed(activity, this);
    }
}
