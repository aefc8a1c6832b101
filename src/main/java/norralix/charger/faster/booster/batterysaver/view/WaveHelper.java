package norralix.charger.faster.booster.batterysaver.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates a {@link WaveView} by continuously shifting its wave horizontally.
 * The water level is left to the caller.
 */
public class WaveHelper {

    private static final long SHIFT_DURATION = 1000L;

    private final WaveView waveView;
    private AnimatorSet animatorSet;

    public WaveHelper(WaveView waveView) {
        this.waveView = waveView;
        initAnimation();
    }

    private void initAnimation() {
        List<Animator> animators = new ArrayList<Animator>();

        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setRepeatMode(ValueAnimator.RESTART);
        waveShiftAnim.setDuration(SHIFT_DURATION);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
    }

    public void start() {
        waveView.setShowWave(true);
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    public void cancel() {
        if (animatorSet != null) {
            animatorSet.end();
        }
    }
}
