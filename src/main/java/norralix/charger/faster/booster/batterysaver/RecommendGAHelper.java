/*
 * Wraps one Google Analytics tracker and sends screen views, timing hits and events through it.
 * The constructor sets the tracker up once, so every send method reuses the same tracker and
 * settings.
 */
package norralix.charger.faster.booster.batterysaver;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * GA 工具类
 */
public final class RecommendGAHelper {

    /**
     * Property ID that newTracker binds the tracker to; every hit goes to it.
     */
    private static final String TRACKER_ID = "UA-XXXXXXXX-X";

    private Tracker mTracker;
    private Context mContext;

    public RecommendGAHelper(Context context) {
        mContext = context;
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // With dry run off, hits are actually dispatched to Analytics rather than only built
        // locally.
        analytics.setDryRun(false);

        mTracker = analytics.newTracker(TRACKER_ID);

        // Advertising ID collection and uncaught-exception reporting are on, while automatic
        // activity tracking is off, so screens are recorded only through sendScreenView.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableExceptionReporting(true);
        mTracker.enableAutoActivityTracking(false);
    }

    /**
     * 发送页面记录
     * @param screenView  屏幕名字
     */
    public void sendScreenView(String screenView) {
        // The screen name is set on the tracker, so it also goes out with later hits until the
        // next call changes it.
        mTracker.setScreenName(screenView);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * 发送计时事件
     *
     * @param category 分类
     * @param variable 变量
     * @param value 值
     * @param label  标签
     */
    public void sendTimingEvent(@NonNull String category, @NonNull String variable, long value, @NonNull  String label) {
        mTracker.send(new HitBuilders.TimingBuilder(category, variable, value).setLabel(label).build());
    }

    /**
     * Sends the same timing hit, without a label.
     */
    public void sendTimingEvent(@NonNull String category, @NonNull String variable, long value) {
        mTracker.send(new HitBuilders.TimingBuilder(category, variable, value).build());
    }

    /**
     * 发送事件
     *
     * @param category 事件类型
     * @param action   动作类型
     * @param label    标签
     */
    public void sendEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
        mTracker.send(new HitBuilders.EventBuilder(category, action).setLabel(label).build());
    }


    /**
     * Sends the same event, without a label.
     */
    public void sendEvent(@NonNull String category, @NonNull String action) {
        mTracker.send(new HitBuilders.EventBuilder(category, action).build());
    }

}
