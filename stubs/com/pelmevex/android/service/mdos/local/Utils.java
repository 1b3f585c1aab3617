// Stand-in for the ad service SDK, which can't be had here: conversions between bundles and maps
// of strings.
package com.pelmevex.android.service.mdos.local;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    /** The bundle's string entries; other entries are left out. */
    public static HashMap<String, String> bundleToHashMap(Bundle bundle) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (bundle.get(key) instanceof String) {
                    map.put(key, bundle.getString(key));
                }
            }
        }
        return map;
    }

    public static Bundle hashMapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
