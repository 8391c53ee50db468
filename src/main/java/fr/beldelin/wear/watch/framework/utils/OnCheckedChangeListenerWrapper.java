package fr.beldelin.wear.watch.framework.utils;

import android.widget.CompoundButton;

/**
 * Passes a change on only when the checked state really changes from the last one seen.
 */
public class OnCheckedChangeListenerWrapper implements CompoundButton.OnCheckedChangeListener {

    private boolean mChecked;
    private final CompoundButton.OnCheckedChangeListener mListener;

    public OnCheckedChangeListenerWrapper(boolean initial, CompoundButton.OnCheckedChangeListener listener) {
        mChecked = initial;
        mListener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != mChecked) {
            mChecked = isChecked;
            mListener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
