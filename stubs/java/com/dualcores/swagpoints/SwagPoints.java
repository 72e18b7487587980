// Stand-in for the SwagPoints circular seek dial: points are degrees 0-360 clockwise from 12 o'clock.
package com.dualcores.swagpoints;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Draws a grey ring, a blue arc swept clockwise from 12 o'clock by points degrees, and a round
 * thumb at the arc's end, asking for 200 dp each way. A press on the ring, not within a quarter
 * radius of the centre, starts tracking and jumps points to the touched angle. Moves then update
 * it, but a jump of more than 180 degrees pins it at 0 or 360. Every change reports fromUser true
 * and redraws, and release or cancel ends tracking.
 */
public class SwagPoints extends View {
    static final int MAX = 360;

    public interface OnSwagPointsChangeListener {
        void onPointsChanged(SwagPoints swagPoints, int points, boolean fromUser);

        void onStartTrackingTouch(SwagPoints swagPoints);

        void onStopTrackingTouch(SwagPoints swagPoints);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float density;
    private OnSwagPointsChangeListener listener;
    private int points;
    private boolean tracking;

    public SwagPoints(Context context) {
        this(context, null);
    }

    public SwagPoints(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8 * density);
        ringPaint.setColor(0xFFE0E0E0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF4FC3F7);
        thumbPaint.setColor(0xFF0288D1);
    }

    public void setOnSwagPointsChangeListener(OnSwagPointsChangeListener listener) {
        this.listener = listener;
    }

    /** Degrees swept clockwise from 12 o'clock, 0..360. */
    public int getPoints() {
        return points;
    }

    private float thumbRadius() {
        return 12 * density;
    }

    private float radius() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0f, Math.min(w, h) / 2f - thumbRadius());
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = Math.round(200 * density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = centerX();
        float cy = centerY();
        float r = radius();
        canvas.drawCircle(cx, cy, r, ringPaint);
        arcBounds.set(cx - r, cy - r, cx + r, cy + r);
        if (points > 0) {
            canvas.drawArc(arcBounds, -90f, points * 360f / MAX, false, arcPaint);
        }
        double a = Math.toRadians(points * 360.0 / MAX);
        canvas.drawCircle(cx + (float) (r * Math.sin(a)), cy - (float) (r * Math.cos(a)),
                thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The centre of the dial is not part of the ring.
                if (Math.hypot(x - centerX(), y - centerY()) < radius() * 0.25f) {
                    return false;
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                tracking = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                update(angle(x, y));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    int a = angle(x, y);
                    // A jump of more than half a turn means the finger crossed 12 o'clock:
                    // stay at the nearer end instead of wrapping.
                    if (Math.abs(a - points) > MAX / 2) {
                        a = points > MAX / 2 ? MAX : 0;
                    }
                    update(a);
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return tracking;
        }
    }

    /** Clockwise angle of (x, y) from 12 o'clock around the centre, rounded to 0..360. */
    private int angle(float x, float y) {
        double deg = Math.toDegrees(Math.atan2(x - centerX(), centerY() - y));
        if (deg < 0) {
            deg += 360;
        }
        return (int) Math.round(deg);
    }

    private void update(int newPoints) {
        if (newPoints == points) {
            return;
        }
        points = newPoints;
        if (listener != null) {
            listener.onPointsChanged(this, points, true);
        }
        invalidate();
    }
}
