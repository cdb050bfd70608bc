// Stand-in for the grabner CircleProgressView: a grey ring with a coloured arc for value/max.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private static final int RIM_COLOR = 0xFFCCCCCC;
    private static final int BAR_COLOR = 0xFF3F8FCF;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private float maxValue = 100;
    private float currentValue;

    public CircleProgressView(Context context) {
        super(context);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs goes only to View. The library view reads its own cpv_ XML attributes for colours,
        // widths and values, but here layout settings have no effect and the colours and stroke
        // are fixed.
        init();
    }

    private void init() {
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(RIM_COLOR);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(BAR_COLOR);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /** Sets the value at once; there is no animation. */
    public void setValueAnimated(float value) {
        this.currentValue = value;
        invalidate();
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float stroke = size / 12f;
        float radius = (size - stroke) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        rimPaint.setStrokeWidth(stroke);
        canvas.drawArc(oval, 0, 360, false, rimPaint);

        if (maxValue > 0) {
            float fraction = Math.max(0f, Math.min(1f, currentValue / maxValue));
            barPaint.setStrokeWidth(stroke);
            canvas.drawArc(oval, -90, 360 * fraction, false, barPaint);
        }
    }
}
