/*
 * Drives the battery screen's top panel. It shows the charge percentage on a ring and a row of
 * quick toggles for Wi-Fi, Bluetooth, GPS, airplane mode, brightness, mobile data, sound and
 * screen timeout, each icon read from the live system setting. A mode switch applies one of three
 * power profiles through ConstantData; before that it snapshots the current settings into the
 * default SharedPreferences, and it restores them when switched off. Broadcast receivers are
 * registered in onResume and unregistered in onDestroy, and they redraw the ring from the shared
 * ConstantData.btInfo_Data and refresh the toggle row. onCreate builds the button animation, and
 * onCreateView must run initView before initData, since both that and onResume use the views it
 * finds. Bottom-sheet dialogs store the "Start_App_on_Charging" flag that sets the smart button's
 * icon and animation.
 */
package norralix.charger.faster.booster.batterysaver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apptool.two.batterysaver.R;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.smartads.Plugins;

import norralix.charger.faster.booster.batterysaver.data.Advance_Mode_data;
import norralix.charger.faster.booster.batterysaver.data.ConstantData;
import norralix.charger.faster.booster.batterysaver.view.ColorfulRingProgressView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Implements View.OnClickListener for the two views that initView registers with this: the
 * mode-setting button and the percentage text. Every other control gets its own anonymous
 * listener.
 */
public class MainTopFragment extends Fragment implements View.OnClickListener {
    private LinearLayout llmain;

    /**
     * Window attributes captured in layout_for_options. The brightness row changes
     * screenBrightness on this object and writes it back through window.setAttributes.
     */
    private WindowManager.LayoutParams lp;
    private Animation slide_in_left;
    private SwitchCompat imgbtnmodeon;
    private TextView txtbluetoothoption, txtwifi, txtbrightness, txtbrightnessoption;
    private TextView txtgpsoption, txtFlightmodeoption, txtData, txtSound, txtTimeout;
    private ImageView imgbtnwifi, imgbtnbluetooth, imgbtngps, imgbtnFlightmode, imgbtnbrightness, imgbtnData, imgbtnSound, imgbtnTimeout;
    private LinearLayout llwifi, llbluetooth, llgps, llFlightmode, llbrightness, llData, llSound, llTimeout;

    /**
     * Display size in pixels, read in initData and copied to ConstantData. layout_for_options
     * hides the option labels when the width is 480 or less.
     */
    private int height, width;

    private  ImageButton mSetBtn;

    private ColorfulRingProgressView mColorProgressView;

    /**
     * Last percentage computed from level and scale. It stays 0 until a reading with both values
     * nonzero arrives.
     */
    private int currentPercent = 0;
    private TextView mProgressText;
    /**
     * Raw extras from the battery broadcast. They are copied into ConstantData.btInfo_Data so that
     * other receivers and later resumes can redraw the ring.
     */
    private int status, plugged, health, voltage, icon_small;
    private String technology;
    private int level, scale, temperature;
    private boolean present;
    private BroadcastReceiver batteryInfoReceiver;
    private BatteryWIFIReceiver wifireceiver;
    private BatteryBluetoothReceiver bluetoothreceiver;
    private BatteryFlightModeReceiver flightmodereceiver;
    private BatteryGPSModeReceiver gpsmodereceiver;
    /**
     * flagmodeon follows the mode switch. flightmode_enable is re-read from the airplane-mode
     * setting each time it is needed.
     */
    private boolean flagmodeon, flightmode_enable;
    /**
     * One editor is reused for the whole fragment. Most writes go through commit, so they are on
     * disk before the next line runs; saveState uses apply instead.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private WifiManager wifiManager;
    private BluetoothAdapter mBluetoothAdapter;
    private LocationManager locationManager;
    /**
     * memClass is the per-app heap limit in megabytes, and cacheSize is derived from it in bytes.
     */
    private int memClass;
    private int cacheSize;
    /**
     * Holds milliseconds when read from SCREEN_OFF_TIMEOUT. Inside the timeout row's listener it
     * briefly holds an index from 0 to 5 for setTimeout_screen_off.
     */
    private int setTimeout = 0;
    /**
     * Incremented and persisted once per initData call, so it counts how many times the view has
     * been created.
     */
    private int ad_counter = 1;
    /**
     * Screen category from 1 to 4, from getScreenSizeCategory. At 3 or above, the sound row works
     * on music volume; below 3 it works on the ringer mode. It is also passed to every
     * ConstantData mode call.
     */
    private int devicesize_flag;
    private Intent intentBatteryUsage;
    public NotificationManager notificationMgr;

    public static ConnectivityManager connMgr;
    private AudioManager audio_mngr;
    /**
     * Holds a music stream volume step or an AudioManager ringer-mode constant, depending on
     * devicesize_flag.
     */
    private int sound_mode;

    private Advance_Mode_data advanceModeData;
    private boolean isMuteindex, isVibrateindex;
    /**
     * Brightness for the customized mode. The default of 63 is replaced by the value parsed from
     * the "adMode_data" JSON.
     */
    private int brighness = 63;
    /**
     * Current step of the brightness row. layout_for_options sets it from 0 to 4 out of the system
     * brightness, and each tap advances it. A tap that reaches 5 wraps it back to 0.
     */
    private int brighnessvalue = 0;
    private Window window;
    /**
     * System brightness on the 0 to 255 scale. It falls back to 25 when the setting cannot be
     * read.
     */
    private int curBrightnessValue = 25;
    private int standbyindex = 0;
    private boolean gps_enabled = false;
    private boolean mobiledata = false;
    private LinearLayout ll_optionview;
    /**
     * Mirror of the "modeflag" preference, used to set the switch's checked state.
     */
    private boolean modebooleanflag;
    private ImageButton imgbtnmodesetting;
    /**
     * Value of the "mode" preference: 1, 2 or 3 selects which ConstantData profile the switch
     * applies. It defaults to 1 when unset.
     */
    private int modeprefdata;
    private TextView txtmode;
    private String stradMode_data;

    /**
     * Sized in bytes, because its sizeOf override returns bitmap byte counts rather than an entry
     * count.
     */
    private LruCache<String, Bitmap> bitmapCache;
    private AlphaAnimation mAlphaAnim;

    /**
     * Reverses initData's flags ("startflag" true, "connecting_plug" false). It unregisters all
     * five receivers, then detaches drawables from the inflated tree.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mSmartBtn.clearAnimation();

        editor.putBoolean("startflag", true);
        editor.commit();


        editor.putBoolean("connecting_plug", false);
        editor.commit();

        // Each unregister has its own try, because unregisterReceiver throws for a receiver that
        // is not registered. A failure on one must not skip the others.
        try {
            if (batteryInfoReceiver != null) {
                getActivity().unregisterReceiver(batteryInfoReceiver);
            }
        } catch (Exception ex) {
        }
        try {
            if (wifireceiver != null) {
                getActivity().unregisterReceiver(wifireceiver);
            }
        } catch (Exception ex) {
        }
        try {
            if (bluetoothreceiver != null) {
                getActivity().unregisterReceiver(bluetoothreceiver);
            }
        } catch (Exception ex) {
        }
        try {
            if (flightmodereceiver != null) {
                getActivity().unregisterReceiver(flightmodereceiver);
            }

        } catch (Exception ex) {
        }
        try {
            if (gpsmodereceiver != null) {
                getActivity().unregisterReceiver(gpsmodereceiver);
            }
        } catch (Exception ex) {
        }
        System.gc();
        Runtime.getRuntime().gc();

        super.onDestroy();
        /**
         * 解绑定内存
         */
        try {
            // Any exception here, including a null lookup result, is swallowed so that teardown
            // completes.
            unbindDrawables(mContentView.findViewById(R.id.llBatterymain));
        } catch (Exception e) {

        }
    }

    /**
     * to unbind drawable resources
     *
     * @param view View
     */
    private void unbindDrawables(View view) {
        // Clearing the callback stops the drawable from holding a reference back to the view that
        // owns it.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // Children are visited before removeAllViews, so every descendant is reached before the
        // tree is cut apart.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }

            ((ViewGroup) view).removeAllViews();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        // Runs on every return to the screen. It reloads preferences and the mode label, because
        // BT_Setting may have changed "mode", and it rebuilds all receivers. The toggle row is
        // first drawn when the sticky battery broadcast reaches the new receiver.
        super.onResume();

        ll_optionview = (LinearLayout) mContentView.findViewById(R.id.ll_optionview);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Draws the ring at once from the last cached reading, before the new receiver gets its
        // first broadcast. The guard skips the case where no reading has been cached yet.
        if (ConstantData.btInfo_Data.getLevel() != 0 && ConstantData.btInfo_Data.getScale() != 0) {
            showBatteryLevel(ConstantData.btInfo_Data.getLevel(), ConstantData.btInfo_Data.getScale());
        }

        // The intent is kept for the percentage text's click. When nothing resolves it, the toast
        // appears on every resume.
        intentBatteryUsage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        if (getActivity().getPackageManager().resolveActivity(intentBatteryUsage, 0) == null) {
            Toast.makeText(getActivity(), "Not Support!", Toast.LENGTH_LONG).show();
        }

        modeprefdata = preferences.getInt("mode", 1);
        modebooleanflag = preferences.getBoolean("modeflag", false);

        // Values other than 1, 2 and 3 leave the label text unchanged.
        if (modeprefdata == 1) {
            txtmode.setText(R.string.Super_Power_Saving_Mode);
        }

        if (modeprefdata == 2) {
            txtmode.setText(R.string.Sleep_Mode);
        }
        if (modeprefdata == 3) {
            txtmode.setText(R.string.Advanced_Customized_Mode);
        }

        imgbtnmodeon = (SwitchCompat) mContentView.findViewById(R.id.imgbtnmodeon);
        imgbtnmodesetting = (ImageButton) mContentView.findViewById(R.id.imgbtnmodesetting);
        // The same view already has a listener from initView and initData. Setting it again
        // replaces the earlier one rather than adding a second.
        imgbtnmodesetting.setOnClickListener(new View.OnClickListener() { // mode battery setting
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BT_Setting.class));

            }
        });


        imgbtnmodeon.setChecked(modebooleanflag);

        // This listener replaces the one set in initData, so it is the active one after the first
        // resume. When unchecked, it calls ConstantData.off before loadState.
        imgbtnmodeon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The snapshot must be taken before the profile is applied. Otherwise
                    // loadState would later restore the profile's own values.
                    saveState();
                    editor.putBoolean("modeflag", true);
                    editor.commit();
                    flagmodeon = true;

                    if (modeprefdata == 1) {
                        ConstantData.super_Powersaving(getActivity(), devicesize_flag);
                    }
                    if (modeprefdata == 2) {
                        ConstantData.sleep_mode(getActivity(), devicesize_flag);
                    }

                    if (modeprefdata == 3) {
                        // Mode 3 needs a saved Advance_Mode_data JSON. With an empty string,
                        // customize_mode is not called, although "modeflag" is still stored as
                        // true.
                        stradMode_data = preferences.getString("adMode_data", "");
                        Gson gson = new Gson();

                        advanceModeData = new Advance_Mode_data();
                        if (!stradMode_data.equalsIgnoreCase("")) {

                            advanceModeData = gson.fromJson(stradMode_data, Advance_Mode_data.class);

                            brighness = advanceModeData.getBrightness();
                            standbyindex = advanceModeData.getStandbytime();
                            isMuteindex = advanceModeData.isMute();
                            isVibrateindex = advanceModeData.isVibrate();

                            Log.e("standbyindex", standbyindex + "");
                            Log.e("brighness", brighness + "");
                            ConstantData.customize_mode(getActivity(), isMuteindex, isVibrateindex, brighness, standbyindex, devicesize_flag);
                        }
                    }


                } else {
                    flagmodeon = false;
                    editor.putBoolean("modeflag", false);
                    editor.commit();
                    ConstantData.off(getActivity(), devicesize_flag);
                    loadState();
                }
                // Icons are refreshed after the profile or the restore has changed the system
                // settings. The battery service is then contacted in both branches.
                layout_view_display();

                ConstantData.connectToBatteryService(getActivity());

            }
        });

        try {
            // onResume can run many times without a matching unregister. The receiver from the
            // previous resume is dropped here so that two copies never stay registered.
            if (batteryInfoReceiver != null) {
                getActivity().unregisterReceiver(batteryInfoReceiver);
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }

        // Reads every battery extra and stores it in the shared ConstantData.btInfo_Data. It then
        // redraws the ring from that shared copy and refreshes the toggle row.
        batteryInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
                plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // Bundle.getBoolean returns false when the present extra is absent.
                present = intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
                technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
                temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                Log.d("电池电量", "level " + level);
                status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                Log.d("电池电量", "scale " + scale);

                // The percentage uses integer math. For example, level 57 on scale 100 gives 57,
                // and level 3 on scale 4 gives 75. A scale of 0 would throw an ArithmeticException
                // here, and that case is not guarded the way showBatteryLevel guards it.
                currentPercent = (level * 100) / scale;
                // Writing to the shared object lets the GPS, Bluetooth and airplane receivers
                // redraw the ring without a battery intent of their own.
                ConstantData.btInfo_Data.setHealth(health);
                ConstantData.btInfo_Data.setLevel(level);
                ConstantData.btInfo_Data.setPlugged(plugged);
                ConstantData.btInfo_Data.setScale(scale);
                ConstantData.btInfo_Data.setStatus(status);
                ConstantData.btInfo_Data.setTechnology(technology);
                ConstantData.btInfo_Data.setTemperature(temperature);
                ConstantData.btInfo_Data.setVoltage(voltage);
                showBatteryLevel(ConstantData.btInfo_Data.getLevel(), ConstantData.btInfo_Data.getScale());
                layout_view_display();

            }
        };
        ConstantData.connectToBatteryService(getActivity());
        try {
            if (wifireceiver != null) {

                getActivity().unregisterReceiver(wifireceiver);
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }
        try {
            if (bluetoothreceiver != null) {

                getActivity().unregisterReceiver(bluetoothreceiver);
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }
        try {
            if (flightmodereceiver != null) {
                getActivity().unregisterReceiver(flightmodereceiver);
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }

        try {
            if (gpsmodereceiver != null) {
                getActivity().unregisterReceiver(gpsmodereceiver);
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }

        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
        // after registration.
        getActivity().registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        wifireceiver = new BatteryWIFIReceiver();
        getActivity().registerReceiver(wifireceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        bluetoothreceiver = new BatteryBluetoothReceiver();
        getActivity().registerReceiver(bluetoothreceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        flightmodereceiver = new BatteryFlightModeReceiver();
        getActivity().registerReceiver(flightmodereceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        gpsmodereceiver = new BatteryGPSModeReceiver();
        getActivity().registerReceiver(gpsmodereceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // Enabled smart charging shows the close icon at rest. Disabled shows the plain icon with
        // the sliding mTransAnim, which onCreate built before any resume.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("Start_App_on_Charging", false)) {
            mSmartBtn.setImageResource(R.drawable.main_smart_close);
            mSmartBtn.clearAnimation();

        } else {
            mSmartBtn.setImageResource(R.drawable.main_smart);
            mSmartBtn.startAnimation(mTransAnim);

        }

    }

    /**
     * Same icon and animation choice as the end of onResume, exposed so it can run outside a
     * resume.
     */
    public void updateSmart() {
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("Start_App_on_Charging", false)) {
            mSmartBtn.setImageResource(R.drawable.main_smart_close);
            mSmartBtn.clearAnimation();

        } else {
            mSmartBtn.setImageResource(R.drawable.main_smart);
            mSmartBtn.startAnimation(mTransAnim);

        }
    }

    /*** call function to display view on screen ***/

    public void layout_view_display() {
        layout_for_options();

    }


    @SuppressLint("NewApi")
    private void layout_for_options() {
        //**** screen size for multiscreen view ****//

        if (ConstantData.devicesize_flag > 3) {

            txtwifi.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtbluetoothoption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtbrightnessoption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtgpsoption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtFlightmodeoption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtData.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtSound.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtTimeout.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));

        } else if (ConstantData.screenwidth <= 480) {

            txtwifi.setVisibility(View.GONE);
            txtbluetoothoption.setVisibility(View.GONE);
            txtgpsoption.setVisibility(View.GONE);
            txtFlightmodeoption.setVisibility(View.GONE);
            txtbrightnessoption.setVisibility(View.GONE);
            txtData.setVisibility(View.GONE);
            txtSound.setVisibility(View.GONE);
            txtTimeout.setVisibility(View.GONE);
        }

        // ********* get device screen timeout and show options as per required *********//

        setTimeout = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);

        Log.e("getTimeout", "" + setTimeout);

        if (setTimeout == 15000) {
            imgbtnTimeout.setImageResource(R.drawable.timeout_15s36);
        } else if (setTimeout == 30000) {
            imgbtnTimeout.setImageResource(R.drawable.timeout_30s_36);
        } else if (setTimeout == 60000) {
            imgbtnTimeout.setImageResource(R.drawable.timeout_1m_36);
        } else if (setTimeout == 120000) {
            imgbtnTimeout.setImageResource(R.drawable.timeout_2m_36);
        } else if (setTimeout == 600000) {
            imgbtnTimeout.setImageResource(R.drawable.timeout_10m_36);
        } else if (setTimeout == 1800000) {
            imgbtnTimeout.setImageResource(R.drawable.timeout_30m_36);
        } else {
            imgbtnTimeout.setImageResource(R.drawable.timeout_15s36);
        }

        //*********** get device sound mode and show options as per required ************//
        if (devicesize_flag >= 3) {

            sound_mode = audio_mngr.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (sound_mode <= 0) {
                imgbtnSound.setImageResource(R.drawable.silent_32);

            } else if (sound_mode <= 2) {
                imgbtnSound.setImageResource(R.drawable.sound_1_32);

            } else {
                if (sound_mode > 4 && sound_mode >= 7) {
                    if (sound_mode >= 7) {
                        imgbtnSound.setImageResource(R.drawable.sound_3_32);
                    }
                } else {
                    imgbtnSound.setImageResource(R.drawable.sound_2_32);
                }
            }
        } else {
            // Smaller screens show the ringer mode instead: silent, vibrate or normal.
            sound_mode = audio_mngr.getRingerMode();

            if (sound_mode == AudioManager.RINGER_MODE_SILENT) {
                imgbtnSound.setImageResource(R.drawable.silent_32);
            } else if (sound_mode == AudioManager.RINGER_MODE_VIBRATE) {
                imgbtnSound.setImageResource(R.drawable.vibrate_32);
            } else if (sound_mode == AudioManager.RINGER_MODE_NORMAL) {
                imgbtnSound.setImageResource(R.drawable.sound_3_32);
            }
        }


        //********** get device brightness mode and show options as per required ***********//
        window = getActivity().getWindow();
        lp = window.getAttributes();

        try {
            curBrightnessValue = android.provider.Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            Log.e("curBrightnessValue", "" + curBrightnessValue);
        } catch (Settings.SettingNotFoundException ex) {
            ex.printStackTrace();
            Log.e("Exception", ex.toString());
            curBrightnessValue = 25;
            Toast.makeText(getActivity(), getResources().getString(R.string.Setting_Not_Found), Toast.LENGTH_SHORT).show();
        }

        // Buckets: 1 to 25 gives step 1, 26 to 63 step 2, 64 to 127 step 3, 128 to 191 step 4, and
        // 192 to 255 step 0 with the fullest icon. For example, 100 gives step 3, and the next tap
        // moves to step 4 at 0.75. A reading of 0 leaves the step and icon unchanged.
        if (curBrightnessValue != 0) {
            if (curBrightnessValue <= 25) {
                brighnessvalue = 1;
                imgbtnbrightness.setImageResource(R.drawable.brightness_1_36);
            } else if (curBrightnessValue <= 63) {
                brighnessvalue = 2;
                imgbtnbrightness.setImageResource(R.drawable.brightness_2_36);
            } else if (curBrightnessValue <= 127) {
                brighnessvalue = 3;
                imgbtnbrightness.setImageResource(R.drawable.brightness_3_36);
            } else if (curBrightnessValue <= 191) {
                brighnessvalue = 4;
                imgbtnbrightness.setImageResource(R.drawable.brightness_4_36);
            } else if (curBrightnessValue <= 255) {
                brighnessvalue = 0;
                imgbtnbrightness.setImageResource(R.drawable.brightness_5_36);
            }

        }

        //******** get device bluetooth mode and show on and off on device *************//

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth hardware, this toast appears on every refresh of the row.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), R.string.Device_does_not_support_Bluetooth, Toast.LENGTH_SHORT).show();
        } else {
            // Only the stable ON and OFF states change the icon. During TURNING_ON or TURNING_OFF
            // the previous icon stays until the receiver refreshes again.
            if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                imgbtnbluetooth.setImageResource(R.drawable.bluetooh_36);
            } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                imgbtnbluetooth.setImageResource(R.drawable.bluetooh36);
            }
        }
        //******** get device wifi mode and show on and off on device *************//
        wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {

            imgbtnwifi.setImageResource(R.drawable.wifi_36);

        } else {
            imgbtnwifi.setImageResource(R.drawable.wifi36);

        }


        //******** get device gps mode and show on and off on device *************//

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.e("gps_enabled", "" + gps_enabled);

        if (gps_enabled) {
            imgbtngps.setImageResource(R.drawable.gps_36);

        } else {
            imgbtngps.setImageResource(R.drawable.gps36);

        }

        //******** get device flight mode and show on and off on device *************//

        try {
            // Airplane mode lives in Settings.System below API 17 and in Settings.Global from API
            // 17 on. A missing value counts as off.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                flightmode_enable = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
            } else {
                flightmode_enable = Settings.Global.getInt(getActivity().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
            }

            if (flightmode_enable) {
                imgbtnFlightmode.setImageResource(R.drawable.flight_36);

            } else {
                imgbtnFlightmode.setImageResource(R.drawable.flight36);

            }
            Log.e("flightmode_enable", "" + flightmode_enable);

        } catch (Exception ex) {
            Toast.makeText(getActivity(), getResources().getString(R.string.Setting_Not_Found), Toast.LENGTH_SHORT).show();
        }

        //******** get device mobile data and show on and off on device *************//

        mobiledata = isMobileDataEnabled();

        if (mobiledata) {
            imgbtnData.setImageResource(R.drawable.data_36);

        } else {
            imgbtnData.setImageResource(R.drawable.data36);

        }

        /********* action on click ********/

        llData.setOnClickListener(new View.OnClickListener() { // on/off mobile data

            @Override
            public void onClick(View v) {
                mobiledata = isMobileDataEnabled();
                if (mobiledata) {
                    turnOnDataConnection(false, getActivity());

                    imgbtnData.setImageResource(R.drawable.data36);
                } else {
                    turnOnDataConnection(true, getActivity());

                    imgbtnData.setImageResource(R.drawable.data_36);

                }

            }

        });


        // Cycles 15 s, 30 s, 1 min, 2 min, 10 min, 30 min and back to 15 s. The current
        // milliseconds are turned into the index of the next step. For example, 60000 gives index
        // 3, which setTimeout_screen_off writes as 120000. Any unlisted value restarts at index 0,
        // which is 15 s.
        llTimeout.setOnClickListener(new View.OnClickListener() { // on/off set time out

            @Override
            public void onClick(View v) {
                setTimeout = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
                Log.e("setTimeout", "" + setTimeout);

                if (setTimeout == 15000) {
                    setTimeout = 1;
                    imgbtnTimeout.setImageResource(R.drawable.timeout_30s_36);

                } else if (setTimeout == 30000) {
                    setTimeout = 2;
                    imgbtnTimeout.setImageResource(R.drawable.timeout_1m_36);

                } else if (setTimeout == 60000) {
                    setTimeout = 3;
                    imgbtnTimeout.setImageResource(R.drawable.timeout_2m_36);

                } else if (setTimeout == 120000) {
                    setTimeout = 4;
                    imgbtnTimeout.setImageResource(R.drawable.timeout_10m_36);

                } else if (setTimeout == 600000) {
                    setTimeout = 5;
                    imgbtnTimeout.setImageResource(R.drawable.timeout_30m_36);

                } else if (setTimeout == 1800000) {
                    setTimeout = 0;
                    imgbtnTimeout.setImageResource(R.drawable.timeout_15s36);

                } else {
                    setTimeout = 0;
                    imgbtnTimeout.setImageResource(R.drawable.timeout_15s36);

                }

                setTimeout_screen_off(setTimeout);
            }

        });


        llSound.setOnClickListener(new View.OnClickListener() { // on/off device sound

            @Override
            public void onClick(View v) {

                // On large screens the tap cycles volume: 7 or more goes to 0, 0 goes to 2, 1 to 2
                // goes to 4, and 3 to 6 goes to 7. Music and notification streams are set
                // together. A flags value of 0 shows no volume panel.
                if (devicesize_flag >= 3) {
                    sound_mode = audio_mngr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    Log.e("sound_mode", "" + sound_mode);

                    if (sound_mode >= 7) {

                        imgbtnSound.setImageResource(R.drawable.silent_32);
                        audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);

                    } else {
                        if (sound_mode <= 0) {

                            imgbtnSound.setImageResource(R.drawable.sound_1_32);
                            audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
                            audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 2, 0);
                        } else {
                            if (sound_mode <= 2) {

                                imgbtnSound.setImageResource(R.drawable.sound_2_32);
                                audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
                                audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 4, 0);
                            } else {
                                if (sound_mode <= 4 || sound_mode < 7) {

                                    imgbtnSound.setImageResource(R.drawable.sound_3_32);
                                    audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
                                    audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 7, 0);
                                }
                            }

                        }
                    }
                } else {


                    //************ smaller devices cycle through the ringer modes *************//

                    sound_mode = audio_mngr.getRingerMode();
                    // The ringer cycle is normal, then silent, then vibrate, then normal again.
                    // The step just applied is also stored under "sound_mode" as 0, 1 or 2.
                    // Android 7+ refuses a change into or out of silent without Do Not Disturb
                    // access; its grant screen is opened instead.
                    try {
                        if (sound_mode == AudioManager.RINGER_MODE_NORMAL) {
                            imgbtnSound.setImageResource(R.drawable.silent_32);
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            editor.putInt("sound_mode", 0);
                            editor.commit();

                        } else if (sound_mode == AudioManager.RINGER_MODE_SILENT) {
                            imgbtnSound.setImageResource(R.drawable.vibrate_32);
                            editor.putInt("sound_mode", 1);
                            editor.commit();
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                        } else if (sound_mode == AudioManager.RINGER_MODE_VIBRATE) {
                            imgbtnSound.setImageResource(R.drawable.sound_3_32);
                            editor.putInt("sound_mode", 2);
                            editor.commit();
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        }
                    } catch (SecurityException e) {
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                    }

                }

            }

        });

        // The icon is set at once from the requested state rather than from a later broadcast.
        llwifi.setOnClickListener(new View.OnClickListener() { // on/off wifi

            @Override
            public void onClick(View v) {
                if (wifiManager.isWifiEnabled()) {

                    wifiManager.setWifiEnabled(false);

                    imgbtnwifi.setImageResource(R.drawable.wifi36);

                } else {
                    wifiManager.setWifiEnabled(true);


                    imgbtnwifi.setImageResource(R.drawable.wifi_36);

                }

            }

        });

        // ON turns off. OFF and TURNING_OFF turn on. TURNING_ON does nothing. Any exception from
        // the adapter, such as a missing permission, is swallowed, and the icon keeps its last
        // value.
        llbluetooth.setOnClickListener(new View.OnClickListener() { // on/off bluetooth

            @Override
            public void onClick(View v) {
                try {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter == null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.Device_does_not_support_Bluetooth), Toast.LENGTH_SHORT).show();
                    } else {
                        if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {

                            mBluetoothAdapter.disable();
                            imgbtnbluetooth.setImageResource(R.drawable.bluetooh36);

                        } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                            mBluetoothAdapter.enable();
                            imgbtnbluetooth.setImageResource(R.drawable.bluetooh_36);

                        } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
                            mBluetoothAdapter.enable();
                            imgbtnbluetooth.setImageResource(R.drawable.bluetooh_36);

                        }

                    }
                } catch (Exception ex) {
                }

            }

        });

        // Both states open the location settings screen, differing only in request code 0 or 1.
        // The icon is refreshed later by the GPS receiver on PROVIDERS_CHANGED_ACTION.
        llgps.setOnClickListener(new View.OnClickListener() { // on/off gps mode

            @Override
            public void onClick(View v) {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gps_enabled) { // send user to setting page

                    startActivityForResult(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);

                } else { // send user to setting page

                    startActivityForResult(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);

                }

            }

        });

        // Below API 17 the setting is written directly and the change is broadcast with a "state"
        // extra. From API 17 on, the airplane-mode settings screen is opened instead.
        llFlightmode.setOnClickListener(new View.OnClickListener() { // on/off flight mode

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    flightmode_enable = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;

                } else {
                    flightmode_enable = Settings.Global.getInt(getActivity().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

                }

                if (flightmode_enable) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // Inside this branch flightmode_enable is true, so the expression writes 0
                        // and the extra carries false.
                        Settings.System.putInt(getActivity().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, flightmode_enable ? 0 : 1);

                        imgbtnFlightmode.setImageResource(R.drawable.flight36);

                        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                        intent.putExtra("state", !flightmode_enable);
                        getActivity().sendBroadcast(intent);
                    } else {

                        startActivityForResult(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS), 1);


                    }

                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        Settings.System.putInt(getActivity().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, flightmode_enable ? 0 : 1);
                        imgbtnFlightmode.setImageResource(R.drawable.flight_36);

                        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                        intent.putExtra("state", !flightmode_enable);
                        getActivity().sendBroadcast(intent);
                    } else {
                        try {
                            // If the airplane-mode screen cannot be started, the general settings
                            // screen is tried. A failure there is ignored.
                            startActivityForResult(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS), 1);
                        } catch (Exception ex) {
                            try {
                                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1);
                            } catch (Exception ex1) {

                            }
                        }

                    }

                }

            }

        });

        // Steps 1 to 5 map to window brightness 0.1, 0.25, 0.5, 0.75 and 1.0. Reaching 5 resets
        // the counter to 0, so the following tap lands on step 1 again. If layout_for_options left
        // the step at 0, the first tap gives 0.1.
        llbrightness.setOnClickListener(new View.OnClickListener() { // change brightness level

            @Override
            public void onClick(View v) {
                brighnessvalue = brighnessvalue + 1;
                Log.e("brighnessvalue", brighnessvalue + "");

                float brightness = 0.1f;

                if (brighnessvalue == 1) {
                    imgbtnbrightness.setImageResource(R.drawable.brightness_1_36);
                    brightness = 0.1f;
                    lp.screenBrightness = 0.1f;
                } else if (brighnessvalue == 2) {
                    brightness = 0.25f;
                    lp.screenBrightness = 0.25f;
                    imgbtnbrightness.setImageResource(R.drawable.brightness_2_36);
                } else if (brighnessvalue == 3) {
                    brightness = 0.5f;
                    lp.screenBrightness = 0.5f;
                    imgbtnbrightness.setImageResource(R.drawable.brightness_3_36);
                } else if (brighnessvalue == 4) {
                    brightness = 0.75f;
                    lp.screenBrightness = 0.75f;
                    imgbtnbrightness.setImageResource(R.drawable.brightness_4_36);
                } else if (brighnessvalue == 5) {
                    brighnessvalue = 0;
                    brightness = 1.0f;
                    lp.screenBrightness = 1.0f;
                    imgbtnbrightness.setImageResource(R.drawable.brightness_5_36);
                }

                Log.e("brightness", brightness + "");

                // Applies the brightness to this activity's window at once, without waiting for
                // the system setting below.
                window.setAttributes(lp);
                // Assuming the brightness range of the window is 0 to 1
                int sysBackLightValue = (int) (brightness * 255);
                Log.e("SysBackLightValue", "" + sysBackLightValue);
                // The truncated values 25, 63, 127, 191 and 255 fall exactly on the bucket limits
                // in layout_for_options, so a later refresh shows the same step. For example, 0.25
                // × 255 = 63.75 becomes 63, which is step 2. If the write throws, the
                // write-settings grant screen for this package opens instead.
                try {
                    android.provider.Settings.System.putInt(getActivity().getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS, sysBackLightValue);
                }catch (Exception e){
                    Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, packageURI);
                    startActivity(intent);
                }


            }

        });

    }

    /**
     * Skips the update when either value is 0, which avoids a division by zero. For example, level
     * 80 on scale 100 gives 80%, and level 3 on scale 4 gives 75%.
     */
    private void showBatteryLevel(int level, int scale) {

        if (level != 0 && scale != 0) {
            currentPercent = (level * 100) / scale;

            mProgressText.setText(currentPercent + "%");

            mColorProgressView.setPercent(currentPercent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTransAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.2f,
                Animation.RELATIVE_TO_SELF, -0.2f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.0f);
        mTransAnim.setRepeatCount(Animation.INFINITE);
        mTransAnim.setRepeatMode(Animation.REVERSE);
        mTransAnim.setDuration(2000);
    }

    private ImageView mSmartBtn;
    private FrameLayout mAdviewLayout;
    private boolean mIsShowBanner = false;

    /**
     * Runs at most once per fragment instance, because of mIsShowBanner. The container is resized
     * to 250 dp (500 px at density 2.0) and the native ad view is centered in it. The cast
     * requires the container's parent to be a LinearLayout. A failure while adding the ad view is
     * swallowed.
     */
    public void ShowBanner() {
        if (mIsShowBanner) return;
        mIsShowBanner = true;
        mAdviewLayout.getHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAdviewLayout.getLayoutParams();
        float dp = 250f;
        float density = getResources().getDisplayMetrics().density;
        params.height = (int) (dp * density);

        mAdviewLayout.setLayoutParams(params);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        try {
            mAdviewLayout.addView(Plugins.adNative("MainActivity"), params1);
        } catch (Exception e) {



        }
    }


    /**
     * Finds every view the rest of the class uses. It must run before initData and onResume, which
     * dereference these fields without null checks.
     */
    private void initView() {
        mSmartBtn = (ImageView) mContentView.findViewById(R.id.smart_btn);
        mAdviewLayout = (FrameLayout) mContentView.findViewById(R.id.adview_layout);

        txtwifi = (TextView) mContentView.findViewById(R.id.txtwifioption);

        txtbluetoothoption = (TextView) mContentView.findViewById(R.id.txtbluetoothoption);
        txtbrightnessoption = (TextView) mContentView.findViewById(R.id.txtbrightnessoption);
        txtgpsoption = (TextView) mContentView.findViewById(R.id.txtgpsoption);
        txtFlightmodeoption = (TextView) mContentView.findViewById(R.id.txtFlightmodeoption);
        txtData = (TextView) mContentView.findViewById(R.id.txtData);
        txtSound = (TextView) mContentView.findViewById(R.id.txtSound);
        txtTimeout = (TextView) mContentView.findViewById(R.id.txtTimeout);

        imgbtnwifi = (ImageView) mContentView.findViewById(R.id.imgbtnwifi);

        imgbtnbluetooth = (ImageView) mContentView.findViewById(R.id.imgbtnbluetooth);
        imgbtngps = (ImageView) mContentView.findViewById(R.id.imgbtngps);
        imgbtnFlightmode = (ImageView) mContentView.findViewById(R.id.imgbtnFlightmode);
        imgbtnbrightness = (ImageView) mContentView.findViewById(R.id.imgbtnbrightness);

        imgbtnData = (ImageView) mContentView.findViewById(R.id.imgbtnData);
        imgbtnSound = (ImageView) mContentView.findViewById(R.id.imgbtnSound);
        imgbtnTimeout = (ImageView) mContentView.findViewById(R.id.imgbtnTimeout);

        llwifi = (LinearLayout) mContentView.findViewById(R.id.llwifi);

        llbluetooth = (LinearLayout) mContentView.findViewById(R.id.llbluetooth);
        llgps = (LinearLayout) mContentView.findViewById(R.id.llgps);
        llFlightmode = (LinearLayout) mContentView.findViewById(R.id.llFlightmode);
        llData = (LinearLayout) mContentView.findViewById(R.id.llData);
        llSound = (LinearLayout) mContentView.findViewById(R.id.llSound);
        llTimeout = (LinearLayout) mContentView.findViewById(R.id.llTimeout);
        llbrightness = (LinearLayout) mContentView.findViewById(R.id.llbrightness);
        ll_optionview = (LinearLayout) mContentView.findViewById(R.id.ll_optionview);

        // The same view gets an anonymous listener in initData and again in onResume, which
        // replaces this one; both open BT_Setting.
        mSetBtn = (ImageButton) mContentView.findViewById(R.id.imgbtnmodesetting);
        mSetBtn.setOnClickListener(this);

        mColorProgressView = (ColorfulRingProgressView) mContentView.findViewById(R.id.progressview);
        mColorProgressView.setStartAngle(-150.0f);

        mProgressText = (TextView) mContentView.findViewById(R.id.progress_text);
        mProgressText.setOnClickListener(this);

    }

    private TranslateAnimation mTransAnim;
    private View mContentView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mContentView = inflater.inflate(R.layout.fragment_top_layout, container, false);

        initView();
        initData();

        return mContentView;
    }

    /**
     * Sets the lifetime flags that onDestroy reverses and records the screen size in ConstantData
     * and preferences. It counts creations in "ad_counter", wires the mode switch and buttons, and
     * fills the ConstantData lookup tables.
     */
    private void initData() {


        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        editor.putBoolean("connecting_plug", true);
        editor.commit();

        llmain = (LinearLayout) mContentView.findViewById(R.id.llmain);
        slide_in_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
        llmain.startAnimation(slide_in_left);

        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        memClass = activityManager.getMemoryClass();

        // Use 1/10th of the available memory for this memory cache.
        cacheSize = 1024 * 1024 * memClass / 10;

        // For example, a memory class of 128 gives 1024 × 1024 × 128 / 10 = 13421772 bytes. sizeOf
        // returns bytes to match: a 100 × 100 ARGB_8888 bitmap has 400 row bytes × 100 rows =
        // 40000.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getHeight() * bitmap.getRowBytes();
            }
        };

        // Fades from full to 10% opacity over 800 ms and back, repeating without end.
        mAlphaAnim = new AlphaAnimation(1.0f, 0.1f);
        mAlphaAnim.setDuration(800);
        mAlphaAnim.setRepeatMode(Animation.REVERSE);
        mAlphaAnim.setRepeatCount(Animation.INFINITE);


        /***** initialize the width and height of screen *******/

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Pixel size of the default display in its current orientation, so the 480 px label test
        // depends on how the device is held.
        width = display.getWidth();
        height = display.getHeight();
        ConstantData.screenwidth = width;
        ConstantData.screenheight = height;
        Log.e("width", "" + width);
        Log.e("height", "" + height);

        Log.e("Build.VERSION.SDK_INT", "" + Build.VERSION.SDK_INT);

        // Stored in three places, so that layout_for_options (ConstantData) and later launches
        // (preferences) see the same category. The read-back at 1114 returns the value just
        // committed.
        devicesize_flag = getScreenSizeCategory(getActivity());
        ConstantData.devicesize_flag = devicesize_flag;
        editor.putInt("devicesize_flag", devicesize_flag);
        editor.commit();

        // The first launch reads the default 0 and stores 1. The read-back after commit returns
        // the same number.
        ad_counter = preferences.getInt("ad_counter", 0);
        devicesize_flag = preferences.getInt("devicesize_flag", 0);


        ad_counter++;
        editor.putInt("ad_counter", ad_counter);
        editor.commit();
        ad_counter = preferences.getInt("ad_counter", 0);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        audio_mngr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        txtmode = (TextView) mContentView.findViewById(R.id.txtmode);

        mContentView.findViewById(R.id.txtoptimize).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), BT_Optimize_screen.class));
                    }
                });

        notificationMgr = (NotificationManager)
                getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        ll_optionview = (LinearLayout) mContentView.findViewById(R.id.ll_optionview);

        // "startflag" stays false for the whole life of the fragment; onDestroy sets it to true.
        editor.putBoolean("startflag", false);
        editor.commit();

        modeprefdata = preferences.getInt("mode", 1);
        modebooleanflag = preferences.getBoolean("modeflag", false);

        if (modeprefdata == 1) {
            txtmode.setText(R.string.Super_Power_Saving_Mode);

        }

        if (modeprefdata == 2) {
            txtmode.setText(R.string.Sleep_Mode);
        }
        if (modeprefdata == 3) {
            txtmode.setText(R.string.Advanced_Customized_Mode);
        }

        imgbtnmodeon = (SwitchCompat) mContentView.findViewById(R.id.imgbtnmodeon);
        imgbtnmodesetting = (ImageButton) mContentView.findViewById(R.id.imgbtnmodesetting);
        imgbtnmodesetting.setOnClickListener(new View.OnClickListener() { // mode battery setting
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BT_Setting.class));

            }
        });


        imgbtnmodeon.setChecked(modebooleanflag);

        // This listener is active only until the first onResume replaces it. Unlike that copy, it
        // calls loadState before ConstantData.off when unchecked.
        imgbtnmodeon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saveState();
                    editor.putBoolean("modeflag", true);
                    editor.commit();
                    flagmodeon = true;

                    if (modeprefdata == 1) {
                        ConstantData.super_Powersaving(getActivity(), devicesize_flag);
                    }
                    if (modeprefdata == 2) {
                        ConstantData.sleep_mode(getActivity(), devicesize_flag);
                    }

                    if (modeprefdata == 3) {
                        stradMode_data = preferences.getString("adMode_data", "");
                        Gson gson = new Gson();

                        advanceModeData = new Advance_Mode_data();
                        if (!stradMode_data.equalsIgnoreCase("")) {

                            advanceModeData = gson.fromJson(stradMode_data, Advance_Mode_data.class);

                            brighness = advanceModeData.getBrightness();
                            standbyindex = advanceModeData.getStandbytime();
                            isMuteindex = advanceModeData.isMute();
                            isVibrateindex = advanceModeData.isVibrate();

                            Log.e("standbyindex", standbyindex + "");
                            Log.e("brighness", brighness + "");
                            ConstantData.customize_mode(getActivity(), isMuteindex, isVibrateindex, brighness, standbyindex, devicesize_flag);
                        }
                    }


                } else {
                    loadState();
                    flagmodeon = false;
                    editor.putBoolean("modeflag", false);
                    editor.commit();
                    ConstantData.off(getActivity(), devicesize_flag);
                }

                layout_view_display();

                ConstantData.connectToBatteryService(getActivity());

            }
        });


        // Keys are the decimal strings of BatteryManager codes. For example, a health extra of 3
        // is looked up as "3" and gives "Over Heat". Each initData call re-puts the same keys,
        // replacing the entries rather than adding new ones.
        ConstantData.bat_health_hashTable.put("0", "Unknown");
        ConstantData.bat_health_hashTable.put("1", "Unknown");
        ConstantData.bat_health_hashTable.put("2", "Good");
        ConstantData.bat_health_hashTable.put("3", "Over Heat");
        ConstantData.bat_health_hashTable.put("4", "Dead");
        ConstantData.bat_health_hashTable.put("5", "Over Voltage");
        ConstantData.bat_health_hashTable.put("6", "Unspecified Failure");
        ConstantData.bat_health_hashTable.put("7", "Cold");

        ConstantData.bat_status_hashTable.put("0", "Unknown");
        ConstantData.bat_status_hashTable.put("1", "Unknown");
        ConstantData.bat_status_hashTable.put("2", "Charging");
        ConstantData.bat_status_hashTable.put("3", "Discharging");
        ConstantData.bat_status_hashTable.put("4", "Not Charging");
        ConstantData.bat_status_hashTable.put("5", "Full");

        ConstantData.bat_plugged_hashTable.put("0", "Unknown");
        ConstantData.bat_plugged_hashTable.put("1", "AC");
        ConstantData.bat_plugged_hashTable.put("2", "USB");
        ConstantData.bat_plugged_hashTable.put("3", "Unknown");
        ConstantData.bat_plugged_hashTable.put("4", "Wireless");

        mContentView.findViewById(R.id.gift_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View d) {
                        AsyncDownloadService.display(d.getContext());
                    }
                });

        // The dialog is chosen from the stored flag at tap time, so an enabled flag offers closing
        // and a disabled one offers opening.
        mSmartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("Start_App_on_Charging", false)) {
                    showCloseSmartChargeDialog();
                } else {
                    showOpenSmartChargeDialog();
                }
            }
        });
    }

    /**
     * Only one smart-charge dialog exists at a time. Each show method dismisses the previous
     * dialog before building a new one.
     */
    private DialogPlus mDialogPlus;

    /**
     * Confirming stores the flag true with apply, stops the slide animation and shows the close
     * icon. Tapping the title only dismisses the dialog.
     */
    private void showOpenSmartChargeDialog() {
        if (mDialogPlus != null) {
            mDialogPlus.dismiss();
        }
        Holder holder = new ViewHolder(R.layout.smart_chrage_dialog);
        mDialogPlus = DialogPlus.newDialog(getActivity()).
                setContentHolder(holder).
                setGravity(Gravity.BOTTOM).
                setCancelable(true).
                setExpanded(false).
                setOnDismissListener(new OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogPlus dialog) {

                    }
                }).
                setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialogPlus) {

                    }
                }).
                create();
        mDialogPlus.getHolderView().findViewById(R.id.tv_open).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSmartBtn.clearAnimation();
                        mSmartBtn.setImageResource(R.drawable.main_smart_close);
                        PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .edit().
                                putBoolean("Start_App_on_Charging", true)
                                .apply();
                        Toast.makeText(getActivity(), R.string.success_open_smart_charge, Toast.LENGTH_SHORT).show();
                        if (mDialogPlus != null) {
                            mDialogPlus.dismiss();
                        }
                    }
                });

        mDialogPlus.getHolderView().findViewById(R.id.tv_title).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogPlus.dismiss();
                    }
                });
        mDialogPlus.show();
    }


    /**
     * Mirror of the open dialog. Confirming stores false, restores the plain icon and restarts the
     * slide animation.
     */
    private void showCloseSmartChargeDialog() {
        if (mDialogPlus != null) {
            mDialogPlus.dismiss();
        }
        Holder holder = new ViewHolder(R.layout.smart_chrage_dialog_close);
        mDialogPlus = DialogPlus.newDialog(getActivity()).
                setContentHolder(holder).
                setGravity(Gravity.BOTTOM).
                setCancelable(true).
                setExpanded(false).
                setOnDismissListener(new OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogPlus dialog) {

                    }
                }).
                setOnBackPressListener(new OnBackPressListener() {
                    @Override
                    public void onBackPressed(DialogPlus dialogPlus) {

                    }
                }).
                create();
        mDialogPlus.getHolderView().findViewById(R.id.tv_close).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .edit().
                                putBoolean("Start_App_on_Charging", false)
                                .apply();
                        mSmartBtn.setImageResource(R.drawable.main_smart);
                        mSmartBtn.startAnimation(mTransAnim);
                        Toast.makeText(getActivity(), R.string.success_close_smart_charge, Toast.LENGTH_SHORT).show();
                        if (mDialogPlus != null) {
                            mDialogPlus.dismiss();
                        }
                    }
                });

        mDialogPlus.getHolderView().findViewById(R.id.tv_title).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogPlus.dismiss();
                    }
                });
        mDialogPlus.show();
    }


    // on/off set timeout funciton

    private void setTimeout_screen_off(int pos) {
        int time = -1;
        switch (pos) {
            case 0:
                time = 15 * 1000;
                break;
            case 1:
                time = 30 * 1000;
                break;
            case 2:
                time = 60 * 1000;
                break;
            case 3:
                time = 2 * 60 * 1000;
                break;
            case 4:
                time = 10 * 60 * 1000;
                break;
            case 5:
                time = 30 * 60 * 1000;
                break;
            default:
                break;
        }
        // Without the write-settings grant the write throws, and the grant screen is opened
        // instead, as for the brightness row.
        if (time != -1) {
            try {
                Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
            } catch (SecurityException e) {
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getActivity().getPackageName())));
            }
        }
    }

    // identify device screen size category (1 small .. 4 xlarge)

    public int getScreenSizeCategory(Context context) {
        Log.e("screenLayout", context.getResources().getConfiguration().screenLayout + "");
        Log.e("SCREENLAYOUT_SIZE_MASK", "" + Configuration.SCREENLAYOUT_SIZE_MASK);
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean normal = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL);
        boolean small = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL);
        int valueOfscreentype = 2;

        if (small) {
            valueOfscreentype = 1;
        }
        if (normal) {
            valueOfscreentype = 2;
        }
        if (large) {
            valueOfscreentype = 3;
        }
        if (xlarge) {
            valueOfscreentype = 4;
        }


        return valueOfscreentype;

    }


    /*********** gps receiver ************/


    public class BatteryGPSModeReceiver extends BroadcastReceiver {

        /**
         * Ignores the intent's contents. Any provider change redraws the ring from the cached
         * reading and re-reads every toggle.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("GPSMode", "GPSMode state changed");

            showBatteryLevel(ConstantData.btInfo_Data.getLevel(), ConstantData.btInfo_Data.getScale());
            layout_view_display();

        }

    }

    /*********** bluetooth receiver *********/

    public class BatteryBluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only this action is registered, so the test always passes. A missing EXTRA_STATE
            // reads as ERROR and matches no case.
            if (intent.getAction().equals(
                    BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.e("Bluetooth state: ", "STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.e("Bluetooth state: ", "STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.e("Bluetooth state: ", "STATE_ON");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.e("Bluetooth state: ", "STATE_TURNING_ON");
                        break;
                }

            }
            showBatteryLevel(ConstantData.btInfo_Data.getLevel(), ConstantData.btInfo_Data.getScale());
            layout_view_display();
        }

    }

    /*********** airplane mode receiver ********/

    public class BatteryFlightModeReceiver extends BroadcastReceiver {

        /**
         * Any airplane-mode change re-reads every toggle, which also updates the flight icon after
         * the settings screen opened by its row.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("AirplaneMode", "Service state changed");
            showBatteryLevel(ConstantData.btInfo_Data.getLevel(), ConstantData.btInfo_Data.getScale());
            layout_view_display();

        }

    }

    /********* wifi receiver **********/

    public class BatteryWIFIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }

    }


    /**
     * The return value reports only whether the call went through without an exception. On Android
     * 6 and later, mobile data is not toggled at all: the data usage settings screen is opened and
     * true is returned whatever the value of enable.
     */
    boolean turnOnDataConnection(boolean enable, Context context) {

        // On API 23 and later, the data usage activity of the system settings app is started by
        // explicit component. If it is absent, the ActivityNotFoundException is caught and false
        // is returned.
        try {
            // android >= 6, sdk >= 23: open the data usage settings page
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                startActivity(intent);
                return true;
            }
            // all versions < 6 (<23)
            ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Below API 23, reflection reaches the ConnectivityManager's private "mService" field
            // and calls a declared setMobileDataEnabled(boolean) on it. Any missing field or
            // method, or denied access, ends in the catch and returns false.
            Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(conman);

            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);

            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, enable);


            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Looks up a declared method named getMobileDataEnabled on the runtime ConnectivityManager
     * class and invokes it. Any failure, including a null result that cannot be unboxed, leaves
     * the initial false.
     */
    public boolean isMobileDataEnabled() {
        boolean mobileDataEnabled = false; // Assume disabled
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(cm);
            Log.e("mobileDataEnabled", "" + mobileDataEnabled);
        } catch (Exception e) {
        }
        return mobileDataEnabled;
    }

    @Override
    public void onClick(View v) {
        // The ring's percentage text opens the system battery usage screen. When no activity
        // handles that screen, the tap shows "Not Support!" as onResume does.
        switch (v.getId()) {
            // Case labels use resource ids, so they depend on those ids being compile-time
            // constants in this module.
            case R.id.imgbtnmodesetting:
                startActivity(new Intent(getActivity(), BT_Setting.class));
                break;
            case R.id.progress_text:
                try {
                    startActivity(intentBatteryUsage);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Not Support!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Writes the snapshot that loadState restores: Wi-Fi, Bluetooth, music volume, ringer mode,
     * timeout and brightness. It depends on wifiManager and audio_mngr already being set. When the
     * fragment has no context, nothing is saved. Bluetooth is stored as false when there is no
     * adapter.
     */
    private void saveState() {
        Context ctx = getContext();
        if (ctx != null) {
            editor.putBoolean("isWifiEnabled", wifiManager.isWifiEnabled());
            editor.putBoolean("isBluetoothEnabled", mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());

            editor.putInt("streamVolume", audio_mngr.getStreamVolume(AudioManager.STREAM_MUSIC));
            editor.putInt("ringerMode", audio_mngr.getRingerMode());

            editor.putInt("setTimeout", Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
            editor.putInt("curBrightnessValue", android.provider.Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 0));

            editor.apply();
        }
    }

    private void loadState() {

        // Without a saved snapshot, the defaults turn Wi-Fi and Bluetooth off, set the ringer to
        // silent and the music volume to 0, and write 0 for timeout and brightness.
        wifiManager.setWifiEnabled(preferences.getBoolean("isWifiEnabled", false));

        if (mBluetoothAdapter != null) { // a device without Bluetooth has nothing to restore
            if (preferences.getBoolean("isBluetoothEnabled", false)) {
                mBluetoothAdapter.enable();
            } else {
                mBluetoothAdapter.disable();
            }
        }

        audio_mngr.setRingerMode(preferences.getInt("ringerMode", AudioManager.RINGER_MODE_SILENT));

        audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC, preferences.getInt("streamVolume", 0), 0);

        setTimeout = preferences.getInt("setTimeout", 0);
        curBrightnessValue = preferences.getInt("curBrightnessValue", 0);
        // Without the write-settings grant these writes throw, and the grant screen is opened.
        try {
            // Both writes share one try, so if the timeout write throws, the brightness write is
            // skipped as well.
            Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, setTimeout);
            android.provider.Settings.System.putInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, curBrightnessValue);
        } catch (SecurityException e) {
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getActivity().getPackageName())));
        }

    }
}
