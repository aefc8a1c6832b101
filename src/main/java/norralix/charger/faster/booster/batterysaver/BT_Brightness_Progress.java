/*
 * Lets the user choose a screen brightness percentage on a seek bar, then saves it to the default
 * shared preferences under "brightness" and sets ConstantData.advancebrighness when back is
 * pressed. The bar runs in 0–255 units, and the percentage shown is progress * 100 / 255. The
 * starting value is 25% unless mode data is stored as JSON under "adMode_data". In that case it is
 * the saved brightness once the flag is set, or otherwise the mode's own brightness. After each
 * drag, the percentage goes back in the flags of the launching intent, which is returned as the
 * result.
 */
package norralix.charger.faster.booster.batterysaver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.apptool.two.batterysaver.R;
import com.google.gson.Gson;

import norralix.charger.faster.booster.batterysaver.data.Advance_Mode_data;
import norralix.charger.faster.booster.batterysaver.data.ConstantData;

public class BT_Brightness_Progress extends AppCompatActivity {

    private SeekBar brighnesscontroll;
    private TextView txtbrighnesscontroll;
    /**
     * The defaults agree with each other: 25 * 255 / 100 = 63.75, which truncates to 63.
     */
    private int intbrighness = 25, seekbarvalue = 63, percentagevalue;
    private float brighnessvalue;
    private Intent resultIntent;
    private Advance_Mode_data advanceModeData, adMode_data;
    private SharedPreferences preferences;
    private String stradMode_data;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btry_brightness_progress);
        resultIntent = getIntent();

        brighnesscontroll = (SeekBar) findViewById(R.id.brighnesscontroll);
        txtbrighnesscontroll = (TextView) findViewById(R.id.txtbrighnesscontroll);

        txtbrighnesscontroll.setText(intbrighness + " %");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        stradMode_data = preferences.getString("adMode_data", "");


        Gson gson = new Gson();
        // With no stored mode data, the 25% defaults stay and the flag is not consulted.
        if (!stradMode_data.equalsIgnoreCase("")) {
            advanceModeData = gson.fromJson(stradMode_data,
                    Advance_Mode_data.class);
            // The flag is only set by a back press here, so once the user has chosen a value, it
            // wins over the mode's brightness.
            if (ConstantData.advancebrighness) {
                intbrighness = preferences.getInt("brightness", 0);
                txtbrighnesscontroll.setText(intbrighness + " %");
                // For example, 40% becomes 40 * 255 / 100 = 102 on the bar.
                seekbarvalue = (intbrighness * 255) / 100;
            } else {
                intbrighness = advanceModeData.getBrightness();
                txtbrighnesscontroll.setText(intbrighness + " %");
                seekbarvalue = (intbrighness * 255) / 100;
            }

        }

        brighnesscontroll.setProgress(seekbarvalue);
        // The listener is not set yet, so the shown percentage is what back keeps if the bar is
        // left untouched.
        percentagevalue = intbrighness;

        brighnesscontroll.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The floor is applied only when the touch is released: a progress of 10 shows as
                // 10 * 100 / 255 = 3%.
                if (seekbarvalue <= 10) {
                    seekbarvalue = 10;
                    seekBar.setProgress(seekbarvalue);
                }


                // Only logged; the stored and returned value is percentagevalue.
                brighnessvalue = (float) seekbarvalue / 100;
                Log.e("brighnessvalue", brighnessvalue + "");
                percentagevalue = (seekbarvalue * 100) / 255;
                txtbrighnesscontroll.setText(percentagevalue + " %");
                // setResult is only called here, so leaving without dragging returns no RESULT_OK.
                resultIntent.setFlags(percentagevalue);
                setResult(RESULT_OK, resultIntent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Shows the percentage for the last progress before the drag changes it.
                percentagevalue = (seekbarvalue * 100) / 255;
                txtbrighnesscontroll.setText(percentagevalue + " %");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekbarvalue = progress;

                // This only affects what is displayed: a raw progress of 5 shows (15 * 100) / 255
                // = 5%, while seekbarvalue keeps 5.
                if (progress <= 10) {
                    progress = progress + 10;
                }

                percentagevalue = (progress * 100) / 255;
                txtbrighnesscontroll.setText(percentagevalue + " %");

            }
        });

    }

    @Override
    public void onBackPressed() {
        // The activity is finishing, but the save below still runs in this call; commit writes
        // synchronously.
        super.onBackPressed();
        ConstantData.advancebrighness = true;
        editor.putInt("brightness", percentagevalue);
        editor.commit();
    }

}
