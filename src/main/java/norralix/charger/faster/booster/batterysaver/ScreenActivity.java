/*
 * Shows a full-screen charging view over the lock screen: a clock, a battery bar with a sweeping
 * highlight, an estimated time to full charge, and which of three charging stages is active. A
 * receiver registered in init drives most updates. Minute ticks refresh the clock and date, and
 * each battery change resizes the bar, restarts the sweep, recomputes the estimate and picks the
 * stage. Ads come from two sources that both add views to the same container: the Plugins scene
 * named by NAME, and a native ad loaded in showNativeAd. On the first launch a dialog asks whether
 * to keep this screen on, and ShardUtils stores the answer.
 */
package norralix.charger.faster.booster.batterysaver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apptool.two.batterysaver.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.smartads.Plugins;
import com.smartads.ads.AdType;
import com.smartads.plugin.PluginAdListener;

import norralix.charger.faster.booster.batterysaver.view.SildingFinishLayout;

public class ScreenActivity extends Activity implements View.OnClickListener {
	/**
	 * Scene key passed to every Plugins call, so lifecycle, load and view requests all refer to
	 * the same ad scene.
	 */
	public final static String NAME = "ScreenActivity";
	
	/**
	 * Custom action broadcast on each resume; the receiver also listens for it, but its branch
	 * does nothing.
	 */
	private final static String START_ACTION = "screen.activity.action";
	private final String CATEGORY = "InApp";
	private final String PLAY_ACTION = "AppPlayAction";
	private SildingFinishLayout mFinishLayout = null;
	private IntentFilter mIntentFilter = null;
	/**
	 * Set true in onCreate and onResume, and false in onPause and onDestroy.
	 */
	private boolean mIsActivityRunning = false;
	private TextView mTimeTextView = null;
	private TextView mWeekTextView = null;
	private TextView mDateTextview = null;
	private View mBatteryProgress = null;
	/**
	 * Pixel width of a full bar, set in init to 200dp. At density 3.0 that is 600 px, so a 45%
	 * battery gives a 270 px bar.
	 */
	private int mMaxWidth = 0;
	private View mAnimImg = null;
	private TranslateAnimation translateAnimation = null;
	private TextView mBatteryText = null;
	private TextView mFulltime = null;
	private Toast mToast = null;

	private ImageView mSpeedTopImg = null;
	private ImageView mContinuousTopImg = null;
	private ImageView mTrickleTopImg = null;
	private AlphaAnimation mAlphaAnim = null;
	private TextView mSpeedText = null;
	private TextView mContinuousText = null;
	private TextView mTrickleText = null;
	private ImageView mCompleteImg = null;
	private View mBatteryLayout = null;
	private View mStyleLayout = null;

	private LinearLayout mAnimLayout = null;

	private MediaView nativeAdMedia;

	private AdChoicesView adChoicesView;
	private FrameLayout nativeAdContainer;
	private NativeAd nativeAd;
	
	private boolean ngsLoaded = false;
	private boolean nativeLoaded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsActivityRunning = true;
		// Must run before setContentView, because the platform rejects window feature requests
		// once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets the activity appear over the keyguard and dismiss it when the keyguard is not
		// secure.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.screen_layout);
		// Runs after setContentView because it looks up views; it also registers the receiver.
		init();
		
		Plugins.onEnter(NAME, getApplicationContext());
		Plugins.initNativeAd(NAME);
		Plugins.initNgsAd(NAME);
		
		Plugins.setPluginAdListener(new PluginAdListener(){
			@Override
			public void onReceiveAd(String sceneName, AdType adType) {
				if(adType == AdType.Ngs){
					ngsLoaded = true;
				}else if(adType == AdType.Native){
					nativeLoaded = true;
				}
			}
		});
		
		Plugins.loadNewNgsAd(NAME);
		// The 320 by 250 size is scaled to pixels, so at density 2.0 the request is 640 by 500 px.
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (320 * density);
		int height = (int) (250 * density);
		Plugins.loadNewNativeAd(NAME, width, height); // 320dip * 250dip
		
		// Any failure while placing the plugin's native view is swallowed, so the rest of the
		// screen still appears. The view is centered in the same container that showNativeAd
		// fills.
		try {
			FrameLayout adLayout = (FrameLayout) findViewById(R.id.native_ad_container);
			FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			adLayout.addView(Plugins.adNative(NAME), adLayoutParams);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		Plugins.onResume(NAME, getApplicationContext());
		super.onResume();
		// Sent after super.onResume; the receiver registered in init gets it too, but its
		// START_ACTION branch is empty.
		sendBroadcast(new Intent(START_ACTION));
		mIsActivityRunning = true;
	}

	@Override
	protected void onPause() {
		Plugins.onPause(NAME, getApplicationContext());
		super.onPause();
		mIsActivityRunning = false;
	}

	private void init() {
		nativeAdContainer = (FrameLayout) findViewById(R.id.native_ad_container);
		mTimeTextView = (TextView) findViewById(R.id.time);
		mWeekTextView = (TextView) findViewById(R.id.week);
		mDateTextview = (TextView) findViewById(R.id.date);
		mFulltime = (TextView) findViewById(R.id.full_time);
		mSpeedTopImg = (ImageView) findViewById(R.id.speed_top_img);
		mContinuousTopImg = (ImageView) findViewById(R.id.continuous_top_img);
		mTrickleTopImg = (ImageView) findViewById(R.id.trickle_top_img);
		mBatteryProgress = findViewById(R.id.battery_progress_view);
		mBatteryText = (TextView) findViewById(R.id.battery_progress_text);
		mAnimImg = findViewById(R.id.anim_img);
		mMaxWidth = (int) (200 * getResources().getDisplayMetrics().density);
		mSpeedText = (TextView) findViewById(R.id.speed_text);
		mContinuousText = (TextView) findViewById(R.id.continuous_text);
		mTrickleText = (TextView) findViewById(R.id.trickle_text);

		findViewById(R.id.speed_layout).setOnClickListener(this);
		findViewById(R.id.continuous_layout).setOnClickListener(this);
		findViewById(R.id.trickle_layout).setOnClickListener(this);
		mCompleteImg = (ImageView) findViewById(R.id.complete_img);
		mBatteryLayout = findViewById(R.id.battery_layout);
		mStyleLayout = findViewById(R.id.style_layout);
		mAnimLayout = (LinearLayout) findViewById(R.id.anim_layout);
		nativeAdMedia = (MediaView) findViewById(R.id.native_ad_media);
		// Starts the native ad load before the receiver and slide listener are set up; the ad view
		// is attached later, when the load callback fires.
		showNativeAd();
		// Fades from 60% opacity to invisible and back every 600 ms without end. One instance is
		// shared by the three stage markers, and setBatteryStyle shows only one marker at a time.
		mAlphaAnim = new AlphaAnimation(0.6f, 0.0f);
		mAlphaAnim.setDuration(600);
		mAlphaAnim.setRepeatMode(Animation.REVERSE);
		mAlphaAnim.setRepeatCount(Animation.INFINITE);
		mAlphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
		mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		mIntentFilter.addAction(START_ACTION);
		mIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		mIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		// Battery-changed is a sticky broadcast, so registering delivers the current level at once
		// and the bar fills without waiting for a change. The receiver is unregistered in
		// onDestroy.
		registerReceiver(mTimeReceiver, mIntentFilter);

		mFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();
			}
		});

		mTimeTextView.setText(TimeUntil.formatTimeShort());
		mWeekTextView.setText(TimeUntil.GetStringDataWeek(this));
		mDateTextview.setText(TimeUntil.GetStringDataDate());
		// On the very first show the ad container is hidden and the opt-in dialog appears. The
		// flag is cleared right away, so later launches skip this even if the dialog is never
		// answered.
		if (ShardUtils.IsFirstShowScreenLocker(ScreenActivity.this)) {
			nativeAdContainer.setVisibility(View.GONE);
			showDialog();
			ShardUtils.setFirstShowScreenLocker(ScreenActivity.this, false);
		}
	}

	private void showNativeAd() {
		nativeAd = new NativeAd(this, getString(R.string.facebook_native_id));

		nativeAd.setAdListener(new AdListener() {

			@Override
			public void onError(Ad ad, AdError error) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Ignores callbacks for any ad object other than the one created just above.
				if (ad != nativeAd) {
					return;
				}
				LayoutInflater inflater = LayoutInflater.from(ScreenActivity.this);
				// Inflated with attachToRoot false so the container supplies the layout params,
				// then added explicitly.
				LinearLayout ad_unit = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
				nativeAdContainer.addView(ad_unit);
				ImageView nativeAdIcon = (ImageView) ad_unit.findViewById(R.id.native_ad_icon);
				TextView nativeAdTitle = (TextView) ad_unit.findViewById(R.id.native_ad_title);
				TextView nativeAdBody = (TextView) ad_unit.findViewById(R.id.native_ad_body);
				MediaView nativeAdMedia = (MediaView) ad_unit.findViewById(R.id.native_ad_media);
				TextView nativeAdSocialContext = (TextView) ad_unit.findViewById(R.id.native_ad_social_context);
				Button nativeAdCallToAction = (Button) ad_unit.findViewById(R.id.native_ad_call_to_action);

				nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
				nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
				nativeAdTitle.setText(nativeAd.getAdTitle());
				nativeAdBody.setText(nativeAd.getAdBody());
				NativeAd.Image adIcon = nativeAd.getAdIcon();
				NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

				nativeAd.getAdCoverImage();
				nativeAdMedia.setNativeAd(nativeAd);
				nativeAdMedia.setAutoplay(false);

				// Registers the whole unit so the SDK handles taps anywhere on it as ad clicks.
				nativeAd.registerViewForInteraction(ad_unit);
			}

			@Override
			public void onAdClicked(Ad ad) {
			}
		});
		nativeAd.loadAd();
	}

	/**
	 * Neither back nor an outside tap closes the dialog, so the user must answer. Yes stores the
	 * screen setting as on. No finishes this activity and stores it as off. Each choice also logs
	 * its own event.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.screen_dialog_message));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShardUtils.setScreen(getApplicationContext(), true);
				Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION,
						"screen first set on");
			}
		});
		builder.setTitle(R.string.screen_pop_title);
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				ShardUtils.setScreen(getApplicationContext(), false);
				Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION,
						"screen first set off");
			}
		});
		Dialog locker_dialog = builder.create();
		locker_dialog.setCanceledOnTouchOutside(false);
		locker_dialog.setCancelable(false);
		locker_dialog.show();
	}

	/**
	 * The highlight slides from one bar width left of its start to one bar width right, every 2 s,
	 * forever. A fresh animation is built on each call because the bar width may have changed.
	 * Before layout getWidth is 0, so the image does not move.
	 */
	private void StartBatteryAnim() {
		mAnimImg.setVisibility(View.VISIBLE);
		mAnimImg.clearAnimation();
		translateAnimation = new TranslateAnimation(-mBatteryProgress.getWidth(), mBatteryProgress.getWidth(), 0f, 0f);
		translateAnimation.setDuration(2000);
		translateAnimation.setRepeatCount(Animation.INFINITE);
		mAnimImg.startAnimation(translateAnimation);
	}

	/**
	 * Only exactly 100 switches to the completed image; any lower value keeps the bar and stage
	 * views.
	 */
	private void setComplete(int percent) {
		if (percent == 100) {
			mCompleteImg.setVisibility(View.VISIBLE);
			mBatteryLayout.setVisibility(View.GONE);
			mStyleLayout.setVisibility(View.GONE);
		} else {
			mCompleteImg.setVisibility(View.GONE);
			mBatteryLayout.setVisibility(View.VISIBLE);
			mStyleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides all three markers and dims their labels, then highlights one stage: below 80 is speed,
	 * 80 to 89 is continuous, and 90 or more is trickle. For example, 85 lights the continuous
	 * marker and makes its label fully opaque.
	 */
	private void setBatteryStyle(int percent) {
		mSpeedTopImg.setVisibility(View.GONE);
		mSpeedTopImg.clearAnimation();
		mContinuousTopImg.setVisibility(View.GONE);
		mContinuousTopImg.clearAnimation();
		mTrickleTopImg.setVisibility(View.GONE);
		mTrickleTopImg.clearAnimation();
		mSpeedText.setAlpha(0.5f);
		mContinuousText.setAlpha(0.5f);
		mTrickleText.setAlpha(0.5f);
		if (percent < 80) {
			mSpeedTopImg.setVisibility(View.VISIBLE);
			mSpeedTopImg.startAnimation(mAlphaAnim);
			mSpeedText.setAlpha(1.0f);
		} else if (percent < 90) {
			mContinuousTopImg.setVisibility(View.VISIBLE);
			mContinuousTopImg.startAnimation(mAlphaAnim);
			mContinuousText.setAlpha(1.0f);
		} else {
			mTrickleTopImg.setVisibility(View.VISIBLE);
			mTrickleTopImg.startAnimation(mAlphaAnim);
			mTrickleText.setAlpha(1.0f);
		}

	}

	/**
	 * percent is a fraction from 0 to 1. Hours left use 800 as divisor, or 350 on USB, so USB
	 * estimates are longer. At 0.5 off USB: 0.5*1320/800*1.2 = 0.99 h, shown as 00 and 59. On USB:
	 * 0.5*1320/350*1.2 ≈ 2.263 h, shown as 02 and 15.
	 */
	private void setBatteryTime(float percent, boolean isusb) {
		float time = (1 - percent) * 1320 / 800.0f * 1.2f;
		if (isusb) {
			time = (1 - percent) * 1320 / 350.0f * 1.2f;
		}
		String hour = String.valueOf((int) time);
		// Minutes are the fractional hour times 60, truncated, so 0.99 h gives 59.4 and then 59.
		String min = String.valueOf((int) ((time - (int) time) * 60));
		// Pads a single digit to two, so 7 becomes 07.
		if (hour.length() == 1) {
			hour = "0" + hour;
		}
		if (min.length() == 1) {
			min = "0" + min;
		}
		mFulltime.setText(String.format(getString(R.string.full_charge_left_time), hour, min));
	}

	private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				mTimeTextView.setText(TimeUntil.formatTimeShort());
				mWeekTextView.setText(TimeUntil.GetStringDataWeek(ScreenActivity.this));
				mDateTextview.setText(TimeUntil.GetStringDataDate());
			} else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int current = intent.getExtras().getInt("level");// 获得当前电量
				int total = intent.getExtras().getInt("scale");// 获得总电量
				// percent is the fraction used for widths, and mpercent is the truncated whole
				// percentage. Level 45 of scale 100 gives 0.45 and 45; level 1 of scale 3 gives
				// about 0.333 and 33.
				float percent = current * 1.0f / total;
				int mpercent = current * 100 / total;
				mBatteryText.setText(String.format(getString(R.string.battery_str), mpercent) + "%");
				// The bar, its sweep image and the animation layout are all set to the same scaled
				// width.
				mBatteryProgress.getLayoutParams().width = (int) (mMaxWidth * percent);
				mAnimImg.getLayoutParams().width = (int) (mMaxWidth * percent);
				mAnimLayout.getLayoutParams().width = (int) (mMaxWidth * percent);
				StartBatteryAnim();
				// Any plug type other than USB, including a missing extra read as -1, takes the
				// shorter non-USB estimate.
				int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
				setBatteryTime(percent, usbCharge);
				setBatteryStyle(mpercent);
				setComplete(mpercent);
			} else if (intent.getAction().equals(START_ACTION)) {
			} else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
				// Unplugging stops the sweep and clears every stage marker, the same reset
				// setBatteryStyle does first. The bar width and text keep their last values.
				mAnimImg.clearAnimation();
				mAnimImg.setVisibility(View.GONE);
				mSpeedTopImg.setVisibility(View.GONE);
				mSpeedTopImg.clearAnimation();
				mContinuousTopImg.setVisibility(View.GONE);
				mContinuousTopImg.clearAnimation();
				mTrickleTopImg.setVisibility(View.GONE);
				mTrickleTopImg.clearAnimation();
				mSpeedText.setAlpha(0.5f);
				mContinuousText.setAlpha(0.5f);
				mTrickleText.setAlpha(0.5f);
			} else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
				// Plugging in only restarts the sweep; stage markers return with the next battery
				// change.
				StartBatteryAnim();
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// By the time focus changes the views are laid out and the real bar width is known. The
		// sweep image is matched to that width and the sweep restarts.
		mAnimImg.getLayoutParams().width = mBatteryProgress.getWidth();
		StartBatteryAnim();
	}

	@Override
	protected void onDestroy() {
		Plugins.onDestroy(NAME);
		super.onDestroy();
		mIsActivityRunning = false;
		unregisterReceiver(mTimeReceiver);
		mAnimImg.clearAnimation();
		mSpeedTopImg.clearAnimation();
		mContinuousTopImg.clearAnimation();
		mTrickleTopImg.clearAnimation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed without calling super, so it does not close this screen; leaving is by
		// sliding the layout. Home ends the whole process. Other keys get the default handling.
		boolean isConsume = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		case KeyEvent.KEYCODE_HOME:
			System.exit(0);
			break;
		default:
			isConsume = super.onKeyDown(keyCode, event);
			break;
		}
		return isConsume;
	}

	@Override
	public void onClick(View v) {
		// One toast is created on first tap and reused, so later taps swap its view and show it
		// again.
		if (mToast == null) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		// Each tap builds a new image view with the tapped stage's picture as background; an
		// unmatched id leaves it blank.
		ImageView imageView = new ImageView(getApplicationContext());
		switch (v.getId()) {
		case R.id.speed_layout:
			imageView.setBackgroundResource(R.drawable.speed_toast_img);
			break;
		case R.id.continuous_layout:
			imageView.setBackgroundResource(R.drawable.continuous_toast_img);
			break;
		case R.id.trickle_layout:
			imageView.setBackgroundResource(R.drawable.trickle_toast_img);
			break;
		default:
			break;
		}
		mToast.setView(imageView);
		mToast.show();
	}
}
