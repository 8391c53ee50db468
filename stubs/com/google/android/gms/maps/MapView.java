package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' map view, a service this machine cannot reach: a plain world in the
 * equirectangular projection, with a grid every 30 degrees. A tap gives its latitude and longitude
 * to the listener, and the marked position is drawn as a red dot.
 */
public class MapView extends View {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMapClickListener mListener;
    private LatLng mMarker;

    public MapView(Context context) {
        super(context);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mListener = listener;
    }

    public void setMarker(LatLng marker) {
        mMarker = marker;
        invalidate();
    }

    public LatLng getMarker() {
        return mMarker;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null && getWidth() > 0 && getHeight() > 0) {
            mListener.onMapClick(new LatLng(90 - 180.0 * event.getY() / getHeight(), 360.0 * event.getX() / getWidth() - 180));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF90CAF9);
        mPaint.setColor(Color.WHITE);
        for (int i = 1; i < 12; i++) {
            canvas.drawLine(getWidth() * i / 12f, 0, getWidth() * i / 12f, getHeight(), mPaint);
            if (i < 6) {
                canvas.drawLine(0, getHeight() * i / 6f, getWidth(), getHeight() * i / 6f, mPaint);
            }
        }
        if (mMarker != null) {
            mPaint.setColor(Color.RED);
            canvas.drawCircle((float) (mMarker.longitude + 180) / 360 * getWidth(),
                    (float) (90 - mMarker.latitude) / 180 * getHeight(), 12, mPaint);
        }
    }
}
