/*
 * Paints its whole area with one ARGB colour. setColor stores the colour and asks for a redraw,
 * and getColor returns the last colour set, which is 0 (transparent) before any call.
 */
package fr.beldelin.wear.watch.framework.color;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view filled with its colour.
 */
public class ColorPanelView extends View {

    private int mColor;

    public ColorPanelView(Context context) {
        super(context);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mColor);
    }
}
