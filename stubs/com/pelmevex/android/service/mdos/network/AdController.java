// Stand-in for the ad service SDK, which can't be had here: one ad, as the plugin sees it.
package com.pelmevex.android.service.mdos.network;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public interface AdController {

    Map<String, String> getTargets();

    String getLocalAdId();

    boolean isLoaded();

    boolean isFailed();

    boolean isClosed();

    boolean hasRewardedConfirmation();

    HashMap<String, String> getSocialVars();

    void setMbrixVars(HashMap<String, String> socialVars);

    void show(Activity activity);
}
