/*
 * Robolectric tests for the top part of the main screen: the power-saving mode switch, and the
 * rows that either toggle Wi-Fi, Bluetooth, sound, timeout and brightness or open system settings
 * screens. Each test starts MainActivity through MainActivityTest.start, clicks views or flips the
 * switch, and reads the effect back from the services gathered in setUp. Two nested shadows,
 * active only in the test that names them in @Config, make settings writes and silent-mode changes
 * throw while the static notGranted flag is set. setUp fixes a known baseline before every test,
 * so restored and cycled values can be compared exactly.
 */
package norralix.charger.faster.booster.batterysaver;

import static norralix.charger.faster.booster.batterysaver.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;

import com.apptool.two.batterysaver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowSettings;

/** The power-saving mode switch and the quick toggles of the top fragment. */
@RunWith(RobolectricTestRunner.class)
public class MainTopFragmentTest {

    /** Set by a test: the user has granted neither writing system settings nor Do Not Disturb. */
    private static boolean notGranted;

    /** Android 6+ refuses system-settings writes without the user's grant. */
    @Implements(Settings.System.class)
    public static class SettingsWithoutGrant extends ShadowSettings.ShadowSystem {
        @Implementation
        protected static boolean putStringForUser(ContentResolver cr, String name, String value, int user) {
            // While notGranted is true every system-settings write fails as it would without the
            // user's grant, and the activity is expected to catch this and open the grant screen
            // rather than crash.
            if (notGranted) throw new SecurityException("WRITE_SETTINGS not granted");
            // Otherwise the normal shadow store is used, so the value written reads back through
            // Settings.System.getInt.
            return ShadowSettings.ShadowSystem.putStringForUser(cr, name, value, user);
        }
    }

    /** Android 7+ refuses ringer changes into or out of silent without Do Not Disturb access. */
    @Implements(AudioManager.class)
    public static class AudioWithoutDndAccess extends ShadowAudioManager {
        @Implementation
        protected void setRingerMode(int mode) {
            // Only a change that crosses the silent boundary is refused: with notGranted set,
            // normal to vibrate passes, while normal to silent or silent to vibrate throws.
            boolean silent = getRingerMode() == AudioManager.RINGER_MODE_SILENT;
            if (notGranted && silent != (mode == AudioManager.RINGER_MODE_SILENT)) {
                throw new SecurityException("Not allowed to change Do Not Disturb state");
            }
            super.setRingerMode(mode);
        }
    }

    private Context app;
    private ContentResolver settings;
    private WifiManager wifi;
    private BluetoothAdapter bluetooth;
    private AudioManager audio;

    @Before
    public void setUp() {
        // notGranted is static and outlives a test, so it is cleared here; a true left over from
        // the grant test would otherwise break every later test.
        notGranted = false;
        app = RuntimeEnvironment.getApplication();
        settings = app.getContentResolver();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Baseline of Wi-Fi and Bluetooth on, normal ringer, brightness 200 and timeout 60000 ms,
        // which the mode switch must restore and the cycling tests step from.
        wifi.setWifiEnabled(true);
        bluetooth.enable();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
    }

    private int setting(String name) {
        // -1 comes back for a setting never written, a value no assertion expects.
        return Settings.System.getInt(settings, name, -1);
    }

    private static int icon(MainActivity activity, int id) {
        // Checks the drawable resource the icon was created from, so an icon change is compared by
        // id rather than by image.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void superPowerSavingSwitchesOffAndRestoresTheUsersSettings() {
        // Switching on must apply the power-saving values; switching off must bring back exactly
        // the setUp baseline, so the activity has to keep the user's values in between.
        SwitchCompat modeSwitch = (SwitchCompat) start(50, 0).findViewById(R.id.imgbtnmodeon);

        modeSwitch.setChecked(true);
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
        assertEquals(25, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("modeflag", false));

        modeSwitch.setChecked(false);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(200, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void sleepAndCustomizedModesApplyTheirPresets() {
        // Mode 2 is stored before start so the activity reads it when built; this preset silences
        // the ringer and sets a 15000 ms timeout.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("mode", 2).commit();
        SwitchCompat modeSwitch = (SwitchCompat) start(50, 0).findViewById(R.id.imgbtnmodeon);
        modeSwitch.setChecked(true);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(15000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        modeSwitch.setChecked(false);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Mode 3 takes its values from the JSON in adMode_data: brightness 40 percent becomes 102,
        // which is 40 percent of the 0 to 255 range, standbytime 3 becomes 120000 ms, and vibrate
        // true gives the vibrate ringer.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("mode", 3)
                .putString("adMode_data", "{\"brightness\":40,\"standbytime\":3,\"mute\":false,\"vibrate\":true}")
                .commit();
        modeSwitch = (SwitchCompat) start(50, 0).findViewById(R.id.imgbtnmodeon);
        modeSwitch.setChecked(true);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(102, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(120000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        // Unlike the super power-saving preset, this mode leaves Wi-Fi on.
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    @Config(shadows = {SettingsWithoutGrant.class, AudioWithoutDndAccess.class})
    public void withoutTheUsersGrantsTheRowsAndTheSwitchOpenTheGrantScreens() {
        // The activity starts before notGranted is set, so only the clicks below meet the
        // refusals.
        MainActivity activity = start(50, 0);
        notGranted = true;

        // Each refused change opens its grant screen; the sound row asks for Do Not Disturb access
        // and leaves the ringer at normal.
        activity.findViewById(R.id.llTimeout).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.llSound).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        SwitchCompat modeSwitch = (SwitchCompat) activity.findViewById(R.id.imgbtnmodeon);
        modeSwitch.setChecked(true);
        // Wi-Fi still switches because it does not go through system settings, while the refused
        // settings writes open the write-settings screen, both when switching on and when
        // switching back.
        assertFalse(wifi.isWifiEnabled());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        modeSwitch.setChecked(false);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void modeSwitchWorksWithoutBluetooth() {
        // With no Bluetooth adapter the switch must still apply and undo the timeout and Wi-Fi
        // changes.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        SwitchCompat modeSwitch = (SwitchCompat) start(50, 0).findViewById(R.id.imgbtnmodeon);
        modeSwitch.setChecked(true);
        assertEquals(15000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        modeSwitch.setChecked(false);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void quickTogglesSwitchOrOpenTheirSettings() {
        MainActivity activity = start(50, 0);

        // From the baseline each toggle turns its radio off and shows the off icon.
        activity.findViewById(R.id.llwifi).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.wifi36, icon(activity, R.id.imgbtnwifi));
        activity.findViewById(R.id.llbluetooth).performClick();
        assertFalse(bluetooth.isEnabled());
        assertEquals(R.drawable.bluetooh36, icon(activity, R.id.imgbtnbluetooth));

        // GPS, flight mode and mobile data rows open system screens instead; the data row names
        // the settings component by class.
        activity.findViewById(R.id.llgps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.llFlightmode).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.llData).performClick();
        Intent data = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", data.getComponent().getClassName());

        // From the baseline the next steps are silent, then 120000 ms after 60000 ms, then
        // brightness 25 after 200.
        activity.findViewById(R.id.llSound).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        activity.findViewById(R.id.llTimeout).performClick();
        assertEquals(120000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        activity.findViewById(R.id.llbrightness).performClick();
        assertEquals(25, setting(Settings.System.SCREEN_BRIGHTNESS));
        // The window brightness is set too, to 0.1 within 0.001, so the screen changes at once.
        assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void soundTimeoutAndBrightnessCyclesWrapAround() {
        // 1800000 ms is treated as the last timeout step, so the first tap wraps to 15000 ms.
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 1800000);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
        MainActivity activity = start(50, 0);
        // 100 lies in the third of the five brightness steps, so the next tap gives the fourth.
        assertEquals(R.drawable.brightness_3_36, icon(activity, R.id.imgbtnbrightness));
        // Each tap moves up one step, and the tap after 255 wraps to the lowest, 25.
        int[] brightness = {191, 255, 25};
        for (int expected : brightness) {
            activity.findViewById(R.id.llbrightness).performClick();
            assertEquals(expected, setting(Settings.System.SCREEN_BRIGHTNESS));
        }

        activity.findViewById(R.id.llTimeout).performClick();
        assertEquals(15000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        activity.findViewById(R.id.llTimeout).performClick();
        assertEquals(30000, setting(Settings.System.SCREEN_OFF_TIMEOUT));

        // From normal, the sound row cycles silent, vibrate, normal.
        int[] ringer = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE,
                AudioManager.RINGER_MODE_NORMAL};
        for (int expected : ringer) {
            activity.findViewById(R.id.llSound).performClick();
            assertEquals(expected, audio.getRingerMode());
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreensCycleTheVolumeInstead() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        MainActivity activity = start(50, 0);
        // Starting at 7, the first tap wraps to 0 and the next taps give 2, 4, 7.
        int[] volumes = {0, 2, 4, 7};
        for (int expected : volumes) {
            activity.findViewById(R.id.llSound).performClick();
            assertEquals(expected, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(expected, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        }
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }
}
