package norralix.charger.faster.booster.batterysaver.data;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import norralix.charger.faster.booster.batterysaver.BatteryService;

import java.util.Hashtable;

/**
 * State shared by the screens, and the power-saving presets that the mode switch applies. The
 * presets touch what MainTopFragment saves and restores: Wi-Fi, Bluetooth, the ringer mode (or,
 * where devicesize_flag >= 3, the stream volume), the screen timeout and the screen brightness.
 */
public class ConstantData {

    /** The screen timeouts that standby index 0..5 stands for, as MainTopFragment maps them. */
    private static final int[] TIMEOUTS = {15 * 1000, 30 * 1000, 60 * 1000, 2 * 60 * 1000,
            10 * 60 * 1000, 30 * 60 * 1000};
    /** The lowest brightness step of the brightness toggle (0.1 of 255). */
    private static final int LOWEST_BRIGHTNESS = 25;
    /** The loudest step of the volume cycle on large screens. */
    private static final int NORMAL_VOLUME = 7;

    /**
     * Plain static fields, shared by all screens without locking; they are lost when the process
     * ends.
     */
    public static boolean advancebrighness = false;
    public static Battery_Info_data btInfo_Data = new Battery_Info_data();
    public static Hashtable<String, String> bat_health_hashTable = new Hashtable<>();
    public static Hashtable<String, String> bat_status_hashTable = new Hashtable<>();
    public static Hashtable<String, String> bat_plugged_hashTable = new Hashtable<>();
    public static int devicesize_flag;
    public static int screenwidth;
    public static int screenheight;

    /** Wi-Fi and Bluetooth off, the lowest brightness step and the shortest timeout. */
    public static void super_Powersaving(Context context, int devicesize_flag) {
        radiosOff(context);
        setScreen(context, LOWEST_BRIGHTNESS, TIMEOUTS[0]);
    }

    /** As super power saving, and silent. */
    public static void sleep_mode(Context context, int devicesize_flag) {
        super_Powersaving(context, devicesize_flag);
        setSound(context, AudioManager.RINGER_MODE_SILENT, devicesize_flag);
    }

    public static void customize_mode(Context context, boolean mute, boolean vibrate, int brightness,
                                      int standbyindex, int devicesize_flag) {
        // Mute wins when both mute and vibrate are set.
        if (mute) {
            setSound(context, AudioManager.RINGER_MODE_SILENT, devicesize_flag);
        } else if (vibrate) {
            setSound(context, AudioManager.RINGER_MODE_VIBRATE, devicesize_flag);
        } else {
            setSound(context, AudioManager.RINGER_MODE_NORMAL, devicesize_flag);
        }
        // Percent is mapped to the 0..255 setting with integer division, e.g. 25 % gives 25 * 255
        // / 100 = 63; standbyindex must be 0..5.
        setScreen(context, brightness * 255 / 100, TIMEOUTS[standbyindex]);
    }

    /** Puts the sound back to normal; MainTopFragment.loadState restores the rest. */
    public static void off(Context context, int devicesize_flag) {
        setSound(context, AudioManager.RINGER_MODE_NORMAL, devicesize_flag);
    }

    public static void connectToBatteryService(Context context) {
        context.startService(new Intent(context, BatteryService.class));
    }

    private static void radiosOff(Context context) {
        // Taken from the application context so the Wi-Fi manager does not keep an activity alive.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without Bluetooth have no default adapter.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
        }
    }

    private static void setSound(Context context, int ringerMode, int devicesize_flag) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (devicesize_flag >= 3) {
            // Large screens set volumes instead of the ringer: normal gives NORMAL_VOLUME on both
            // streams, and silent or vibrate give 0.
            int volume = ringerMode == AudioManager.RINGER_MODE_NORMAL ? NORMAL_VOLUME : 0;
            // Flags 0 change the volume without showing the volume panel.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
        } else {
            // Android 7+ refuses a change into or out of silent without Do Not Disturb access;
            // its grant screen is opened instead.
            try {
                audio.setRingerMode(ringerMode);
            } catch (SecurityException e) {
                context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
            }
        }
    }

    /** Without the write-settings grant the writes throw, and the grant screen is opened instead. */
    private static void setScreen(Context context, int brightness, int timeout) {
        // If the brightness write throws, the timeout is not written either.
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (SecurityException e) {
            // The package URI opens the grant page for this app directly.
            context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
        }
    }
}
