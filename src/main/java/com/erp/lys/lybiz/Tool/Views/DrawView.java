/*
 * Draws a colour swatch. setColor parses a colour into the shared Paint and invalidates, and
 * onDraw fills the whole view with it.
 */
package com.erp.lys.lybiz.Tool.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A colour swatch: a filled rounded square in the colour last set. */
public class DrawView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    /** hex: "#RRGGBB". */
    public void setColor(String hex) {
        // Color.parseColor throws IllegalArgumentException on text it cannot read, and the colour
        // stays unchanged.
        paint.setColor(Color.parseColor(hex));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is an eighth of the shorter side; for example, 80 by 40 gives 5.
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
    }
}
