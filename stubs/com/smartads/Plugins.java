/*
 * Stand-in for the com.smartads ad plug-in, which no package registry serves: see README.md.
 * It loads no ad: every load is a no-op, the listener is never called, and a native ad is an
 * empty view.
 */
package com.smartads;

import android.content.Context;
import android.view.View;

import com.smartads.plugin.PluginAdListener;

public final class Plugins {

    private static Context sContext;

    private Plugins() {
    }

    public static void onEnter(String scene, Context context) {
        sContext = context;
    }

    public static void initNativeAd(String scene) {
    }

    public static void initNgsAd(String scene) {
    }

    public static void setPluginAdListener(PluginAdListener listener) {
    }

    public static void loadNewNgsAd(String scene) {
    }

    public static void loadNewNativeAd(String scene, int width, int height) {
    }

    /** The scene's native ad view: empty, since no ad is loaded. */
    public static View adNative(String scene) {
        return new View(sContext);
    }

    public static void onResume(String scene, Context context) {
    }

    public static void onPause(String scene, Context context) {
    }

    public static void onDestroy(String scene) {
    }
}
