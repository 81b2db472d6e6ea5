/*
 * A finger's x along the track sets the value, clamped to -100..100. ACTION_DOWN also starts a
 * runnable that, every 50 ms while the finger stays down, reports the value minus the start point
 * through onSeekBarPressed. Release or cancel stops the runnable and sets the value back to 0,
 * which reaches onOnSeekBarValueChange once more. onDraw draws a grey track, a blue segment from
 * the centre to the thumb, and the thumb.
 */
package com.zalsavex.ultramegazoomhdcamera.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider whose thumb rests at its start point, the middle of a -100..100 range. While the thumb is
 * held away from it, the slider reports its distance from the start point every REPEAT_MS, so holding
 * it further out changes the value faster; released, the thumb springs back.
 */
public class StartPointSeekBar extends View {

    /**
     * onSeekBarPressed gets the repeated distance, in -100..100. onOnSeekBarValueChange gets each
     * new value once, including the return to 0 on release.
     */
    public interface OnSeekBarChangeListener {
        void onSeekBarPressed(double difference);

        void onOnSeekBarValueChange(StartPointSeekBar seekBar, double value);
    }

    private static final double MIN_VALUE = -100;
    private static final double MAX_VALUE = 100;
    private static final double START_VALUE = 0;
    private static final long REPEAT_MS = 50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private OnSeekBarChangeListener listener;
    private double value = START_VALUE;
    private boolean pressed;

    /**
     * A value exactly at the start point sends nothing, but the runnable keeps reposting itself
     * until pressed is cleared.
     */
    private final Runnable reportDifference = new Runnable() {
        @Override
        public void run() {
            if (!pressed) {
                return;
            }
            if (value != START_VALUE && listener != null) {
                listener.onSeekBarPressed(value - START_VALUE);
            }
            postDelayed(this, REPEAT_MS);
        }
    };

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10dp; it is both the thumb's size and the inset at each end of the track.
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from stealing the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setValue(valueAt(event.getX()));
                // The first report comes 50 ms after the press, not at once.
                postDelayed(reportDifference, REPEAT_MS);
                return true;
            case MotionEvent.ACTION_MOVE:
                setValue(valueAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                removeCallbacks(reportDifference);
                setValue(START_VALUE);
                return true;
            default:
                return false;
        }
    }

    private double valueAt(float x) {
        float track = getWidth() - 2 * thumbRadius;
        // The track lies between insets of one thumb radius. Width 220 and radius 10 give a track
        // of 200, so x = 160 gives fraction 0.75 and value 50. A view too narrow for any track
        // gives 0.5, which is value 0.
        double fraction = track > 0 ? (x - thumbRadius) / track : 0.5;
        fraction = Math.max(0, Math.min(1, fraction));
        return MIN_VALUE + (MAX_VALUE - MIN_VALUE) * fraction;
    }

    private float xOf(double v) {
        // Inverse of valueAt: value 50 on the same 220-wide view gives x = 160.
        return (float) (thumbRadius + (getWidth() - 2 * thumbRadius) * (v - MIN_VALUE) / (MAX_VALUE - MIN_VALUE));
    }

    private void setValue(double newValue) {
        // Equal values are skipped, so dragging further past a clamped end reports nothing new.
        if (newValue != value) {
            value = newValue;
            if (listener != null) {
                listener.onOnSeekBarValueChange(this, value);
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, centerY, getWidth() - thumbRadius, centerY, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // Runs from the centre toward the thumb on either side, so its length shows the distance
        // being reported.
        canvas.drawLine(xOf(START_VALUE), centerY, xOf(value), centerY, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(xOf(value), centerY, thumbRadius, paint);
    }
}
