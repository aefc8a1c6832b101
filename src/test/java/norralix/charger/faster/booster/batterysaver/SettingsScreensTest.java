/*
 * Robolectric tests for the screens and dialogs reached from the main screen: the mode list, the
 * custom-mode editor, the brightness picker, the smart-charge dialogs and the optimize screen.
 * Most tests start MainActivity, click a view, and use open to check which activity was requested
 * and then launch it from that same intent. Results are read back from the default
 * SharedPreferences, from view text and from toasts.
 */
package norralix.charger.faster.booster.batterysaver;

import static norralix.charger.faster.booster.batterysaver.MainActivityTest.sendBattery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.apptool.two.batterysaver.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import norralix.charger.faster.booster.batterysaver.data.Advance_Mode_data;
import norralix.charger.faster.booster.batterysaver.data.ConstantData;

/** The screens and dialogs that the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Clicks a view of the main screen and starts the activity that it asked for. */
    private static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the captured intent passes on whatever the main screen put in it; setup
        // runs the screen through create, start and resume.
        return Robolectric.buildActivity(screen, next).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenModeIsStoredAndNamedOnTheMainScreen() {
        sendBattery(50, 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With no mode stored, the label names the super power-saving mode.
        assertEquals(main.get().getString(R.string.Super_Power_Saving_Mode), text(main.get(), R.id.txtmode));

        BT_Setting setting = open(main.get(), R.id.imgbtnmodesetting, BT_Setting.class).get();
        // The mode list has no id of its own; it is taken as the first child of the content view.
        ListView modes = (ListView) ((ViewGroup) setting.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, modes.getCheckedItemPosition());
        // Position 0 was checked by default; clicking position 1 stores mode 2 and finishes the
        // screen.
        modes.performItemClick(null, 1, 1);
        assertEquals(2, preferences.getInt("mode", 0));
        assertTrue(setting.isFinishing());

        // Pausing and resuming makes the main screen reread the stored mode and relabel itself.
        main.pause().resume();
        assertEquals(main.get().getString(R.string.Sleep_Mode), text(main.get(), R.id.txtmode));
    }

    @Test
    public void customModeEditsAreSavedAsJson() {
        MainActivity main = MainActivityTest.start(50, 0);
        BT_Mode_Setting_List list = open(main, R.id.imgbtnMode, BT_Mode_Setting_List.class).get();

        list.findViewById(R.id.llmodebrightness).performClick();
        // The brightness row opens the picker for a result whose value travels in the intent
        // flags: flags 40 are saved as brightness 40 and shown as 40 %.
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(BT_Brightness_Progress.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setFlags(40));
        ((Spinner) list.findViewById(R.id.spinnerstandby)).setSelection(3);
        // Spinner selections are delivered through the main looper, so it is idled before the mute
        // click saves the data.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.chkmute).performClick();

        // The editor stores its state as Gson JSON of Advance_Mode_data under adMode_data.
        Advance_Mode_data saved = new Gson().fromJson(preferences.getString("adMode_data", ""), Advance_Mode_data.class);
        assertEquals(40, saved.getBrightness());
        assertEquals(3, saved.getStandbytime());
        assertTrue(saved.isMute());
        assertFalse(saved.isVibrate());
        assertEquals("40 %", text(list, R.id.txtmodebrightness));
    }

    @Test
    public void brightnessPickerHasAFloorAndKeepsItsValueOnBack() {
        // advancebrighness is a shared static, so it is set before the picker is built; with it
        // false the picker opens at 63, shown as 25 %.
        ConstantData.advancebrighness = false;
        ActivityController<BT_Brightness_Progress> controller =
                Robolectric.buildActivity(BT_Brightness_Progress.class).setup();
        BT_Brightness_Progress picker = controller.get();
        SeekBar bar = (SeekBar) picker.findViewById(R.id.brighnesscontroll);
        assertEquals(63, bar.getProgress());
        assertEquals("25 %", text(picker, R.id.txtbrighnesscontroll));

        // A value under the floor is shown while dragging but raised to 10 on release, and the
        // release sets RESULT_OK with 3 in the result flags.
        bar.setProgress(5);
        assertEquals("5 %", text(picker, R.id.txtbrighnesscontroll));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(10, bar.getProgress());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(3, shadowOf(picker).getResultIntent().getFlags());

        // Back keeps the last released value: progress 102 is saved as 40 under brightness.
        bar.setProgress(102);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        picker.onBackPressed();
        assertEquals(40, preferences.getInt("brightness", 0));

        // With adMode_data present, the reopened picker shows the earlier 40 % at progress 102.
        preferences.edit().putString("adMode_data", new Gson().toJson(new Advance_Mode_data())).commit();
        picker = Robolectric.buildActivity(BT_Brightness_Progress.class).setup().get();
        assertEquals("40 %", text(picker, R.id.txtbrighnesscontroll));
        assertEquals(102, ((SeekBar) picker.findViewById(R.id.brighnesscontroll)).getProgress());
        picker.onBackPressed(); // untouched: the shown value is kept
        assertEquals(40, preferences.getInt("brightness", 0));
    }

    @Test
    public void smartChargeDialogsTurnChargingScreenOnAndOff() {
        MainActivity main = MainActivityTest.start(50, 0);
        // smart_btn opens a dialog whose tv_open and tv_close buttons set Start_App_on_Charging;
        // the looper is idled so the dialog's work and toast run before the checks.
        main.findViewById(R.id.smart_btn).performClick();
        main.findViewById(R.id.tv_open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preferences.getBoolean("Start_App_on_Charging", false));
        assertEquals(main.getString(R.string.success_open_smart_charge), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.smart_btn).performClick();
        main.findViewById(R.id.tv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preferences.getBoolean("Start_App_on_Charging", true));
        assertEquals(main.getString(R.string.success_close_smart_charge), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optimizeAsksTheOtherAppsToStop() {
        // Two other packages are installed, so the optimize result is formatted with a count of 2.
        for (String name : new String[]{"com.example.one", "com.example.two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        MainActivity main = MainActivityTest.start(50, 0);
        BT_Optimize_screen optimize = open(main, R.id.txtoptimize, BT_Optimize_screen.class).get();
        TextView result = (TextView) ((ViewGroup) optimize.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(optimize.getString(R.string.optimize_result, 2), result.getText().toString());
    }
}
