/*
 * Drives MainActivity with sticky battery broadcasts and checks what the main screen shows: the
 * percent, ring and wave, the plug type, the charge stages, the details pager, the usage-summary
 * tap, the stage tips and the banner slot. sendBattery sends a full reading with a scale of 100,
 * so the level is the percent. start sends that reading before building the activity, so the
 * reading is already there when the activity registers.
 */
package norralix.charger.faster.booster.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.apptool.two.batterysaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import norralix.charger.faster.booster.batterysaver.view.ColorfulRingProgressView;
import norralix.charger.faster.booster.batterysaver.view.WaveView;

/** The main screen, from the launcher, with the battery as the device reports it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The details are fixed: health good, status charging, temperature 315 in tenths (31.5
     * degrees), voltage 4100 and Li-ion. The main looper is idled so that an open activity updates
     * before the caller asserts.
     */
    static void sendBattery(int level, int plugged) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
        battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity start(int level, int plugged) {
        sendBattery(level, plugged);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBatteryRingWaveStagesAndDetails() {
        MainActivity activity = start(57, BatteryManager.BATTERY_PLUGGED_AC);

        assertEquals("57%", text(activity, R.id.progress_text));
        assertEquals(57, ((ColorfulRingProgressView) activity.findViewById(R.id.progressview)).getPercent());
        // The wave level is the percent as a fraction, so 57 becomes 0.57.
        assertEquals(0.57f, ((WaveView) activity.findViewById(R.id.waveview)).getWaterLevelRatio(), 0.001f);
        assertEquals("AC", text(activity, R.id.txtimgchargeicon));
        assertEquals(activity.getString(R.string.Ongoing), text(activity, R.id.txtfastcharge));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The first child is the status page's TextView from the details adapter.
        TextView details = (TextView) pager.getChildAt(0);
        assertEquals("Health: Good\nStatus: Charging\nPower source: AC", details.getText().toString());

        sendBattery(58, BatteryManager.BATTERY_PLUGGED_USB);
        // The next broadcast updates the same TextView in place, without a new page.
        assertTrue(details.getText().toString().endsWith("Power source: USB"));

        activity.findViewById(R.id.progress_text).performClick();
        Intent usage = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, usage.getAction());

        // Where no screen handles it, the tap warns again instead of failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Checking activities makes a start with no matching screen fail. The toast count is taken
        // before the tap so that exactly one more toast is expected.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.progress_text).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void chargeStagesFollowPlugAndLevel() {
        // At 81% on USB the fast stage already shows finished, and the full stage is the ongoing
        // one.
        MainActivity activity = start(81, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(activity.getString(R.string.Finished), text(activity, R.id.txtfastcharge));
        assertEquals(activity.getString(R.string.Ongoing), text(activity, R.id.txtfullcharge));

        sendBattery(100, BatteryManager.BATTERY_PLUGGED_WIRELESS);
        assertEquals("Wireless", text(activity, R.id.txtimgchargeicon));
        assertEquals(activity.getString(R.string.Ongoing), text(activity, R.id.txttricklecharge));
        // The wave never fills the circle.
        assertEquals(0.95f, ((WaveView) activity.findViewById(R.id.waveview)).getWaterLevelRatio(), 0.001f);

        // A plugged value of 0 means no power source, so the plug icon hides and the stages wait.
        sendBattery(100, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.imgchargeicon).getVisibility());
        assertEquals(activity.getString(R.string.Waiting), text(activity, R.id.txtfastcharge));
        assertEquals(activity.getString(R.string.Waiting), text(activity, R.id.txttricklecharge));
    }

    @Test
    public void stageTouchShowsItsTipThenCloses() throws InterruptedException {
        MainActivity activity = start(50, BatteryManager.BATTERY_PLUGGED_AC);
        long now = SystemClock.uptimeMillis();
        // A bare down event on the trickle image is enough to show the tip.
        activity.findViewById(R.id.imgtricklecharge).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView tip = (TextView) popup.getContentView().findViewById(R.id.custom_toast_message);
        assertEquals(activity.getString(R.string.Use_Trickle), tip.getText().toString());

        // A timer thread closes it after two seconds, through the main thread.
        long end = System.currentTimeMillis() + 5000;
        // Sleeping lets the timer thread post the close, and idling the main looper runs it. Five
        // seconds leaves room past the two-second delay.
        while (popup.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(popup.isShowing());
    }

    @Test
    public void bannerSlotTakesTheSceneAdOnce() {
        MainActivity activity = start(50, 0);
        MainTopFragment top = (MainTopFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.top_container);
        FrameLayout slot = (FrameLayout) activity.findViewById(R.id.adview_layout);

        // The second call must not add another view to the slot.
        top.ShowBanner();
        top.ShowBanner();

        assertEquals(1, slot.getChildCount());
        assertNotNull(slot.getChildAt(0));
        float density = activity.getResources().getDisplayMetrics().density;
        // The slot height is 250 dp converted to pixels and truncated, for example 375 px at a
        // density of 1.5.
        assertEquals((int) (250 * density), slot.getLayoutParams().height);
    }
}
