/*
 * Builds a horizontally scrolling row of buttons, one per preset the subclass registers in
 * fillDefault, in registration order. A click parses that preset's KEY=VALUE; string into a
 * DataMap and overwrites those keys in the face's config under the application's feature path. It
 * then calls loadConfig on the host activity, which must be an
 * AbstractWatchFaceCompanionConfigActivity for the cast to succeed.
 */
package fr.beldelin.wear.watch.frameworkmobile.preset;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.frameworkmobile.activity.config.AbstractWatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The presets of the companion screen, one button each. Choosing one writes all its KEY=VALUE;
 * pairs to the face's config, then the companion shows the new values.
 */
public abstract class AbstractPresetFragment extends Fragment {

    /**
     * Keeps insertion order for the buttons; adding a name again replaces its pairs but keeps its
     * first position.
     */
    private final LinkedHashMap<String, String> mPresets = new LinkedHashMap<>();

    /**
     * Adds the presets with addDefaultPreset.
     */
    protected abstract void fillDefault();

    protected void addDefaultPreset(String name, String pairs) {
        mPresets.put(name, pairs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared first so that each new view holds only the presets the current fillDefault adds.
        mPresets.clear();
        fillDefault();
        LinearLayout buttons = new LinearLayout(getActivity());
        for (final Map.Entry<String, String> preset : mPresets.entrySet()) {
            Button button = new Button(getActivity());
            button.setText(preset.getKey());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyPreset(preset.getValue());
                }
            });
            buttons.addView(button);
        }
        HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
        scroll.addView(buttons);
        return scroll;
    }

    /**
     * Whole numbers are written as ints, any other value as a string.
     */
    private void applyPreset(String pairs) {
        DataMap config = new DataMap();
        // split drops trailing empty strings, so a final ';' is harmless. For "HOUR=3;COLOR=red;",
        // HOUR is put as int 3 and COLOR as string "red".
        for (String pair : pairs.split(";")) {
            int equals = pair.indexOf('=');
            // Skips pairs without '=' and pairs with an empty key such as "=5".
            if (equals > 0) {
                String key = pair.substring(0, equals);
                String value = pair.substring(equals + 1);
                try {
                    // "3.5", "" and values past the int range throw here and are stored as strings
                    // instead.
                    config.putInt(key, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    config.putString(key, value);
                }
            }
        }
        final Activity activity = getActivity();
        WatchFaceUtil.overwriteKeysInConfigDataMap(activity, AbstractApplication.getInstance().getFeaturePath(), config,
                new Callable<Void>() {
                    @Override
                    public Void call() {
                        ((AbstractWatchFaceCompanionConfigActivity) activity).loadConfig();
                        return null;
                    }
                });
    }
}
