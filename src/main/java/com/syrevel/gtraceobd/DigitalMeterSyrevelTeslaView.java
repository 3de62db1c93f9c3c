/*
 * Draws a square two-gauge meter: a segmented speed arc and a segmented RPM arc share one circle,
 * with numeric labels outside the arcs and a centred speed, km/h and RPM readout. Values come from
 * layout attributes at construction and later from setReadings, which stores them and asks for a
 * redraw. Each frame, onDraw rebuilds the track and progress paths and recolours the paints from
 * the stored values. onMeasure must run before onSizeChanged, because it sets the centre that the
 * arc bounds are built around. The active flag decides whether a frame recolours paints by value
 * and warning limit or keeps the dimmed colours set by setInactive.
 */
package com.syrevel.gtraceobd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import app.bluetooth.Styleables;
import app.bluetooth.SystemUtils;

/**
 * Arc angles follow the Canvas rule: degrees clockwise from the positive x axis, so 90 points
 * straight down and -90 straight up. Speed segments step counter-clockwise from -278 (82, just
 * right of the bottom) and RPM segments step clockwise from -268 (92, just left of it).
 */
public class DigitalMeterSyrevelTeslaView extends View {
    private boolean active = true;
    /**
     * A warn limit of zero or below turns off the red warning colours. Current values are not
     * clamped here; only the progress arcs cap them at the maximum.
     */
    private float maxSpeed = 0, currentSpeed = 0, speedWarnLimit = 0;
    private float maxRpm = 0, currentRpm = 0, rpmWarnLimit = 0;
    /**
     * onSizeChanged sets both rectangles to the same square, so the two gauges share one circle
     * and differ only in which angles they cover.
     */
    final RectF speedBounds = new RectF(0,0,0,0), rpmBounds = new RectF(0,0,0,0);
    private Paint speedTrackPaint, speedProgressPaint, speedLabelPaint;
    private Paint rpmTrackPaint, rpmProgressPaint, rpmLabelPaint;
    private Paint speedTextPaint, unitPaint, rpmTextPaint;
    /**
     * Each gauge divides 179 degrees by this count to get the step between segment starts.
     */
    private int rpmTickCount = 16, speedTickCount = 21;
    private int speedColor = Color.parseColor("#FFA500"), speedTrackColor = Color.parseColor("#EEEEEE");
    private int rpmColor = Color.parseColor("#33CCFF"), rpmTrackColor = Color.parseColor("#EEEEEE");
    private int labelColor = Color.parseColor("#FFFFFF");
    private int speedTextColor = Color.parseColor("#FFA500");
    private int unitColor = Color.parseColor("#FFA500");
    private int rpmTextColor = Color.parseColor("#33CCFF");
    /**
     * Field initialisers run after super(context, attrs), so getContext() is already available.
     * Any dimension attributes the constructor reads replace these dp defaults.
     */
    private float labelTextSize = SystemUtils.dpToPx(getContext(), 12), speedTextSize = SystemUtils.dpToPx(getContext(), 42),
            unitTextSize = SystemUtils.dpToPx(getContext(), 26), rpmTextSize = SystemUtils.dpToPx(getContext(), 12);

    private Path speedProgressPath, speedTrackPath, rpmProgressPath, rpmTrackPath;
    private float arcRadius;
    private float centerX, centerY;// Center co-ordinates of arc
    private float halfSize;
    private float outerRadius;// Outer circle radius
    private float innerOffset;

    public DigitalMeterSyrevelTeslaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Values are read by position in the Styleables index array. Each getter falls back to the
        // given literal or the field default, giving 210 for top speed and 8000 for top RPM.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, Styleables.DigitalMeterSyrevelTeslaView, 0, 0);
        try {
            maxSpeed = attributes.getFloat(11, 210);
            currentSpeed = attributes.getFloat(1, 0);
            maxRpm = attributes.getFloat(10, 8000);
            currentRpm = attributes.getFloat(0, 0);
            speedColor = attributes.getColor(15, speedColor);
            speedTrackColor = attributes.getColor(13, speedTrackColor);
            rpmColor = attributes.getColor(14, rpmColor);
            rpmTrackColor = attributes.getColor(12, rpmTrackColor);
            labelColor = attributes.getColor(16, labelColor);
            labelTextSize = attributes.getDimension(17, labelTextSize);
            speedTextSize = attributes.getDimension(7, speedTextSize);
            speedTextColor = attributes.getColor(6, speedTextColor);
            unitColor = attributes.getColor(8, unitColor);
            unitTextSize = attributes.getDimension(9, unitTextSize);
            rpmTextSize = attributes.getDimension(3, rpmTextSize);
            rpmTextColor = attributes.getColor(2, rpmTextColor);
        } finally {
            // Recycled in finally so the TypedArray is released even if a getter throws.
            attributes.recycle();
        }
        // Paints are built only after the attributes are resolved, so they pick up the configured
        // colours and sizes.
        initPaints();
    }

    /**
     * Private helper with the same name as View.resolveSize. AT_MOST and EXACTLY both take the
     * parent's size, while UNSPECIFIED falls back to the preferred size.
     */
    private int resolveSize(int specMode, int specSize, int size) {
        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY: return specSize;
            case MeasureSpec.UNSPECIFIED:
            default: return size;
        }
    }

    private void drawReadouts(Canvas canvas) {
        Path shapePath = new Path();
        // The int cast truncates, so 99.9 km/h shows as 99.
        String speedValue = String.format("%d", (int) currentSpeed);
        String rpmValue = String.format("%d", (int) currentRpm) + " RPM";
        float shadowRadius = SystemUtils.dpToPx(getContext(), 1);
        // When inactive this block is skipped, so the #DDDDDD colours from setInactive stay and
        // the warning red never shows.
        if (active) {
            if (speedWarnLimit > 0 && currentSpeed > speedWarnLimit) {
                speedTextPaint.setColor(Color.RED);
                // A non-zero shadow radius gives the red text a 1dp black glow. The radius-0 calls
                // in the else branch remove the shadow layer again, since paints keep their
                // settings across frames.
                speedTextPaint.setShadowLayer(1.0f * shadowRadius, 0.0f, 0.0f, Color.BLACK);
                unitPaint.setColor(Color.RED);
                unitPaint.setShadowLayer(1.0f * shadowRadius, 0.0f, 0.0f, Color.BLACK);
            }
            else {
                speedTextPaint.setColor(speedTextColor);
                speedTextPaint.setShadowLayer(0.0f, 0.0f, 0.0f, speedTextColor);
                unitPaint.setColor(unitColor);
                unitPaint.setShadowLayer(0.0f, 0.0f, 0.0f, unitColor);
            }
            if (rpmWarnLimit > 0 && currentRpm > rpmWarnLimit) {
                rpmTextPaint.setColor(Color.RED);
                rpmTextPaint.setShadowLayer(1.0f * shadowRadius, 0.0f, 0.0f, Color.BLACK);
            } else {
                rpmTextPaint.setColor(rpmTextColor);
                rpmTextPaint.setShadowLayer(0.0f, 0.0f, 0.0f, rpmTextColor);
            }
        }

        // Colour does not change text metrics, so measuring after recolouring gives the same
        // bounds.
        Rect speedBoundsRect = new Rect();
        speedTextPaint.getTextBounds(speedValue, 0, speedValue.length(), speedBoundsRect);
        float speedTextWidth = speedBoundsRect.width();
        float speedTextHeight = speedBoundsRect.height();
        String unitValue = "km/h";
        Rect unitBoundsRect = new Rect();
        unitPaint.getTextBounds("km/h", 0, unitValue.length(), unitBoundsRect);
        float unitTextWidth = unitBoundsRect.width();
        float unitTextHeight = unitBoundsRect.height();
        Rect rpmBoundsRect = new Rect();
        rpmTextPaint.getTextBounds(rpmValue, 0, rpmValue.length(), rpmBoundsRect);
        float rpmTextWidth = rpmBoundsRect.width();
        float rpmTextHeight = rpmBoundsRect.height();
        float offset = SystemUtils.dpToPx(getContext(), 4);

        float speedFontSize = speedTextPaint.getTextSize(), speedScaleX = speedTextPaint.getTextScaleX();
        // The speed baseline sits 4dp below the centre. The unit line goes one unit-text height
        // plus 4dp lower, and the RPM line one RPM-text height plus 8dp below that. Each line is
        // centred by half its measured width.
        float speedY = (float)(centerY+offset);
        canvas.drawText(speedValue,(float)(centerX-speedTextWidth/2), speedY, speedTextPaint);

        float unitY = (float)(speedY+unitTextHeight+offset);
        canvas.drawText(unitValue, (centerX-unitTextWidth/2), unitY, unitPaint);

        float rpmY = (float)(unitY+rpmTextHeight+offset*2);
        canvas.drawText(rpmValue, (float)(centerX-rpmTextWidth/2), rpmY, rpmTextPaint);
    }

    /**
     * Labels whole thousands on the RPM half. Value 0 at the bottom and the maximum at the top are
     * never labelled. With maxRpm 8000 the step is 22.5 degrees, so angles run from -247.5 to
     * -112.5 and seven labels, 1 to 7, are drawn.
     */
    private void drawRpmLabels(Canvas canvas) {
        double value;
        float angle, angleStep = 1000.0f / maxRpm * 180.0f;
        // Labels sit one stroke width plus 1dp beyond the arc radius. The 20dp track stroke is
        // centred on that radius, so this leaves about 11dp between the labels and the track's
        // outer edge.
        float radius = arcRadius + (rpmTrackPaint.getStrokeWidth() + SystemUtils.dpToPx(getContext(), 1));
        for (value = 1000.0d, angle = -270 + angleStep; angle <= -90 - angleStep; value += 1000.0d, angle += angleStep) {
            String text = String.format("%.0f", value / 1000.0d);
            // A label lights once the current RPM reaches its value, and it turns red with the arc
            // when the RPM is over a positive warn limit.
            if (active)
                rpmLabelPaint.setColor(value <= currentRpm
                        ? (rpmWarnLimit > 0 && currentRpm > rpmWarnLimit ? Color.RED : rpmColor)
                        : rpmTrackColor
                );
            else
                rpmLabelPaint.setColor(rpmTrackColor);
            Rect bounds = new Rect();
            rpmLabelPaint.getTextBounds(text, 0, text.length(), bounds);
            float boundsWidth = bounds.width();
            float boundsHeight = bounds.height();
            canvas.save();
            // This position uses sin and cos measured from straight up, not the Canvas arc rule.
            // At angle -180, rad is -90 degrees, sin is -1 and cos is 0, so the text goes at
            // centerX - radius, level with the centre; -270 would place it straight below.
            double rad = Math.toRadians(angle + 90.0f);
            // Shifting by width/2.5 and height/2.5 moves the baseline-left start so the text
            // roughly centres on the computed point.
            canvas.drawText(text, (float) (centerX - boundsWidth / 2.5d + radius * Math.sin(rad)),
                    (float) (centerY + boundsHeight / 2.5d - radius * Math.cos(rad)), rpmLabelPaint);
            canvas.restore();
        }
    }

    private void drawRpmProgress (Canvas canvas) {
        // The clamped RPM fraction maps onto 171 degrees starting at -268. RPM 0 gives -268 and no
        // segments, while maxRpm gives -97, where the track ends.
        float angleLimit = (currentRpm > maxRpm ? maxRpm : currentRpm) / maxRpm * 171.0f - 268.0f;
        // Each step is 179/16, about 11.19 degrees, of which two thirds (about 7.46) is drawn and
        // the rest left as a gap.
        float angleStart = -268.0f, angleLength = 179.0f / rpmTickCount, angleTick = angleLength / 1.5f;
        rpmProgressPath.reset();
        if (active) {
            rpmProgressPaint.setColor(rpmWarnLimit > 0 && currentRpm > rpmWarnLimit ? Color.RED : rpmColor);
        }
        // A segment is added while its start is below the limit. For 4000 of 8000 the limit is
        // -182.5, so starts from -268 up to about -189.7 give eight segments.
        for (float angle = angleStart; angle < angleLimit; angle += angleLength) {
            rpmProgressPath.addArc(rpmBounds, angle, angleTick);
        }
        canvas.drawPath(rpmProgressPath, rpmProgressPaint);
    }

    private void drawRpmTrack (Canvas canvas) {
        float angle = -268.0f, angleLength = 179.0f / rpmTickCount, angleTick = angleLength / 1.5f;
        // Paths are reused across frames, so they are reset before new segments are added.
        rpmTrackPath.reset();
        // Starts run from -268 to about -100.2, giving 16 segments.
        for (; angle <= -97; angle += angleLength) {
            rpmTrackPath.addArc(rpmBounds, angle, angleTick);
        }
        canvas.drawPath(rpmTrackPath, rpmTrackPaint);
    }

    /**
     * Labels every 30 km/h from 0 on the speed half, going counter-clockwise from the bottom.
     */
    private void drawSpeedLabels (Canvas canvas) {
        int angle;
        // With maxSpeed 210 the step is about 25.71 degrees.
        double value, angleStep = 30.0d / maxSpeed * 180.0d;
        float offset = SystemUtils.dpToPx(getContext(), 1);
        float radius = arcRadius + (speedTrackPaint.getStrokeWidth() + offset);
        // angle is an int, so each compound subtraction truncates toward zero. The starts -270,
        // -295, -320 ... -445 are drawn, and the next value, -470, ends the loop, giving eight
        // labels from 0 to 210.
        for (value = 0, angle = -270; angle >= -450; value += 30, angle -= angleStep) {
            String ticksText = String.format("%.0f", value);
            if (active)
                speedLabelPaint.setColor(value <= currentSpeed
                        ? (speedWarnLimit > 0 && currentSpeed > speedWarnLimit ? Color.RED : speedColor)
                        : speedTrackColor
                );
            else
                speedLabelPaint.setColor(speedTrackColor);
            Rect bounds = new Rect();
            speedLabelPaint.getTextBounds(ticksText, 0, ticksText.length(), bounds);
            float boundsWidth = bounds.width();
            float boundsHeight = bounds.height();
            canvas.save();
            // Same mapping as the RPM labels: -270 puts a label straight below the centre, -360 to
            // its right and -450 straight above.
            double rad = Math.toRadians((double) (angle + 90));
            canvas.drawText(ticksText, (float) (centerX - boundsWidth / 2.5d + radius * Math.sin(rad)),
                    (float) (centerY + boundsHeight / 2.5d - radius * Math.cos(rad)), speedLabelPaint);
            canvas.restore();
        }
    }

    private void drawSpeedProgress (Canvas canvas) {
        // The clamped speed fraction maps onto 175 degrees going back from -278. Speed 0 gives
        // -278 and no segments. Speed 105 of 210 gives -365.5, so starts from -278 down to about
        // -363.2 are drawn, eleven in all.
        float angleLimit = (currentSpeed > maxSpeed ? maxSpeed : currentSpeed) / maxSpeed * -175.0f - 278.0f;
        // 179/21 is about 8.52 degrees per step, with about 5.68 of each step drawn.
        float angleStart = -278.0f, angleLength = 179.0f / speedTickCount, angleTick = angleLength / 1.5f;
        speedProgressPath.reset();
        // When inactive the paint keeps the track colour from setInactive, so progress segments
        // blend into the track.
        if (active) {
            speedProgressPaint.setColor(speedWarnLimit > 0 && currentSpeed > speedWarnLimit ? Color.RED : speedColor);
        }
        // Each arc sweeps clockwise from its start, so stepping the starts backwards fills the
        // gauge counter-clockwise.
        for (float angle = angleStart; angle > angleLimit; angle -= angleLength) {
            speedProgressPath.addArc(speedBounds, angle, angleTick);
        }
        canvas.drawPath(speedProgressPath, speedProgressPaint);
    }

    private void drawSpeedTrack (Canvas canvas) {
        float angle = -278.0f, angleLength = 179.0f / speedTickCount, angleTick = angleLength / 1.5f;
        speedTrackPath.reset();
        // Starts from -278 down to about -448.5 give 21 segments, ending near the top.
        for (; angle >= -449; angle -= angleLength) {
            speedTrackPath.addArc(speedBounds, angle, angleTick);
        }
        canvas.drawPath(speedTrackPath, speedTrackPaint);
    }

    /**
     * Track and progress paints are all 20dp wide, so progress segments drawn later cover the
     * track exactly. Radius-0 shadow layers leave these paints without a glow.
     */
    private void initPaints() {
        float strokeWidth = SystemUtils.dpToPx(getContext(), 1);
        speedTrackPaint = new Paint();
        speedTrackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        speedTrackPaint.setColor(speedTrackColor);
        speedTrackPaint.setStrokeWidth(strokeWidth * 20);
        speedTrackPaint.setShadowLayer(0.0f, 0.0f, 0.0f, speedTrackColor);
        speedTrackPaint.setAntiAlias(true);
        speedProgressPaint = new Paint();
        speedProgressPaint.setStyle(Paint.Style.STROKE);
        speedProgressPaint.setColor(speedColor);
        speedProgressPaint.setStrokeWidth(strokeWidth * 20);
        speedProgressPaint.setShadowLayer(0.0f, 0.0f, 0.0f, speedColor);
        speedProgressPaint.setAntiAlias(true);
        speedLabelPaint = new Paint();
        speedLabelPaint.setStrokeWidth(2);
        speedLabelPaint.setTextSize(labelTextSize);
        speedLabelPaint.setColor(labelColor);
        speedLabelPaint.setShadowLayer(0.0f, 0.0f, 0.0f, labelColor);
        speedLabelPaint.setAntiAlias(true);
        rpmTrackPaint = new Paint();
        rpmTrackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rpmTrackPaint.setColor(rpmTrackColor);
        rpmTrackPaint.setStrokeWidth(strokeWidth * 20);
        rpmTrackPaint.setShadowLayer(0.0f, 0.0f, 0.0f, rpmTrackColor);
        rpmTrackPaint.setAntiAlias(true);
        rpmProgressPaint = new Paint();
        rpmProgressPaint.setStyle(Paint.Style.STROKE);
        rpmProgressPaint.setColor(rpmColor);
        rpmProgressPaint.setStrokeWidth(strokeWidth * 20);
        rpmProgressPaint.setShadowLayer(0.0f, 0.0f, 0.0f, rpmColor);
        rpmProgressPaint.setAntiAlias(true);
        rpmLabelPaint = new Paint();
        rpmLabelPaint.setTextSize(labelTextSize);
        rpmLabelPaint.setColor(labelColor);
        rpmLabelPaint.setStrokeWidth(2);
        rpmLabelPaint.setShadowLayer(0.0f, 0.0f, 0.0f, labelColor);
        rpmLabelPaint.setAntiAlias(true);
        speedTextPaint = new Paint();
        speedTextPaint.setColor(speedTextColor);
        speedTextPaint.setTextSize(speedTextSize);
        speedTextPaint.setTypeface(Typeface.SANS_SERIF);
            speedTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        speedTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        speedTextPaint.setShadowLayer(0.0f, 0.0f, 0.0f, speedTextColor);
        speedTextPaint.setAntiAlias(true);
        unitPaint = new Paint();
        unitPaint.setColor(unitColor);
        unitPaint.setTextSize(unitTextSize);
        unitPaint.setTypeface(Typeface.SANS_SERIF);
        unitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        unitPaint.setShadowLayer(0.0f, 0.0f, 0.0f, unitColor);
        unitPaint.setAntiAlias(true);
        rpmTextPaint = new Paint();
        rpmTextPaint.setColor(rpmTextColor);
        rpmTextPaint.setTextSize(rpmTextSize);
        rpmTextPaint.setTypeface(Typeface.SANS_SERIF);
        rpmTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rpmTextPaint.setShadowLayer(0.0f, 0.0f, 0.0f, rpmTextColor);
        rpmTextPaint.setAntiAlias(true);
        speedProgressPath = new Path();
        speedTrackPath = new Path();
        rpmProgressPath = new Path();
        rpmTrackPath = new Path();
    }

    /**
     * Greys out the gauge once; repeated calls do nothing. Progress paints take the track colours
     * so only the track shows, and the readouts turn #DDDDDD.
     */
    public void setInactive() {
        if (active) {
            active = false;
            speedProgressPaint.setColor(speedTrackColor);
            rpmProgressPaint.setColor(rpmTrackColor);
            speedTextPaint.setColor(Color.parseColor("#DDDDDD"));
            unitPaint.setColor(Color.parseColor("#DDDDDD"));
            rpmTextPaint.setColor(Color.parseColor("#DDDDDD"));
            invalidate();
        }
    }

    /**
     * Restores the configured colours. Later frames then recolour the paints from the readings.
     */
    public void setActive() {
        if (!active) {
            active = true;
            speedProgressPaint.setColor(speedColor);
            rpmProgressPaint.setColor(rpmColor);
            speedTextPaint.setColor(speedTextColor);
            unitPaint.setColor(unitColor);
            rpmTextPaint.setColor(rpmTextColor);
            invalidate();
        }
    }

    public float getCurrentRPM() {
        return currentRpm;
    }

    public float getCurrentSpeed() {
        return currentSpeed;
    }

    /**
     * Stores new readings without clamping and schedules a redraw. A warn value of zero or below
     * disables the red state for that gauge.
     */
    public void setReadings(float speed, float speedWarn, float rpm, float rpmWarn) {
        currentSpeed = speed;
        speedWarnLimit = speedWarn;
        currentRpm = rpm;
        rpmWarnLimit = rpmWarn;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Tracks are drawn first, so the progress segments cover them, and then labels and
        // readouts go on top.
        drawSpeedTrack(canvas);
        drawRpmTrack (canvas);
        drawSpeedProgress(canvas);
        drawRpmProgress(canvas);
        drawSpeedLabels(canvas);
        drawRpmLabels(canvas);
        drawReadouts(canvas);
    }

    /**
     * Preferred side in pixels when the parent sets no limit.
     */
    private int minSize = 300;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wOpt = resolveSize(MeasureSpec.getMode(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec), minSize);
        int hOpt = resolveSize(MeasureSpec.getMode(heightMeasureSpec), MeasureSpec.getSize(heightMeasureSpec), minSize);
        // The view is always square, using the smaller resolved side.
        int size = Math.min(wOpt, hOpt);
        // Integer division puts the centre of an odd size half a pixel up and left, so 301 gives
        // 150. onSizeChanged builds the arc bounds from this centre.
        centerX = centerY = size / 2;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        float minSide = Math.min(width, height);
        halfSize = minSide / 2.0f;
        // For a 300px side this is about 103.4px, and both gauges use it as the arc radius.
        outerRadius = (float) (minSide / 2.9d);
        innerOffset = minSide / 4.0f;
        arcRadius = outerRadius;
        // Both bounds are identical squares around the centre set in onMeasure.
        speedBounds.set(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
        rpmBounds.set(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
    }
}
