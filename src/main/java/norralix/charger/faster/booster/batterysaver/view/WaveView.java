/*
 * Setters store a value and invalidate, and onDraw does the work. It clips to a circle just inside
 * the border and draws two waves through drawWave, which share the water level and differ only in
 * phase and paint. Nothing is drawn inside until setShowWave(true). The border is drawn only when
 * its width is above 0, which it is not by default.
 */
package norralix.charger.faster.booster.batterysaver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that draws two animated-looking sine waves (a "behind" wave and a
 * "front" wave) filling the view from the bottom up to a water level, clipped
 * to a circle, with an optional border.
 */
public class WaveView extends View {

    /** The shape the waves are clipped to. */
    public enum ShapeType {
        CIRCLE
    }

    /**
     * Wave height as a fraction of view height: 0.05 of a 400 px view gives a 20 px amplitude.
     */
    private static final float AMPLITUDE_RATIO = 0.05f;
    /**
     * A quarter-wavelength phase lead for the behind wave, so the two crests never line up.
     */
    private static final float FRONT_WAVE_OFFSET = 0.25f;
    /**
     * Horizontal pixels between path points; a smaller step makes a smoother curve with more
     * points.
     */
    private static final float STEP = 4f;
    private static final int DEFAULT_BEHIND_WAVE_COLOR = Color.parseColor("#28FFFFFF");
    /**
     * The front wave is the less transparent of the two, so overlaps read as depth.
     */
    private static final int DEFAULT_FRONT_WAVE_COLOR = Color.parseColor("#3CFFFFFF");

    private final Paint behindWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();

    private ShapeType shapeType = ShapeType.CIRCLE;
    /**
     * The fraction of the height that is filled; 0.5 puts the mean water line at mid-height.
     */
    private float waterLevelRatio = 0.5f;
    /**
     * The phase in whole wavelengths; WaveHelper animates it from 0 to 1, one full wavelength.
     */
    private float waveShiftRatio = 0f;
    private boolean showWave;

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        behindWavePaint.setStyle(Paint.Style.FILL);
        behindWavePaint.setColor(DEFAULT_BEHIND_WAVE_COLOR);
        frontWavePaint.setStyle(Paint.Style.FILL);
        frontWavePaint.setColor(DEFAULT_FRONT_WAVE_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(0f);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindWavePaint.setColor(behindWaveColor);
        frontWavePaint.setColor(frontWaveColor);
        invalidate();
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }

        float borderWidth = borderPaint.getStrokeWidth();
        float centerX = width / 2f;
        float centerY = height / 2f;
        float half = Math.min(width, height) / 2f;

        // The clip radius leaves out the border so the waves stay inside it; drawing is skipped
        // when the border would take the whole circle.
        if (showWave && half - borderWidth > 0) {
            clipPath.reset();
            clipPath.addCircle(centerX, centerY, half - borderWidth, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            // The behind wave is drawn first so the front wave paints over it.
            drawWave(canvas, width, height, waveShiftRatio + FRONT_WAVE_OFFSET, behindWavePaint);
            drawWave(canvas, width, height, waveShiftRatio, frontWavePaint);
            canvas.restore();
        }

        if (borderWidth > 0) {
            // Radius minus half the stroke keeps the centred stroke inside the view: half 100 and
            // border 10 give radius 95, so the outer edge is at 100.
            canvas.drawCircle(centerX, centerY, half - borderWidth / 2f, borderPaint);
        }
    }

    private void drawWave(Canvas canvas, int width, int height, float shift, Paint paint) {
        float amplitude = height * AMPLITUDE_RATIO;
        // Y grows downward, so level 0.75 on a 400 px view puts the water line at y 100.
        float waterY = height * (1f - waterLevelRatio);

        wavePath.reset();
        // Starting at the bottom-left corner means closing the path fills everything under the
        // wave.
        wavePath.moveTo(0, height);
        float x = 0;
        // Emits x = 0, 4, 8 … and clamps the last step to the width so the right edge is always
        // reached; width 10 gives 0, 4, 8, 10 and then stops.
        while (true) {
            // One full sine period spans the width, so a shift of 1 draws the same curve as 0, and
            // WaveHelper's restart shows no jump.
            double angle = 2 * Math.PI * (x / width + shift);
            wavePath.lineTo(x, waterY + amplitude * (float) Math.sin(angle));
            if (x >= width) {
                break;
            }
            x = Math.min(x + STEP, width);
        }
        // Drops to the bottom-right corner so the closed shape covers the area below the curve.
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, paint);
    }
}
