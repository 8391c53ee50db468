package android.support.wearable.activity;

import android.app.Activity;

/**
 * Stand-in for the Wear OS support library's {@code WearableActivity}, which no registry serves: a
 * plain activity. This machine has no ambient mode, so enabling it changes nothing.
 */
public class WearableActivity extends Activity {

    public void setAmbientEnabled() {
    }
}
