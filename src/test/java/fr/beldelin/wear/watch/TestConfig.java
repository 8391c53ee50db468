package fr.beldelin.wear.watch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The face's config as the app reads and writes it, for the tests.
 */
public final class TestConfig {

    private TestConfig() {
    }

    /** An empty data layer and log, as at the app's start. */
    public static void reset() {
        Wearable.Host.reset();
        Logger.logStack = new ArrayList<>();
    }

    /** Runs what is due on the main thread, frames included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The config once every write under way is done. */
    public static DataMap fetch() {
        idle();
        final DataMap[] fetched = new DataMap[1];
        WatchFaceUtil.fetchConfigDataMap(AbstractApplication.getInstance(), AbstractApplication.getInstance().getFeaturePath(),
                new WatchFaceUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap map) {
                        fetched[0] = map;
                    }
                });
        idle();
        return fetched[0];
    }

    public static void put(String key, int value) {
        DataMap map = new DataMap();
        map.putInt(key, value);
        WatchFaceUtil.overwriteKeysInConfigDataMap(AbstractApplication.getInstance(), AbstractApplication.getInstance().getFeaturePath(), map, null);
        idle();
    }

    /** The first view of the type under root, root included, that shows the text (any, for null). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null
                || root instanceof TextView && ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
