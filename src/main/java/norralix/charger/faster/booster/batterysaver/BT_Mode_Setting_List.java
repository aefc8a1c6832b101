/*
 * Loads the mode once in onCreate, or makes a default object when nothing is stored. It then binds
 * each control to one field of that shared adMode_data. After every change the whole object is
 * serialised again with the cached preferences, so the one stored key follows the screen's state.
 * Brightness is edited on a separate screen and comes back through onActivityResult under
 * REQUEST_BRIGHTNESS.
 */
package norralix.charger.faster.booster.batterysaver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.apptool.two.batterysaver.R;
import com.google.gson.Gson;

import norralix.charger.faster.booster.batterysaver.data.Advance_Mode_data;

/**
 * Edits the customized mode (brightness, standby time, mute, vibrate) and saves each change as
 * JSON under "adMode_data" in the default preferences.
 */
public class BT_Mode_Setting_List extends AppCompatActivity {

    /**
     * Identifies the brightness screen's reply in onActivityResult.
     */
    private static final int REQUEST_BRIGHTNESS = 1;

    private SharedPreferences preferences;
    private Advance_Mode_data adMode_data;
    private TextView txtmodebrightness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_mode_setting_list);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String stradMode_data = preferences.getString("adMode_data", "");
        // An empty string means nothing was saved yet, so the field defaults of Advance_Mode_data
        // apply: brightness 25, standby index 0, mute and vibrate off.
        adMode_data = stradMode_data.equals("") ? new Advance_Mode_data()
                : new Gson().fromJson(stradMode_data, Advance_Mode_data.class);

        txtmodebrightness = (TextView) findViewById(R.id.txtmodebrightness);
        // The label shows the bare stored number with a percent sign, e.g. "25 %".
        txtmodebrightness.setText(adMode_data.getBrightness() + " %");
        findViewById(R.id.llmodebrightness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(BT_Mode_Setting_List.this, BT_Brightness_Progress.class),
                        REQUEST_BRIGHTNESS);
            }
        });

        Spinner spinnerstandby = (Spinner) findViewById(R.id.spinnerstandby);
        spinnerstandby.setAdapter(ArrayAdapter.createFromResource(this, R.array.standby_times,
                android.R.layout.simple_spinner_dropdown_item));
        spinnerstandby.setSelection(adMode_data.getStandbytime());
        spinnerstandby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is stored as it is, the same 0-based index that
                // ConstantData turns into a screen timeout.
                adMode_data.setStandbytime(position);
                save();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        CheckBox chkmute = (CheckBox) findViewById(R.id.chkmute);
        // Set before the listener is attached, so restoring the stored value does not call save().
        chkmute.setChecked(adMode_data.isMute());
        chkmute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adMode_data.setMute(isChecked);
                save();
            }
        });

        CheckBox chkvibrate = (CheckBox) findViewById(R.id.chkvibrate);
        // As with mute, the stored state is restored before the listener exists.
        chkvibrate.setChecked(adMode_data.isVibrate());
        chkvibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adMode_data.setVibrate(isChecked);
                save();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BT_Brightness_Progress hands the percentage back in the intent's flags.
        if (requestCode == REQUEST_BRIGHTNESS && resultCode == RESULT_OK && data != null) {
            // Stored as given, with no range check here; ConstantData.customize_mode later scales
            // it by 255/100, so 40 becomes 40 * 255 / 100 = 102.
            adMode_data.setBrightness(data.getFlags());
            txtmodebrightness.setText(adMode_data.getBrightness() + " %");
            save();
        }
    }

    private void save() {
        // commit() writes synchronously; each change rewrites the full JSON, so all four fields
        // always live under the one key.
        preferences.edit().putString("adMode_data", new Gson().toJson(adMode_data)).commit();
    }
}
