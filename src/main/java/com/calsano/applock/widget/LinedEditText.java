/*
 * An edit field that draws a rule under each text line and on through the empty space below, and
 * leaves volume keys unhandled. The two loops in onDraw share lineY and lineBounds, so the second
 * starts where the first stops.
 */
package com.calsano.applock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;

public final class LinedEditText extends TextInputEditText {

    public final Paint linePaint;
    public final Rect lineBounds;
    public int lineY;

    public LinedEditText(Context context, AttributeSet attributes) {
        super(context, attributes);
        lineBounds = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0x800000FF);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Underline every line of text
        int lineCount = getLineCount();
        for (int i = 0; i < lineCount; i++) {
            // getLineBounds fills lineBounds and returns the line's baseline, and the rule is
            // drawn one pixel below it.
            lineY = getLineBounds(i, lineBounds);
            canvas.drawLine(lineBounds.left, lineY + 1, lineBounds.right, lineY + 1, linePaint);
        }

        // Keep drawing lines below the text to fill the remaining height
        int lineHeight = getLineHeight();
        // For example, a height of 500, a line height of 50 and 3 text lines give 500/50 - 3 = 7
        // extra rules, and a negative result skips the loop.
        int remainingLineCount = getHeight() / getLineHeight() - getLineCount();
        for (int i = 0; i < remainingLineCount; i++) {
            lineY += lineHeight;
            canvas.drawLine(lineBounds.left, lineY, lineBounds.right, lineY, linePaint);
        }
        // This is called last so the text paints over the rules.
        super.onDraw(canvas);
    }

    // Volume keys are not handled by this view
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys short-circuit to false without reaching super.
        return keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && super.onKeyUp(keyCode, event);
    }
}
