/*
 * Reads and writes a few flags and one timestamp in one private preferences file named by
 * KEY_NAME. Every boolean getter defaults to true, and the time getter to 0, so a missing key
 * reads as the first-run or enabled state. Every setter writes with commit, which blocks until the
 * value is saved.
 */
package norralix.charger.faster.booster.batterysaver;

import android.content.Context;
import android.content.SharedPreferences;

public class ShardUtils {

    private static final String KEY_NAME = "batterysaver";

    /**
     * True unless setScreen has stored false; ScreenActivity's first-run dialog stores the user's
     * answer here.
     */
    public static boolean isSetScreen(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("screen_open", true);
    }

    public static void setScreen(Context context, boolean set) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("screen_open", set);
        editor.commit();
    }

    /**
     * The key string must stay exactly as written, since changing it makes every install read the
     * default true again.
     */
    public static boolean IsFirstShowScreenLocker(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("fist_show_screenlocker", true);
    }

    public static void setFirstShowScreenLocker(Context context, boolean isFirst) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("fist_show_screenlocker", isFirst);
        editor.commit();
    }

    /**
     * Returns 0 until setLastShowTime has run once.
     */
    public static long getLastShowTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
        return preferences.getLong("ad_time", 0);
    }

    /**
     * Stores the current wall-clock time in milliseconds since the epoch.
     */
    public static void setLastShowTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("ad_time", System.currentTimeMillis());
        editor.commit();
    }

    public static boolean isFirst(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("isfirst", true);
    }

    /**
     * Only ever writes false, so once this is called isFirst returns false from then on.
     */
    public static void setFirst(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isfirst", false);
        editor.commit();
    }
}
