/*
 * Shows the device's battery charge as a circular wave and a three-stage charge progress row,
 * together with a paged child-fragment area and a mode-settings button. onCreateView inflates the
 * layout and initView wires up every view, animation and listener. onResume starts the wave and
 * registers mBatchargeReceiver for ACTION_BATTERY_CHANGED, and onPause stops both. Each battery
 * broadcast copies its extras into fields and into the shared ConstantData.btInfo_Data model, then
 * showBatteryLevel redraws the wave and stage row and the pager adapter is refreshed. Touching a
 * stage icon calls pop_up_view, which keeps at most one hint popup on screen and closes it after
 * about two seconds.
 */
package norralix.charger.faster.booster.batterysaver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.apptool.two.batterysaver.R;

import norralix.charger.faster.booster.batterysaver.data.ConstantData;
import norralix.charger.faster.booster.batterysaver.view.WaveHelper;
import norralix.charger.faster.booster.batterysaver.view.WaveView;
import norralix.charger.faster.booster.batterysaver.viewpagerdemo.MyFragmentPagerAdapter;

import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

/**
 * Lifecycle methods and the receiver all call getActivity() without a null check, so they expect
 * the fragment to be attached to an activity.
 */
public class MainBomFragment extends Fragment {

    /**
     * Root of the inflated layout; it is set once in onCreateView and every findViewById in
     * initView searches it.
     */
    private View mContentview = null;
    private ViewPager mViewpager = null;
    private CircleIndicator mIndicator = null;
    private MyFragmentPagerAdapter pagerAdapter;
    private WaveView mWaveview = null;
    private WaveHelper mWaveHelper;
    private AlphaAnimation mAlphaAnim;
    private LinearLayout llbtcharge;
    /**
     * rotate is shared by whichever stage circle is currently ongoing; slideRight plays once each
     * time the view is built.
     */
    private Animation rotate, slideRight;
    /**
     * These fields hold the last values read from a battery broadcast; each onReceive overwrites
     * them and mirrors them into ConstantData.btInfo_Data.
     */
    private int health;
    private int icon_small;
    private int plugged;
    private boolean present;
    private String technology;
    private int temperature;
    private int voltage;
    private int level;
    private int status;
    private int scale;

    /**
     * Read from the "devicesize_flag" preference in initView, with 0 as the default; a value of 3
     * or more makes pop_up_view use the 27dp arrow margin instead of 33dp.
     */
    private int devicesize_flag;
    /**
     * Charge percentage derived from level and scale; it keeps its previous value when
     * showBatteryLevel receives a zero level or scale.
     */
    private int currentPercent;
    private TextView txtimgchargeicon, txtfastcharge, txtfullcharge, txttricklecharge, txtfastcharge_title, txtfullcharge_title, txttricklecharge_title;
    private ImageView imgchargeicon, imgfastcharge_circle, imgfastcharge, imgfullcharge_circle, imgfullcharge, imgtricklecharge_circle, imgtricklecharge;
    private LinearLayout imgfastcharge_line, imgfullcharge_line;

    /**
     * At most one hint popup exists at a time: pop_up_view dismisses the previous popupWindow
     * before creating another, and the timer task clears the field.
     */
    private View popupView;
    private PopupWindow popupWindow;
    /**
     * Timer and task that dismiss the current popup after a delay.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created on the main thread in initView, so work posted to it from the Timer's background
     * thread runs on the main thread.
     */
    private Handler handler;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Animation fade_in_fade_out;
    /**
     * Only read in onDestroy, which stops the service when this is non-null.
     */
    private Intent charge_serviceIntent;

    private Intent intentBatteryUsage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mContentview = inflater.inflate(R.layout.fragment_bom_layout, container, false);
        initView();
        return mContentview;
    }

    private void initView() {
        mViewpager = (ViewPager) mContentview.findViewById(R.id.pager);
        mIndicator = (CircleIndicator) mContentview.findViewById(R.id.indicator);

        // The child fragment manager keeps the pager's pages owned by this fragment rather than by
        // the activity.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), getActivity());
        mViewpager.setAdapter(pagerAdapter);

        // The indicator's observer redraws its dots whenever the adapter's data set changes, for
        // example after pagerAdapter.update() in the receiver.
        mIndicator.setViewPager(mViewpager);
        pagerAdapter.registerDataSetObserver(mIndicator.getDataSetObserver());

        // Fades from full opacity to 10% over 800 ms, then reverses, and repeats without end.
        mAlphaAnim = new AlphaAnimation(1.0f, 0.1f);
        mAlphaAnim.setDuration(800);
        mAlphaAnim.setRepeatMode(Animation.REVERSE);
        mAlphaAnim.setRepeatCount(Animation.INFINITE);

        mWaveview = (WaveView) mContentview.findViewById(R.id.waveview);
        mWaveview.setShapeType(WaveView.ShapeType.CIRCLE);
        mWaveview.setWaveColor(getResources().getColor(R.color.color_wave_behind),
                getResources().getColor(R.color.color_wave_front));
        // The border width is 8dp converted to pixels, so a density-2 screen gets a 16 px border.
        mWaveview.setBorder((int) (8 * getResources().getDisplayMetrics().density),
                getResources().getColor(R.color.color_wave_border));

        // mWaveHelper drives the wave motion; onResume starts it and onPause cancels it.
        mWaveHelper = new WaveHelper(mWaveview);

        llbtcharge = (LinearLayout) mContentview.findViewById(R.id.llbtcharge);

        slideRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        llbtcharge.startAnimation(slideRight);

        handler = new Handler();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        devicesize_flag = preferences.getInt("devicesize_flag", 0);

        txtimgchargeicon = (TextView) mContentview.findViewById(R.id.txtimgchargeicon);
        imgchargeicon = (ImageView) mContentview.findViewById(R.id.imgchargeicon);
        // Tints the plug icon with a fixed ARGB color; showBatteryLevel shows the icon only when
        // it finds a charging plug type.
        imgchargeicon.setColorFilter(0xfffea700);

        imgfastcharge_circle = (ImageView) mContentview.findViewById(R.id.imgfastcharge_circle);
        imgfastcharge = (ImageView) mContentview.findViewById(R.id.imgfastcharge);
        imgfastcharge_line = (LinearLayout) mContentview.findViewById(R.id.imgfastcharge_line);
        imgfullcharge_circle = (ImageView) mContentview.findViewById(R.id.imgfullcharge_circle);
        imgfullcharge = (ImageView) mContentview.findViewById(R.id.imgfullcharge);
        imgfullcharge_line = (LinearLayout) mContentview.findViewById(R.id.imgfullcharge_line);
        imgtricklecharge_circle = (ImageView) mContentview.findViewById(R.id.imgtricklecharge_circle);
        imgtricklecharge = (ImageView) mContentview.findViewById(R.id.imgtricklecharge);

        txtfastcharge_title = (TextView) mContentview.findViewById(R.id.txtfastcharge_title);
        txtfastcharge = (TextView) mContentview.findViewById(R.id.txtfastcharge);
        txtfullcharge_title = (TextView) mContentview.findViewById(R.id.txtfullcharge_title);
        txtfullcharge = (TextView) mContentview.findViewById(R.id.txtfullcharge);
        txttricklecharge_title = (TextView) mContentview.findViewById(R.id.txttricklecharge_title);
        txttricklecharge = (TextView) mContentview.findViewById(R.id.txttricklecharge);

        // Each stage icon shows its own hint. The listener fires on every touch event, not just
        // the first, so a drag calls pop_up_view repeatedly and each call replaces the previous
        // popup; returning false leaves the event to the view's normal handling.
        imgfastcharge.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drawable's left and top bounds become the x and y offsets for
                // showAsDropDown, which places the popup below the icon.
                Rect r = imgfastcharge.getDrawable().getBounds();
                pop_up_view(imgfastcharge, r.left, r.top, "fastcharge");
                return false;
            }
        });
        imgfullcharge.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rfullcharge = imgfullcharge.getDrawable().getBounds();
                pop_up_view(imgfullcharge, rfullcharge.left, rfullcharge.top, "fullcharge");
                return false;
            }
        });
        imgtricklecharge.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect r = imgtricklecharge.getDrawable().getBounds();
                pop_up_view(imgtricklecharge, r.left, r.top, "tricklecharge");
                return false;
            }
        });

        // Opens BT_Mode_Setting_List using the button's own context.
        mContentview.findViewById(R.id.imgbtnMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), BT_Mode_Setting_List.class));
            }
        });


    }

    /**
     * Builds a full-width hint popup below view and aims its arrow at the touched stage: left for
     * fastcharge, centred for fullcharge, right for tricklecharge. toast_message is compared
     * case-insensitively; any other value leaves the text unset and the arrow with default
     * parameters. x_value and y_value go straight to showAsDropDown.
     */
    @SuppressLint("NewApi")
    public void pop_up_view(View view, int x_value, int y_value, String toast_message) {
        popupView = ((LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_up_text, null);

        LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.custom_toast_main_layout);
        TextView custom_toast_message = (TextView) popupView.findViewById(R.id.custom_toast_message);
        ImageView imageView_up_arrow = (ImageView) popupView.findViewById(R.id.imageView_up_arrow);

        LinearLayout.LayoutParams layoutParams_imageview = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Margins are given in dp and multiplied by density: at density 3, 27dp becomes 81 px and
        // 33dp becomes 99 px after the int cast.
        float density = getResources().getDisplayMetrics().density;

        if (toast_message.equalsIgnoreCase("fastcharge")) {
            custom_toast_message.setText(getString(R.string.Use_Constant));
            layoutParams_imageview.gravity = Gravity.LEFT;

            if (devicesize_flag >= 3) {
                layoutParams_imageview.setMargins((int) (27 * density), 0, 0, 0);
            } else {
                layoutParams_imageview.setMargins((int) (33 * density), 0, 0, 0);
            }
        } else if (toast_message.equalsIgnoreCase("fullcharge")) {
            custom_toast_message.setText(getString(R.string.Reduce_charge));
            layoutParams_imageview.gravity = Gravity.CENTER;
        } else if (toast_message.equalsIgnoreCase("tricklecharge")) {
            custom_toast_message.setText(getString(R.string.Use_Trickle));
            layoutParams_imageview.gravity = Gravity.RIGHT;

            if (devicesize_flag >= 3) {
                layoutParams_imageview.setMargins(0, 0, (int) (27 * density), 0);
            } else {
                layoutParams_imageview.setMargins(0, 0, (int) (33 * density), 0);
            }
        }

        imageView_up_arrow.setLayoutParams(layoutParams_imageview);

        // Closes any popup still on screen so that rapid touches never leave two popups open.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        // A MATCH_PARENT width spans the screen, so the arrow's gravity and margins line it up
        // under the left, middle or right icon.
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        if (popupWindow != null) {
            popupWindow.showAsDropDown(view, x_value, y_value);

            // Cancelling the previous timer drops its pending dismissal, so an earlier delay
            // cannot close this newer popup early.
            if (timer != null) {
                timer.cancel();
            }

            // Dismiss the popup after a short delay
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The task cancels its timer first, so the 100 ms repeat period never runs it
                    // again; only the first run, about 2000 ms after scheduling, dismisses the
                    // popup.
                    if (timer != null) {
                        timer.cancel();
                    }

                    // The timer runs on its own thread, so the dismissal is posted to the
                    // main-thread handler; nulling the field lets the next pop_up_view start
                    // fresh.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (popupWindow != null) {
                                if (popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                popupWindow = null;
                            }
                        }
                    });
                }
            };

            timer = new Timer();
            // The delay is 2000 ms and the period is 100 ms; the cancel at the top of run limits
            // the task to one execution.
            timer.schedule(timerTask, 2000, 100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with mWaveHelper.start() in onResume, so the wave animates only while the fragment
        // is resumed.
        mWaveHelper.cancel();
        // The battery receiver is registered again in onResume.
        getActivity().unregisterReceiver(mBatchargeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        mWaveHelper.start();

        // Draws the last known level from the shared model straight away, before the sticky
        // broadcast arrives; a zero level or scale, as before any broadcast, skips this.
        if (ConstantData.btInfo_Data.getLevel() != 0 && ConstantData.btInfo_Data.getScale() != 0) {
            showBatteryLevel(ConstantData.btInfo_Data.getLevel(), ConstantData.btInfo_Data.getScale());
        }

        intentBatteryUsage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        getActivity().getPackageManager().resolveActivity(intentBatteryUsage, 0);

        // ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current battery state
        // straight to mBatchargeReceiver. This registration happens on every resume and is undone
        // in onPause.
        getActivity().registerReceiver(mBatchargeReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Redraws the wave level and the three-stage progress row. The percentage comes from the
     * arguments, but the plug type comes from ConstantData.btInfo_Data and its label from
     * ConstantData.bat_plugged_hashTable, so the model must already hold the current broadcast.
     */
    private void showBatteryLevel(int level, int batteryScale) {
        if (level != 0 && batteryScale != 0) {
            // A zero level or scale leaves currentPercent unchanged instead of dividing by zero;
            // level 45 on scale 100 gives 45.
            currentPercent = level * 100 / batteryScale;
        }

        if (mWaveview != null) {
            // The percentage becomes a ratio from 0.0 to 1.0, capped at 0.95 so a full battery
            // leaves the wave just below the top: 60% gives 0.6, and 100% gives 1.0, which is
            // drawn as 0.95.
            float batterylevel = (currentPercent * 1.0f) / 100;
            if (batterylevel >= 0.95f) {
                batterylevel = 0.95f;
            }
            mWaveview.setWaterLevelRatio(batterylevel);
        }

        if (ConstantData.btInfo_Data != null && ConstantData.bat_plugged_hashTable != null) {

            // In Android, plugged 0 means running on battery; both 0 and 3 take the not-charging
            // branch, and every other value is shown as charging.
            if (ConstantData.btInfo_Data.getPlugged() != 0 && ConstantData.btInfo_Data.getPlugged() != 3) {
                String strplugged;
                txtimgchargeicon.setVisibility(View.VISIBLE);
                imgchargeicon.setVisibility(View.VISIBLE);
                // The plugged code is looked up as a string key, and the resulting label picks the
                // icon; a label other than AC, USB or Wireless keeps the icon's current image.
                strplugged = ConstantData.bat_plugged_hashTable.get(String.valueOf(ConstantData.btInfo_Data.getPlugged()));
                txtimgchargeicon.setText(strplugged);

                if (strplugged.equalsIgnoreCase("AC")) {
                    imgchargeicon.setImageResource(R.drawable.plug_32);
                } else if (strplugged.equalsIgnoreCase("USB")) {
                    imgchargeicon.setImageResource(R.drawable.usb_32);
                } else if (strplugged.equalsIgnoreCase("Wireless")) {
                    imgchargeicon.setImageResource(R.drawable.wifi36);
                }

                // A fresh fade animation is loaded on each call, so every broadcast restarts the
                // pulse on the plug icon.
                fade_in_fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_fade_out);
                imgchargeicon.startAnimation(fade_in_fade_out);

                // Stage thresholds: 0 to 80% marks fast charge ongoing; 81 to 99% marks it
                // finished with full charge ongoing; 100% marks both finished with trickle
                // ongoing. For example, 85% takes the middle branch, recolours only the first
                // connecting line and spins the full-charge circle.
                if (currentPercent <= 80) {
                    txtfastcharge.setText(getString(R.string.Ongoing));
                    imgfastcharge_circle.setAnimation(rotate);
                    imgfastcharge.setImageResource(R.drawable.fast_charge_32);
                } else if (currentPercent < 100) {
                    txtfastcharge.setText(getString(R.string.Finished));
                    txtfullcharge.setText(getString(R.string.Ongoing));
                    imgfullcharge_circle.setAnimation(rotate);
                    imgfastcharge.setImageResource(R.drawable.fast_charge_32);
                    imgfullcharge.setImageResource(R.drawable.full_charge_32);
                    imgfastcharge_line.setBackgroundColor(getResources().getColor(R.color.charge_line_second_color));
                } else {
                    txtfastcharge.setText(getString(R.string.Finished));
                    txtfullcharge.setText(getString(R.string.Finished));
                    txttricklecharge.setText(getString(R.string.Ongoing));
                    imgtricklecharge_circle.setAnimation(rotate);
                    imgfastcharge.setImageResource(R.drawable.fast_charge_32);
                    imgfullcharge.setImageResource(R.drawable.full_charge_32);
                    imgtricklecharge.setImageResource(R.drawable.trickle_32);
                    imgfastcharge_line.setBackgroundColor(getResources().getColor(R.color.charge_line_second_color));
                    imgfullcharge_line.setBackgroundColor(getResources().getColor(R.color.charge_line_second_color));
                }
            } else {
                // When not charging, all three stages reset to waiting, both lines get the first
                // color again, and the rotations set by earlier charging calls are cleared.
                txtimgchargeicon.setVisibility(View.GONE);
                imgchargeicon.setVisibility(View.GONE);
                txtfastcharge.setText(getString(R.string.Waiting));
                txtfullcharge.setText(getString(R.string.Waiting));
                txttricklecharge.setText(getString(R.string.Waiting));
                imgfastcharge.setImageResource(R.drawable.fast_charge_32);
                imgfullcharge.setImageResource(R.drawable.full_charge_32);
                imgtricklecharge.setImageResource(R.drawable.trickle_32);
                imgfastcharge_line.setBackgroundColor(getResources().getColor(R.color.charge_line_first_color));
                imgfullcharge_line.setBackgroundColor(getResources().getColor(R.color.charge_line_first_color));
                imgfastcharge_circle.setAnimation(null);
                imgfullcharge_circle.setAnimation(null);
                imgtricklecharge_circle.setAnimation(null);
            }
        } else {
            // Without the shared model or the plug table, only the plug icon and its label are
            // hidden; the stage row keeps its last state.
            txtimgchargeicon.setVisibility(View.GONE);
            imgchargeicon.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the recorded charge service and unregisters the receiver, each inside its own try, so
     * an exception from one, such as unregistering a receiver that onPause already removed, is
     * only logged and does not skip the other.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (charge_serviceIntent != null) {
                getActivity().stopService(charge_serviceIntent);
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }
        try {
            if (mBatchargeReceiver != null) {
                getActivity().unregisterReceiver(mBatchargeReceiver);
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }
        super.onDestroy();
    }

    /**
     * Receives ACTION_BATTERY_CHANGED while the fragment is resumed. Each extra is read with 0 or
     * the Bundle default when absent, logged and stored in a field and in the shared model, and
     * then the views and pager are refreshed.
     */
    private BroadcastReceiver mBatchargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //此方法是在主线程中更新UI的
            health = intent.getIntExtra("health", 0);
            Log.e("health", health + "");

            icon_small = intent.getIntExtra("icon-small", 0);
            Log.e("icon_small", icon_small + "");

            plugged = intent.getIntExtra("plugged", 0);
            Log.e("plugged", plugged + "");

            // present and technology are read from the extras Bundle, which gives false and null
            // when a key is missing.
            present = intent.getExtras().getBoolean("present");
            Log.e("present", present + "");

            technology = intent.getExtras().getString("technology");
            Log.e("technology", technology + "");

            temperature = intent.getIntExtra("temperature", 0);
            Log.e("temperature", temperature + "");

            voltage = intent.getIntExtra("voltage", 0);
            Log.e("voltage", voltage + "");

            level = intent.getIntExtra("level", 0);
            Log.e("level", level + "");

            status = intent.getIntExtra("status", 0);
            Log.e("status", status + "");

            scale = intent.getIntExtra("scale", 0);
            Log.e("scale", scale + "");

            // Integer division truncates: level 57 on scale 100 gives 57, and level 199 on scale
            // 200 gives 99. The value is written before the model is updated, and showBatteryLevel
            // below only recomputes it when both inputs are nonzero.
            currentPercent = (level * 100) / scale;

            // The shared model is written before showBatteryLevel runs because that method reads
            // the plug type from the model, not from these fields.
            ConstantData.btInfo_Data.setHealth(health);
            ConstantData.btInfo_Data.setLevel(level);
            ConstantData.btInfo_Data.setPlugged(plugged);
            ConstantData.btInfo_Data.setScale(scale);
            ConstantData.btInfo_Data.setStatus(status);
            ConstantData.btInfo_Data.setTechnology(technology);
            ConstantData.btInfo_Data.setTemperature(temperature);
            ConstantData.btInfo_Data.setVoltage(voltage);

            showBatteryLevel(ConstantData.btInfo_Data.getLevel(), ConstantData.btInfo_Data.getScale());

            // A null adapter is replaced by a new one attached to the pager; otherwise its
            // update() is called after each broadcast.
            if (pagerAdapter == null) {
                pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), getActivity());
                mViewpager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.update();
            }
        }
    };
}
