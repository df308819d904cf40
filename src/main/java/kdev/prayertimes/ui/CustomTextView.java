/*
 * Text view that sizes and draws its text cropped to the glyph ink bounds instead of the font's
 * line box. Both onMeasure and onDraw call measureText first, which refreshes the shared paint and
 * textBounds from the current text and size.
 */
package kdev.prayertimes.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import kdev.prayertimes.storage.App;

public class CustomTextView extends AppCompatTextView {

    private final Paint paint = new Paint();
    private final Rect textBounds = new Rect();

    public CustomTextView(Context context) {
        super(context);
        initTypeface();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTypeface();
    }

    private void initTypeface() {
        // Edit mode skips the app typeface lookup, so layout previews draw with the paint's
        // default typeface.
        if (!isInEditMode()) {
            paint.setTypeface(App.Companion.getTypeface(getContext(), 3));
        }
    }

    /**
     * Returns the current text and leaves its ink bounds, relative to a baseline origin, in
     * textBounds, where top is negative for ink above the baseline.
     */
    private String measureText() {
        String text = getText().toString();
        int textLength = text.length();

        paint.setTextSize(getTextSize());
        paint.getTextBounds(text, 0, textLength, textBounds);

        // Empty text reports unreliable bounds; collapse the width to zero
        if (textLength == 0) {
            textBounds.right = textBounds.left;
        }

        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = measureText();

        int leftOffset = textBounds.left;
        int bottomOffset = textBounds.bottom;

        // Example: bounds left 2, top -30, bottom 8 become 0, 0, 38, so drawing at x -2 and y 38 -
        // 8 = 30 puts the ink's top-left corner at the view origin.
        textBounds.offset(-textBounds.left, -textBounds.top);

        paint.setAntiAlias(true);
        paint.setColor(getCurrentTextColor());

        canvas.drawText(text, -leftOffset, textBounds.bottom - bottomOffset, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureText();

        // Height covers only the ink above the baseline and width the ink width, each plus one.
        setMeasuredDimension((textBounds.width() + 1), (-textBounds.top + 1));
    }
}
