/*
 * Feeds a two-page ViewPager with battery details read from the shared ConstantData.btInfo_Data
 * snapshot. FragmentPagerAdapter creates or restores each page fragment, then instantiateItem
 * records it in mPages and gives it its text. update() rewrites the text of every page recorded so
 * far, so callers run it after the snapshot changes. pageText builds each page's text and turns
 * numeric codes into labels through the ConstantData tables.
 */
package norralix.charger.faster.booster.batterysaver.viewpagerdemo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apptool.two.batterysaver.R;

import norralix.charger.faster.booster.batterysaver.data.Battery_Info_data;
import norralix.charger.faster.booster.batterysaver.data.ConstantData;

import java.util.Hashtable;

/**
 * Two pages of battery details from ConstantData.btInfo_Data: health, status and power source,
 * then temperature, voltage and technology. update() shows the latest reading.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    /**
     * Indexed by position, and its length is the page count. A slot stays null until the pager
     * instantiates that page.
     */
    private final DetailsFragment[] mPages = new DetailsFragment[2];

    public MyFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The superclass calls this only when the FragmentManager has no fragment for the position
        // yet. The text is therefore set in instantiateItem, which also covers restored fragments.
        return new DetailsFragment();
    }

    @Override
    public int getCount() {
        return mPages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DetailsFragment page = (DetailsFragment) super.instantiateItem(container, position);
        mPages[position] = page;
        page.show(pageText(position));
        return page;
    }

    public void update() {
        for (int position = 0; position < mPages.length; position++) {
            if (mPages[position] != null) {
                // Pages not yet instantiated are skipped, and they get current text when
                // instantiateItem runs for them.
                mPages[position].show(pageText(position));
            }
        }
        notifyDataSetChanged();
    }

    private String pageText(int position) {
        Battery_Info_data info = ConstantData.btInfo_Data;
        if (position == 0) {
            return mContext.getString(R.string.battery_page_status,
                    label(ConstantData.bat_health_hashTable, info.getHealth()),
                    label(ConstantData.bat_status_hashTable, info.getStatus()),
                    label(ConstantData.bat_plugged_hashTable, info.getPlugged()));
        }
        // Any position other than 0 gets the cell page. Temperature arrives in tenths of a degree,
        // so a reading of 315 shows as 31.5.
        return mContext.getString(R.string.battery_page_cell, info.getTemperature() / 10.0f,
                info.getVoltage(), info.getTechnology());
    }

    private static String label(Hashtable<String, String> table, int value) {
        // Codes are looked up as strings. A code with no entry, such as a health value of 9, falls
        // back to the number itself, "9".
        String label = table.get(String.valueOf(value));
        return label != null ? label : String.valueOf(value);
    }

    /** One page: the text it was last given. */
    public static class DetailsFragment extends Fragment {

        /**
         * Keeps the latest text so that a show() call arriving before onCreateView is not lost;
         * onCreateView applies it.
         */
        private String mText = "";
        private TextView mTextView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mTextView = new TextView(inflater.getContext());
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setText(mText);
            return mTextView;
        }

        void show(String text) {
            mText = text;
            if (mTextView != null) {
                mTextView.setText(text);
            }
        }
    }
}
