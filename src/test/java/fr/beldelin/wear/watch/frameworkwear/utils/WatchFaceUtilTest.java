/*
 * Checks WatchFaceUtil.overwriteKeysInConfigDataMap against the config stored at
 * /watch_face_config. A write merges its keys into what is already there, the callable runs once
 * the write is stored, and an exception the callable throws is logged instead of thrown. Each test
 * starts from an empty config through TestConfig.reset.
 */
package fr.beldelin.wear.watch.frameworkwear.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.TestConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceUtilTest {
    private static final String PATH = "/watch_face_config";
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestConfig.reset();
    }

    /**
     * Writes one key, then idles the main looper so work posted to the main thread, including the
     * callable, runs before the test reads back; the callable may be null.
     */
    private void overwrite(String key, int value, Callable<Void> callable) {
        DataMap map = new DataMap();
        map.putInt(key, value);
        WatchFaceUtil.overwriteKeysInConfigDataMap(mContext, PATH, map, callable);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchOfAConfigNeverWrittenGivesAnEmptyMap() {
        assertTrue(TestConfig.fetch().keySet().isEmpty());
    }

    @Test
    public void overwriteKeepsTheOtherKeysAndRunsTheCallableAfterTheWrite() {
        overwrite("a", 1, null);
        overwrite("b", 2, null);
        final int[] seen = {-1};
        overwrite("b", 3, new Callable<Void>() {
            @Override
            public Void call() {
                // Reading 3 here, not 2, shows that the callable runs after the new value is
                // stored.
                seen[0] = TestConfig.fetch().getInt("b", 0);
                return null;
            }
        });
        DataMap config = TestConfig.fetch();
        assertEquals(1, config.getInt("a", 0));
        assertEquals(3, config.getInt("b", 0));
        // The write replaced b rather than adding a second entry, and a survived the later writes,
        // so exactly two keys remain.
        assertEquals(2, config.keySet().size());
        assertEquals(3, seen[0]);
    }

    @Test
    public void anExceptionOfTheCallableIsLoggedNotThrown() {
        overwrite("a", 1, new Callable<Void>() {
            @Override
            public Void call() {
                throw new IllegalStateException("boom");
            }
        });
        // The write still lands even though the callable failed.
        assertEquals(1, TestConfig.fetch().getInt("a", 0));
        String last = Logger.logStack.get(Logger.logStack.size() - 1).message;
        assertTrue(last, last.contains("Finish callback failed") && last.contains("boom"));
    }
}
