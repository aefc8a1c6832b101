/*
 * Checks the charging screen, ScreenActivity, and the path that opens it when power is plugged in,
 * driving everything through broadcasts on the Robolectric main looper. battery sends a sticky
 * ACTION_BATTERY_CHANGED so that receivers registered later still get the latest level, and plugIn
 * sends ACTION_POWER_CONNECTED. The tests cover the launch conditions, the charge stage and
 * time-to-full for given levels, the first-show question with its analytics event, sliding to
 * close, the stage tip toasts and the ad container. setUp keeps the app offline so the ad path
 * never reaches the network.
 */
package norralix.charger.faster.booster.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apptool.two.batterysaver.R;
import com.google.android.gms.analytics.GoogleAnalytics;

import norralix.charger.faster.booster.batterysaver.data.ConstantData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChargingScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The Facebook ad's advertising-id binding, and no network: the ad fails without a request.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The granted permission lets the connectivity check run, and the null active network then
        // reads as no connection.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void battery(int level, int scale, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        // Idling the main looper delivers the broadcast to receivers already registered, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScreenActivity start(Intent intent) {
        // A null intent builds the activity as if it were opened with no extras. setup brings it
        // to the resumed, visible state.
        return Robolectric.buildActivity(ScreenActivity.class, intent).setup().get();
    }

    private static String text(ScreenActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int vis(ScreenActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private void plugIn() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void smartCharge(Context c, boolean on) {
        // commit writes synchronously, so the setting is in place before the next broadcast is
        // handled.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("Start_App_on_Charging", on).commit();
    }

    @Test
    public void plugInOpensChargingScreenWithLevelAndTimeToFull() {
        smartCharge(app, true);
        // Starting the service only records an intent. Building the service from that intent and
        // calling create brings it up, so that plugIn can open the screen.
        ConstantData.connectToBatteryService(app);
        Robolectric.buildService(BatteryService.class, shadowOf(app).getNextStartedService()).create();
        battery(50, 100, BatteryManager.BATTERY_PLUGGED_AC);
        plugIn();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), started.getComponent().getClassName());
        ScreenActivity a = start(started);
        assertEquals("50%", text(a, R.id.battery_progress_text));
        // At 50% on AC the estimate reads 59 minutes; compare 55% on USB at 2 h 2 min in
        // usbChargingEstimatesAtTheSlowerRate.
        assertEquals("Time to full: 00h 59min", text(a, R.id.full_time));
    }

    @Test
    public void plugInLeavesScreenClosedWhenSmartChargeOrScreenOffOrServiceGone() {
        // The cases below run in turn on the same service: smart charge off by default, then on
        // with the screen setting off, then both on after the service is destroyed.
        ServiceController<BatteryService> service = Robolectric.buildService(BatteryService.class).create();
        plugIn();
        assertNull("smart charge off", shadowOf(app).getNextStartedActivity());
        smartCharge(app, true);
        ShardUtils.setScreen(app, false);
        plugIn();
        assertNull("screen off", shadowOf(app).getNextStartedActivity());
        ShardUtils.setScreen(app, true);
        service.destroy();
        plugIn();
        assertNull("service destroyed", shadowOf(app).getNextStartedActivity());
    }

    /**
     * Returns the texts of the lit stages joined in order, for example "Speed" when only the first
     * top image shows. On the way it checks that each lit stage's label is fully opaque and each
     * dim one is at half alpha.
     */
    private static String lit(ScreenActivity a) {
        String lit = "";
        int[][] stages = {{R.id.speed_top_img, R.id.speed_text}, {R.id.continuous_top_img, R.id.continuous_text},
                {R.id.trickle_top_img, R.id.trickle_text}};
        for (int[] s : stages) {
            boolean on = a.findViewById(s[0]).getVisibility() == View.VISIBLE;
            assertEquals(on ? 1f : 0.5f, a.findViewById(s[1]).getAlpha(), 0f);
            lit += on ? ((TextView) a.findViewById(s[1])).getText() : "";
        }
        return lit;
    }

    @Test
    public void stageFollowsTruncatedPercentAndOnlyFullShowsComplete() {
        // 158 of 200 is 79%, still the first stage.
        battery(158, 200, BatteryManager.BATTERY_PLUGGED_AC);
        ScreenActivity a = start(null);
        assertEquals("Speed", lit(a));
        // Each pair is a level out of 200 and the percent shown. 179 is 89.5% and 199 is 99.5%,
        // both truncated, so the stage changes at 80 and 90 and no level below 200 shows the
        // complete image.
        int[][] cases = {{160, 80}, {179, 89}, {180, 90}, {199, 99}};
        String[] stage = {"Continuous", "Continuous", "Trickle", "Trickle"};
        for (int i = 0; i < cases.length; i++) {
            battery(cases[i][0], 200, BatteryManager.BATTERY_PLUGGED_AC);
            assertEquals(cases[i][1] + "%", text(a, R.id.battery_progress_text));
            assertEquals(stage[i], lit(a));
            assertEquals(View.GONE, vis(a, R.id.complete_img));
            assertEquals(View.VISIBLE, vis(a, R.id.style_layout));
        }
        // Only a full battery swaps the gauge and the stage row for the complete image.
        battery(200, 200, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(View.VISIBLE, vis(a, R.id.complete_img));
        assertEquals(View.GONE, vis(a, R.id.battery_layout));
        assertEquals(View.GONE, vis(a, R.id.style_layout));
        // Unplugging dims every stage and hides the charging animation, and plugging in again
        // brings the animation back.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", lit(a));
        assertEquals(View.GONE, vis(a, R.id.anim_img));
        plugIn();
        assertEquals(View.VISIBLE, vis(a, R.id.anim_img));
    }

    @Test
    public void usbChargingEstimatesAtTheSlowerRate() {
        battery(55, 100, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("Time to full: 02h 02min", text(start(null), R.id.full_time));
    }

    private static void waitForGaEvent(String label) throws InterruptedException {
        // The hit is logged on a background thread, so the log is scanned every 10 ms for up to 10
        // s. The comma after the label keeps a label from matching a longer one that starts with
        // it.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                if (item.msg.startsWith("Dry run enabled. Would have sent hit")
                        && item.msg.contains("ea=AppPlayAction, ec=InApp, el=" + label + ",")) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no Google Analytics event " + label);
    }

    private ScreenActivity firstShow() {
        Analytics.getInstance(app);
        // Dry run makes the library log each hit instead of sending it, and that log line is what
        // waitForGaEvent looks for.
        GoogleAnalytics.getInstance(app).setDryRun(true);
        ScreenActivity a = start(null);
        // The ad container stays hidden while the first-show question is up.
        assertEquals(View.GONE, vis(a, R.id.native_ad_container));
        return a;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstShowAsksOnceAndYesKeepsTheScreenAndSendsEvent() throws Exception {
        // The screen setting starts off here, so the yes answer can be seen turning it on.
        ShardUtils.setScreen(app, false);
        ScreenActivity a = firstShow();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A second start while the question is pending asks nothing new and shows its ad
        // container.
        ScreenActivity again = start(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(View.VISIBLE, vis(again, R.id.native_ad_container));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(a.isFinishing());
        assertTrue(ShardUtils.isSetScreen(app));
        waitForGaEvent("screen first set on");
    }

    @Test
    public void firstShowNoTurnsTheScreenOffClosesAndSendsEvent() throws Exception {
        ScreenActivity a = firstShow();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertFalse(ShardUtils.isSetScreen(app));
        waitForGaEvent("screen first set off");
    }

    private static void drag(ScreenActivity a, float toX) {
        ViewGroup layout = (ViewGroup) a.findViewById(R.id.sildingFinishLayout);
        // The drag starts on the clickable speed stage, which the layout must take over.
        Rect stage = new Rect();
        View speed = a.findViewById(R.id.speed_layout);
        speed.getDrawingRect(stage);
        layout.offsetDescendantRectToMyCoords(speed, stage);
        // The drag starts 4 px inside the stage's left edge at its vertical centre, in the
        // layout's coordinates, so the touch lands on the clickable child.
        float x = stage.left + 4, y = stage.centerY();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The events are down, a move halfway, a move to toX, and up at toX, 20 ms apart.
        float[] xs = {x, (x + toX) / 2, toX, toX};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        // Robolectric's window has no surface and never draws: draw the frames as the device
        // would, which runs the layout's computeScroll.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 30 frames of 16 ms, about half a second, give the settle animation time to scroll back
        // or out.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void onlySlidingPastAThirdCloses() {
        battery(50, 100, BatteryManager.BATTERY_PLUGGED_AC);
        ScreenActivity a = start(null);
        // Back is swallowed, so a down and up pair leaves the activity open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        // A third of the layout's width is the boundary: a drag ending exactly on it scrolls back
        // to 0, and one ending 40 px further closes the screen.
        int third = a.findViewById(R.id.sildingFinishLayout).getWidth() / 3;
        drag(a, third);
        assertEquals(0, a.findViewById(R.id.sildingFinishLayout).getScrollX());
        assertFalse(a.isFinishing());
        drag(a, third + 40);
        assertTrue(a.isFinishing());
        // No toast shows that neither drag was taken as a tap on the speed stage.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void stageTapsShowTheirPictureInOneReusedToast() {
        battery(50, 100, BatteryManager.BATTERY_PLUGGED_AC);
        ScreenActivity a = start(null);
        int[][] taps = {{R.id.speed_layout, R.drawable.speed_toast_img},
                {R.id.continuous_layout, R.drawable.continuous_toast_img}, {R.id.trickle_layout, R.drawable.trickle_toast_img}};
        Toast first = null;
        for (int[] tap : taps) {
            a.findViewById(tap[0]).performClick();
            Toast toast = ShadowToast.getLatestToast();
            // Every tap must reuse the first toast instance; only its background changes to that
            // stage's picture.
            first = first == null ? toast : first;
            assertSame(first, toast);
            assertEquals(Gravity.CENTER, toast.getGravity());
            assertEquals(tap[1], shadowOf(toast.getView().getBackground()).getCreatedFromResId());
        }
        // Three shows of the one toast count as three.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void sceneAdViewIsPlacedInTheAdContainer() {
        // With the first-show question already done, the ad view is added at once, alone and
        // centred.
        ShardUtils.setFirstShowScreenLocker(app, false);
        FrameLayout container = (FrameLayout) start(null).findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) container.getChildAt(0).getLayoutParams()).gravity);
    }
}
