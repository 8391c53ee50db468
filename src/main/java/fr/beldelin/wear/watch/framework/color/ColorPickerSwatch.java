/*
 * Draws one colour choice as a disc as wide as the shorter side of the view, and gives its colour
 * to the listener on click. A checked swatch first draws a grey disc at full radius, then the
 * colour disc at 80% of it, which leaves a grey ring.
 */
package fr.beldelin.wear.watch.framework.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One colour of a ColorPickerDialog: a disc of the colour, ringed when it is the selected one. A
 * tap gives the colour to the listener.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int mColor;
    private final boolean mChecked;
    private final OnColorSelectedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        mColor = color;
        mChecked = checked;
        mListener = listener;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onColorSelected(mColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 72 by 72 px view gives radius 36. When checked, the colour disc shrinks to
        // 28.8, leaving a grey ring 7.2 px wide.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (mChecked) {
            mPaint.setColor(Color.GRAY);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
            radius *= 0.8f;
        }
        mPaint.setColor(mColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}
