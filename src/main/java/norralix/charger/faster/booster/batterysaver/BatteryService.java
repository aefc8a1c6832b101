/*
 * Registers one receiver for power-connected broadcasts when the service is created and removes it
 * when the service is destroyed, so charging opens the screen only while the service lives. Both
 * conditions are read again at each broadcast, so changing them takes effect without a restart.
 */
package norralix.charger.faster.booster.batterysaver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Runs in the background so that plugging in the charger opens the charging screen
 * (ScreenActivity), while smart charge ("Start_App_on_Charging") and the screen are both on.
 */
public class BatteryService extends Service {

    private final BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("Start_App_on_Charging", false)
                    && ShardUtils.isSetScreen(context)) {
                Intent screen = new Intent(context, ScreenActivity.class);
                // A receiver's context is not an activity, so the new-task flag is needed to start
                // an activity from it.
                screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(screen);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mPowerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which registers
        // the receiver again in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mPowerReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound; it only runs when started.
        return null;
    }
}
