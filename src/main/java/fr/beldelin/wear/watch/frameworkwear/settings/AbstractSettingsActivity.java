package fr.beldelin.wear.watch.frameworkwear.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.frameworkwear.R;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.util.ArrayList;

/**
 * A watch settings list: fetches the face's config, lets the subclass build its rows in onFetched,
 * and shows them with SettingsRecyclerViewAdapter.
 */
public abstract class AbstractSettingsActivity extends Activity {

    private WearableRecyclerView mRecyclerView;
    private ArrayList<ConfigData.ConfigItemType> mData;
    private SettingsRecyclerViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w_activity_recycler);
        ((TextView) findViewById(R.id.header)).setText(getTitle());

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setEdgeItemsCenteringEnabled(true);
        mRecyclerView.setLayoutManager(new WearableLinearLayoutManager(this, new ScalingScrollingLayoutCallback()));
        mRecyclerView.setHasFixedSize(true);

        WatchFaceUtil.fetchConfigDataMap(this, AbstractApplication.getInstance().getFeaturePath(),
                new WatchFaceUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap map) {
                        onFetched(map);
                    }
                });
    }

    /**
     * Builds the rows from the fetched config and hands them to setData.
     */
    protected abstract void onFetched(DataMap config);

    protected void setData(ArrayList<ConfigData.ConfigItemType> data) {
        mData = data;
        mAdapter = new SettingsRecyclerViewAdapter(this, data);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Called when a switch row changed, with the config holding the new value.
     */
    protected void onSwitchChange(String key, DataMap config) {
    }

    /**
     * The choice made in ConfigSpinnerActivity is shown back on the row that opened it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null && mAdapter != null) {
            int position = data.getIntExtra("POSITION_KEY", 0);
            DataMap config = new DataMap();
            if (mData.get(position).config != null) {
                config.putAll(mData.get(position).config);
            }
            config.putInt(data.getStringExtra("CONFIG_KEY"), data.getIntExtra("SELECTED_VALUE_KEY", 0));
            mAdapter.updateItem(position, config);
        }
    }
}
