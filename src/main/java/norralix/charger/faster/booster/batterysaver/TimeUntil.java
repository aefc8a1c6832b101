/*
 * Builds the short clock, weekday and month/day strings for the charging screen, each from the
 * current time in the default time zone and locale.
 */
package norralix.charger.faster.booster.batterysaver;

import android.content.Context;

import com.apptool.two.batterysaver.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUntil {

	public static String formatTimeShort() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String temp = sdf.format(System.currentTimeMillis());
		if (temp != null && temp.length() == 5) {
			// Drops one leading zero from the 24-hour time, so 09:05 becomes 9:05 and 00:30
			// becomes 0:30.
			if (temp.substring(0, 1).equals("0")) {
				temp = temp.substring(1);
			}
		}
		return temp;
	}

	public static String GetStringDataWeek(Context mContext) {
		Calendar c = Calendar.getInstance();
		// Calendar numbers Sunday as 1 through Saturday as 7, so 1 maps to week_7, and 2 through 7
		// map to week_1 through week_6.
		String mWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		// 判断当天星期几
		if ("1".equals(mWeek)) {
			mWeek = mContext.getString(R.string.week_7);
		} else if ("2".equals(mWeek)) {
			mWeek = mContext.getString(R.string.week_1);
		} else if ("3".equals(mWeek)) {
			mWeek = mContext.getString(R.string.week_2);
		} else if ("4".equals(mWeek)) {
			mWeek = mContext.getString(R.string.week_3);
		} else if ("5".equals(mWeek)) {
			mWeek = mContext.getString(R.string.week_4);
		} else if ("6".equals(mWeek)) {
			mWeek = mContext.getString(R.string.week_5);
		} else if ("7".equals(mWeek)) {
			mWeek = mContext.getString(R.string.week_6);
		}
		return mWeek;
	}

	public static String GetStringDataDate() {
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the +1, so March 7 gives 03/07.
		String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
		String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		if (mMonth.length() == 1) {
			mMonth = "0" + mMonth;
		}
		if (mDay.length() == 1) {
			mDay = "0" + mDay;
		}
		return mMonth + "/" + mDay;
	}
}
