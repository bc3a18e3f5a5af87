/*
 * A Drawable that tiles a block of text lines over its bounds. The constructor sets up a faint
 * gray anti-aliased paint and a line height from the font size. draw() rotates the canvas about
 * the center and repeats the block on a grid. setAlpha and setColorFilter both act on that single
 * paint.
 */
package net.cynefen.ares.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A watermark background: the given lines drawn faintly, rotated by the given degrees, repeated
 * over the whole area.
 */
public class WaterMarkBg extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> labels;
    private final int degrees;
    private final float lineHeight;

    public WaterMarkBg(Context context, List<String> labels, int degrees, int fontSize) {
        this.labels = labels;
        this.degrees = degrees;
        // fontSize is in scaled pixels; for example, 14 at scaledDensity 2 gives 28 px text and 42
        // px lines.
        float textSize = fontSize * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setColor(Color.argb(40, 128, 128, 128));
        paint.setTextSize(textSize);
        lineHeight = textSize * 1.5f;
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();
        float textWidth = 0;
        for (String label : labels) {
            textWidth = Math.max(textWidth, paint.measureText(label));
        }
        // Columns are spaced by the widest line plus two line heights. Rows are spaced by the
        // block's lines plus three lines of gap.
        float stepX = textWidth + lineHeight * 2;
        float stepY = lineHeight * (labels.size() + 3);
        int diagonal = (int) Math.sqrt(width * width + height * height);
        canvas.save();
        canvas.rotate(degrees, width / 2f, height / 2f);
        // The grid runs the bounds' diagonal in each direction from the origin, so the rotated
        // tiles still cover every corner. For example, a 300×400 area has a diagonal of 500.
        for (float y = -diagonal; y < diagonal; y += stepY) {
            for (float x = -diagonal; x < diagonal; x += stepX) {
                for (int i = 0; i < labels.size(); i++) {
                    canvas.drawText(labels.get(i), x, y + i * lineHeight, paint);
                }
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
