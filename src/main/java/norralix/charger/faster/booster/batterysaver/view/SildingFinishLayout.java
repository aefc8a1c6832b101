/*
 * Drag detection is split between two methods. onInterceptTouchEvent takes the gesture from the
 * children once a rightward move passes the touch slop. onTouchEvent then moves the content with
 * the finger and decides what happens on release. Both the dismiss and the return animate through
 * the Scroller, which computeScroll advances, and computeScroll calls the listener after the
 * dismiss ends. isFinishing blocks new drags from the dismiss until the listener is called.
 */
package norralix.charger.faster.booster.batterysaver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * A layout that can be dragged to the right to dismiss it. When the drag goes
 * further than a third of its width the content slides out and the
 * {@link OnSildingFinishListener} is notified; otherwise it slides back.
 */
public class SildingFinishLayout extends RelativeLayout {

    /** Called once the layout has slid out completely. */
    public interface OnSildingFinishListener {
        void onSildingFinish();
    }

    private static final int SCROLL_DURATION = 300;

    private Scroller scroller;
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean isSilding;
    private boolean isFinishing;
    private OnSildingFinishListener onSildingFinishListener;

    public SildingFinishLayout(Context context) {
        super(context);
        init(context);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener l) {
        this.onSildingFinishListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true intercepts, so the rest of the gesture goes to onTouchEvent and
                // the child receives ACTION_CANCEL.
                if (isSilding || checkStartSilding(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                // Claiming the down event is what lets this view receive the moves that follow
                // when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isSilding || checkStartSilding(event)) {
                    float dragX = event.getRawX() - downX;
                    // A negative scroll shows the content moved right, and the max keeps it from
                    // moving left of its start: a finger 120 px right of the down point gives
                    // scrollTo(-120, 0).
                    scrollTo(-(int) Math.max(0f, dragX), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float totalDrag = event.getRawX() - downX;
                // A release past the slop is judged even when no drag had started; with width 900
                // the threshold is 300, so releasing 350 px right dismisses and 200 px slides
                // back.
                if (isSilding || totalDrag > touchSlop) {
                    int threshold = getWidth() / 3;
                    if (-getScrollX() > threshold || totalDrag > threshold) {
                        scrollRight();
                    } else {
                        scrollOrigin();
                    }
                }
                // Cleared on every release so the next down starts fresh.
                isSilding = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (isSilding) {
                    // A cancelled drag slides back and never dismisses.
                    scrollOrigin();
                }
                isSilding = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset turns false once the animation ends; until then each frame moves one
        // step and asks for another draw.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        if (isFinishing && scroller.isFinished()) {
            // Cleared before the call so the listener fires once per dismiss.
            isFinishing = false;
            if (onSildingFinishListener != null) {
                onSildingFinishListener.onSildingFinish();
            }
        }
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getRawX();
        downY = ev.getRawY();
        isSilding = false;
    }

    private boolean checkStartSilding(MotionEvent ev) {
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        // Only a rightward move that is more horizontal than vertical starts a drag: with slop 8,
        // dx 20 and dy 5 start one, while dx 20 and dy 30 do not.
        if (!isFinishing && dx > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            isSilding = true;
        }
        return isSilding;
    }

    private void scrollRight() {
        // The distance to a scroll of minus the width, where the content is fully off to the
        // right: width 900 from scroll -350 gives dx -550.
        int dx = -getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, SCROLL_DURATION);
        isFinishing = true;
        postInvalidate();
    }

    private void scrollOrigin() {
        // Returns to scroll 0 from wherever the drag left the content.
        int dx = -getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, SCROLL_DURATION);
        postInvalidate();
    }
}
