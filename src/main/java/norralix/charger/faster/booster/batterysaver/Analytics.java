/*
 * Builds one shared instance on the first getInstance call, from the application context, and
 * passes each event's category, action and label unchanged to the helper.
 */
package norralix.charger.faster.booster.batterysaver;

import android.content.Context;

/**
 * The app's one Google Analytics tracker, sending through RecommendGAHelper.
 */
public class Analytics {

    private static Analytics sInstance;
    private final RecommendGAHelper mGAHelper;

    private Analytics(Context context) {
        mGAHelper = new RecommendGAHelper(context);
    }

    /**
     * Synchronized so two threads calling it first at the same moment cannot each create an
     * instance.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics(context.getApplicationContext());
        }
        return sInstance;
    }

    public void _sendEvent(String category, String action, String label) {
        mGAHelper.sendEvent(category, action, label);
    }
}
