/*
 * Builds a single-choice list in code and maps between row and stored value by an offset of one,
 * so row 0 is mode 1. On opening it checks the stored mode, which defaults to 1 when none is
 * saved. A tap writes position + 1 and closes the screen.
 */
package norralix.charger.faster.booster.batterysaver;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.apptool.two.batterysaver.R;

/**
 * Lists the three power-saving modes and stores the chosen one as the default preference "mode":
 * 1 super power saving, 2 sleep, 3 the customized mode.
 */
public class BT_Setting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView modes = new ListView(this);
        setContentView(modes);
        String[] names = {getString(R.string.Super_Power_Saving_Mode), getString(R.string.Sleep_Mode),
                getString(R.string.Advanced_Customized_Mode)};
        modes.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        modes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Example: stored mode 3 checks row 2, the customized mode; an absent key gives 1 and
        // checks row 0.
        modes.setItemChecked(PreferenceManager.getDefaultSharedPreferences(this).getInt("mode", 1) - 1, true);
        modes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PreferenceManager.getDefaultSharedPreferences(BT_Setting.this).edit()
                        .putInt("mode", position + 1).commit();
                // Closing right after the write leaves the mode for whoever reads the preference
                // next.
                finish();
            }
        });
    }
}
