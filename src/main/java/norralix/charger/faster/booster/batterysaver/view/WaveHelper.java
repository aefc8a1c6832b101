/*
 * The animator finds WaveView.setWaveShiftRatio by its property name and runs it from 0 to 1 once
 * a second, linearly and again without end, so the wave moves at a constant speed. start also
 * turns the wave on. cancel ends the animator, which leaves the shift at its end value 1 and does
 * not hide the wave.
 */
package norralix.charger.faster.booster.batterysaver.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Animates a {@link WaveView} by continuously shifting its wave horizontally.
 * The water level is left to the caller.
 */
public class WaveHelper {

    private static final long SHIFT_DURATION = 1000L;

    private final WaveView waveView;
    private final ObjectAnimator waveShiftAnim;

    public WaveHelper(WaveView waveView) {
        this.waveView = waveView;
        // The name must match the setter setWaveShiftRatio, or the animation has nothing to call.
        waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setRepeatMode(ValueAnimator.RESTART);
        waveShiftAnim.setDuration(SHIFT_DURATION);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
    }

    public void start() {
        waveView.setShowWave(true);
        waveShiftAnim.start();
    }

    public void cancel() {
        waveShiftAnim.end();
    }
}
