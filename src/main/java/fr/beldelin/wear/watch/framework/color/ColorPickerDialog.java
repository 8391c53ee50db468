/*
 * Shows a titled grid with one round swatch per colour given to initialize, in the given number of
 * columns, and reports the colour the user taps. initialize and setOnColorSelectedListener must be
 * called before the dialog is shown, because onCreateDialog reads these fields while building the
 * grid. Each swatch reports its tap back to this dialog, which forwards the colour and then
 * closes.
 */
package fr.beldelin.wear.watch.framework.color;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.GridLayout;

import fr.beldelin.wear.watch.framework.utils.DrawingUtils;

/**
 * A dialog with a grid of colour swatches, the selected colour marked. A tap on a swatch gives its
 * colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    private int mTitleResId;
    private int[] mColors = new int[0];
    private int mSelectedColor;
    private int mColumns = 1;
    private boolean mLarge;
    private ColorPickerSwatch.OnColorSelectedListener mListener;

    /**
     * @param large larger swatches when true.
     */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, boolean large) {
        mTitleResId = titleResId;
        mColors = colors;
        mSelectedColor = selectedColor;
        mColumns = columns;
        mLarge = large;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(mColumns);
        // Each swatch is 64 or 48 dp square; at density 1.5 that is 96 or 72 px.
        int size = DrawingUtils.dpToPx(getActivity(), mLarge ? 64 : 48);
        int margin = DrawingUtils.dpToPx(getActivity(), 4);
        for (int color : mColors) {
            // A swatch is marked only when its colour equals the selected int exactly, so every
            // duplicate of that colour in the array is marked too.
            ColorPickerSwatch swatch = new ColorPickerSwatch(getActivity(), color, color == mSelectedColor, this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        return new AlertDialog.Builder(getActivity()).setTitle(mTitleResId).setView(grid).create();
    }

    @Override
    public void onColorSelected(int color) {
        if (mListener != null) {
            mListener.onColorSelected(color);
        }
        // The dialog closes even when no listener was set.
        dismiss();
    }
}
