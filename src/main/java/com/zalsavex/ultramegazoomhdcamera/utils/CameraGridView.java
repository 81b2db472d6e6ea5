/*
 * Draws a translucent white outline over the preview: two vertical and two horizontal lines at the
 * thirds, plus a centred circle with a cross through it. When showOnlyTarget is set, only the
 * circle and cross are drawn, and setShowOnlyTarget redraws at once.
 */
package com.zalsavex.ultramegazoomhdcamera.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The overlay over the preview: a rule-of-thirds grid with a target in its centre, or the target alone.
 */
public class CameraGridView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showOnlyTarget;

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 160 of 255 lets the preview show through the lines.
        paint.setColor(Color.argb(160, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        // A 2dp stroke converted to pixels, e.g. 4px at density 2.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setShowOnlyTarget(boolean showOnlyTarget) {
        this.showOnlyTarget = showOnlyTarget;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (!showOnlyTarget) {
            // i = 1 and 2 place lines at one third and two thirds, e.g. x = 300 and 600 on a
            // 900px-wide view.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(width * i / 3f, 0, width * i / 3f, height, paint);
                canvas.drawLine(0, height * i / 3f, width, height * i / 3f, paint);
            }
        }
        // Scales with the shorter side: a 1080x1920 view gives a 90px circle, and each arm of the
        // cross reaches 135px from the centre.
        float radius = Math.min(width, height) / 12f;
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        canvas.drawLine(width / 2f - radius * 1.5f, height / 2f, width / 2f + radius * 1.5f, height / 2f, paint);
        canvas.drawLine(width / 2f, height / 2f - radius * 1.5f, width / 2f, height / 2f + radius * 1.5f, paint);
    }
}
