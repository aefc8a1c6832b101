/*
 * Stand-in for the com.smartads ad plug-in, which no package registry serves: see README.md.
 */
package com.smartads.plugin;

import com.smartads.ads.AdType;

/** Told when a scene's ad has loaded. The stand-in loads none, so it is never called. */
public interface PluginAdListener {
    void onReceiveAd(String sceneName, AdType adType);
}
