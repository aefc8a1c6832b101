/*
 * Turns a fixed 10 dp stroke into pixels once at construction. On each draw it fits the ring
 * inside the smaller side of the view and paints the full background ring before the arc. The
 * setters only store a value and invalidate, and all geometry is worked out again in onDraw. The
 * percent is clamped only when drawn, so an out-of-range value stays stored but is drawn as 0 or
 * 100.
 */
package norralix.charger.faster.booster.batterysaver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress ring: a light grey full ring with a coloured arc on top
 * that starts at {@code startAngle} and sweeps {@code percent} of the circle.
 */
public class ColorfulRingProgressView extends View {

    private static final float STROKE_WIDTH_DP = 10f;
    private static final int BACKGROUND_COLOR = Color.parseColor("#E0E0E0");
    private static final int FOREGROUND_COLOR = Color.parseColor("#4CAF50");

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private float strokeWidth;
    /**
     * Canvas angles start at three o'clock and grow clockwise, so -90 begins the arc at twelve
     * o'clock.
     */
    private float startAngle = -90f;
    private int percent;

    public ColorfulRingProgressView(Context context) {
        super(context);
        init();
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // At density 3 the stroke is 30 px.
        strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;

        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(BACKGROUND_COLOR);

        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);
        foregroundPaint.setColor(FOREGROUND_COLOR);
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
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

        // The stroke is centred on the path, so subtracting its width keeps it inside: a 200 px
        // view with a 30 px stroke gives radius 85, and the outer edge reaches 85 + 15 = 100.
        float radius = (Math.min(width, height) - strokeWidth) / 2f;
        // A stroke as wide as the view leaves no room for a ring, so nothing is drawn.
        if (radius <= 0) {
            return;
        }
        float centerX = width / 2f;
        float centerY = height / 2f;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        canvas.drawArc(oval, 0f, 360f, false, backgroundPaint);
        int clamped = Math.max(0, Math.min(100, percent));
        // Example: 25 percent sweeps 90 degrees, from twelve to three o'clock at the default
        // start.
        canvas.drawArc(oval, startAngle, clamped / 100f * 360f, false, foregroundPaint);
    }
}
