/*
 * Stand-in for SpeedView's ProgressiveGauge: a bar filled to the speed's share of the range, in the
 * speedometer colour, with the value and unit written on it.
 */
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class ProgressiveGauge extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minSpeed = 0f;
    private float maxSpeed = 100f;
    private float speed = 0f;
    private String unit = "";

    /**
     * The gauge's own XML attributes are not read here, unlike SpeedView, which takes the range,
     * unit and colours from them.
     */
    public ProgressiveGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMinSpeed(float minSpeed) {
        this.minSpeed = minSpeed;
        invalidate();
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setSpeedometerColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    /** Moves to the speed at once, kept within the range. */
    public void speedTo(float speed) {
        this.speed = Math.max(minSpeed, Math.min(maxSpeed, speed));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float share = (speed - minSpeed) / (maxSpeed - minSpeed);
        canvas.drawRect(0, 0, getWidth() * share, getHeight(), barPaint);
        canvas.drawText(String.format(Locale.getDefault(), "%.1f%s", speed, unit),
                0, getHeight() / 2f + textPaint.getTextSize() / 2f, textPaint);
    }
}
