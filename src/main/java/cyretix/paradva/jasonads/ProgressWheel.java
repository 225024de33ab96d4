/*
 * Draws a ring-shaped progress view: a full grey rim, then a colored arc over it whose sweep is
 * the progress value in degrees, then a centered text. setText and setProgress only store their
 * value and call invalidate, and onDraw reads both on the next pass, so the two can be called in
 * either order.
 */
package cyretix.paradva.jasonads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * One wheel of the countdown: a ring filled by an arc of progress degrees out of 360, with a
 * number in its middle.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String text = "";
    private int progress;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths and text size are in dp and scaled by density: at density 2 the ring is 12
        // px wide and the text 40 px.
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(6 * density);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(6 * density);
        barPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centered on its path, so insetting the bounds by a whole stroke width keeps
        // the ring inside the view.
        float inset = rimPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // The arc starts at -90 degrees, the top, and sweeps clockwise: progress 90 fills a
        // quarter of the ring and 180 fills half.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down:
        // with ascent -30 and descent 8 on a 100 px view the baseline is 50 + 11 = 61, which
        // centers the glyphs vertically.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}
