/*
 * Draws the view's picture clipped to a circle and builds round letter avatars. onDraw paints the
 * drawable into an offscreen bitmap the size of the padded content area, then fills a circle with
 * it through a bitmap shader. createTextDrawable picks a letter and a colour for
 * TextAvatarDrawable, which draws its own circle and centred letter.
 */
package net.cynefen.ares.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Locale;

/**
 * An image view that shows its picture cut to a circle, and makes letter avatars.
 */
public class CircleImageView extends AppCompatImageView {

    private static final int[] AVATAR_COLORS = {
            0xFF5C6BC0, 0xFF26A69A, 0xFFEF5350, 0xFFAB47BC, 0xFF42A5F5, 0xFFFFA726, 0xFF66BB6A, 0xFF8D6E63};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable or no room inside the padding, drawing is left to the ordinary image
        // view.
        if (drawable == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // The drawable is set to fill the whole content area, whatever its own aspect ratio, so
        // the scale type plays no part here.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(bitmapCanvas);
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.save();
        // The bitmap starts at 0,0 while the content starts after the padding, so the canvas is
        // shifted. For example, 80 by 60 gives a circle of radius 30 centred at 40,30.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, mPaint);
        canvas.restore();
    }

    /**
     * A round avatar showing the first letter of the name (of the email when there is no name),
     * on a colour chosen by the email so the same person always gets the same colour.
     */
    public static Drawable createTextDrawable(String email, String name) {
        String source = name != null && name.trim().length() > 0 ? name.trim() : (email == null ? "" : email.trim());
        // offsetByCodePoints keeps a letter made of a surrogate pair whole. An empty name together
        // with an empty email gives "?".
        String letter = source.isEmpty() ? "?" : source.substring(0, source.offsetByCodePoints(0, 1)).toUpperCase(Locale.getDefault());
        // hashCode and its remainder can be negative; for example, -13 % 8 is -5, which Math.abs
        // turns into index 5. A null email is hashed as the text "null".
        int color = AVATAR_COLORS[Math.abs(String.valueOf(email).hashCode() % AVATAR_COLORS.length)];
        return new TextAvatarDrawable(letter, color);
    }

    private static class TextAvatarDrawable extends Drawable {

        private final String mLetter;
        private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TextAvatarDrawable(String letter, int color) {
            mLetter = letter;
            mCirclePaint.setColor(color);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mCirclePaint);
            mTextPaint.setTextSize(radius);
            // ascent is negative, so this moves the baseline down by half the text's height and
            // centres the letter. A text size equal to the radius scales the letter with the
            // avatar.
            float baseline = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mLetter, bounds.exactCenterX(), baseline, mTextPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mCirclePaint.setAlpha(alpha);
            mTextPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mCirclePaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
