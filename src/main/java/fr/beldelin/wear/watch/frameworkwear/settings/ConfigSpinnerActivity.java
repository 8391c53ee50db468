package fr.beldelin.wear.watch.frameworkwear.settings;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;

/**
 * The choices of a spinner row, the stored one checked. A tap stores the choice and returns it to
 * the list that opened this screen.
 */
public class ConfigSpinnerActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap config) {
        String key = getIntent().getStringExtra("CONFIG_KEY");
        String[] values = getIntent().getStringArrayExtra("VALUES_KEY");
        int drawableValues = getIntent().getIntExtra("DRAWABLE_VALUES_KEY", -1);
        boolean isWidget = getIntent().getBooleanExtra("IS_WIDGET_KEY", false);

        ArrayList<ConfigData.ConfigItemType> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            list.add(new ConfigData.SpinnerItemConfigItem(key, config, values[i], i, isWidget, drawableValues));
        }
        setData(list);
    }

    /**
     * Position of the row that opened this screen in its list.
     */
    public int getParentPosition() {
        return getIntent().getIntExtra("POSITION_KEY", 0);
    }
}
