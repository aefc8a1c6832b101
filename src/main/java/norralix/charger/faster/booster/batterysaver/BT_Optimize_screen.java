/*
 * Builds its only view in code and walks the installed packages in one pass on the UI thread. It
 * skips its own package and asks killBackgroundProcesses to act on every other one. The number
 * shown is how many requests were made, not how many processes actually stopped.
 */
package norralix.charger.faster.booster.batterysaver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.apptool.two.batterysaver.R;

/**
 * Asks the system to stop the background processes of the other installed apps, and shows how
 * many it asked.
 */
public class BT_Optimize_screen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView result = new TextView(this);
        result.setGravity(Gravity.CENTER);
        setContentView(result);

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int count = 0;
        // Flag 0 requests the basic ApplicationInfo list with no extra data.
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            if (!app.packageName.equals(getPackageName())) {
                activityManager.killBackgroundProcesses(app.packageName);
                count++;
            }
        }
        result.setText(getString(R.string.optimize_result, count));
    }
}
