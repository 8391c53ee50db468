/*
 * Robolectric tests of the face's touch areas: the square hit test of a shortcut area, the
 * fallback chain a shortcut follows when launching, the label text chosen by shortcut type, the
 * automatic switch-off of a toggle, and how long the screen wake lock is held. Delayed work is
 * posted to the main looper, so each timed check advances that looper by hand through idle and
 * then asserts on the state reached at that moment.
 */
package fr.beldelin.wear.watch.framework.interactivearea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.os.PowerManager;

import fr.beldelin.wear.watch.duality.R;
import fr.beldelin.wear.watch.frameworkwear.utils.ScreenLocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InteractiveAreaTest {
    /**
     * Used to build every area and to read back the activities started and the toasts shown.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Records the text drawn on it. */
    private static class TextCanvas extends Canvas {
        /**
         * Text from both plain and path drawing lands in one list in call order, so a test can
         * compare the whole sequence at once.
         */
        final List<String> mTexts = new ArrayList<>();

        TextCanvas() {
            // The small bitmap only gives the Canvas a target; nothing is rasterised because the
            // overrides never call super.
            super(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            mTexts.add(text);
        }

        @Override
        public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
            mTexts.add(text);
        }
    }

    /**
     * Keys are fixed, so tests only choose the type and the components to launch.
     */
    private static class Shortcut extends InteractiveAreaShortcut {
        Shortcut(Application app, int type) {
            super(app, "SHORTCUT_TLEFT", "CUSTOM_TLEFT", type);
        }

        void launch(String... components) {
            // Components come in package and class pairs: primary first, then the first backup,
            // then the second; fewer than six arguments throws ArrayIndexOutOfBoundsException.
            executeShortcut(components[0], components[1], components[2], components[3], components[4], components[5]);
        }
    }

    private static void idle(long seconds) {
        // Moves the paused main looper's clock forward and runs every delayed message that falls
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void touchSquareCentresOnTheDrawPositionOrTheCustomOneWithInclusiveEdges() {
        Shortcut area = new Shortcut(mApp, 0);
        // With these arguments the hit square has a half-side of 20 around (100, 100): 80 and 120
        // are inside, while 79 and 121 fall out, so both edges are inclusive.
        area.setAreaParameters(100, 100, 200, 0.1f, 1f);
        assertTrue(area.isIn(80, 120));
        assertTrue(area.isIn(120, 80));
        assertFalse(area.isIn(79, 100));
        assertFalse(area.isIn(100, 121));

        // A custom position moves the square's centre, so the draw position (100, 100) no longer
        // hits.
        area.setCustomTouchPosition(300, 300);
        assertTrue(area.isIn(320, 280));
        assertFalse(area.isIn(100, 100));
        // Passing (-1, -1) drops the custom position and the draw position counts again.
        area.setCustomTouchPosition(-1, -1);
        assertTrue(area.isIn(100, 100));
    }

    @Test
    public void shortcutTriesItsBackupsThenOpensTheStorePageOfThePrimaryLater() {
        // With activity checking on, starting an unregistered component fails, so only
        // backup.two.Main can resolve.
        shadowOf(mApp).checkActivities(true);
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(new ComponentName("backup.two", "backup.two.Main"));
        Shortcut area = new Shortcut(mApp, 0);

        // Primary and first backup are unknown, so the launch falls through to the second backup.
        area.launch("main.app", "main.app.Main", "backup.one", "backup.one.Main", "backup.two", "backup.two.Main");
        assertEquals("backup.two.Main", shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        // No pair resolves: a toast appears and nothing starts right away.
        area.launch("main.app", "main.app.Main", "backup.one", "backup.one.Main", "no.app", "no.app.Main");
        assertEquals(mApp.getString(R.string.unableShortcut), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // Checking is turned off so the delayed store intent is recorded rather than refused.
        shadowOf(mApp).checkActivities(false);
        // Within two seconds the store page for the primary package opens, not one for a backup.
        idle(2);
        Intent store = shadowOf(mApp).getNextStartedActivity();
        assertEquals("market://details?id=main.app", store.getDataString());
    }

    @Test
    public void shortcutTextFollowsItsTypeAndIsCutOnAPath() {
        InteractiveAreaShortcut area = new InteractiveAreaShortcut(mApp, "SHORTCUT_TRIGHT", "CUSTOM_TRIGHT", 8);
        TextCanvas canvas = new TextCanvas();
        // The last argument changes the result: with 4 the type 8 label comes out as "STOP.", with
        // 9 it is drawn whole as "STOPWATCH".
        area.displayAsTextOnPath(canvas, new Path(), 0, 0, new Paint(), 4);
        area.displayAsTextOnPath(canvas, new Path(), 0, 0, new Paint(), 9);
        area.setType(9);
        area.displayAsText(canvas, 0, 0, new Paint());
        // An unknown type such as 42 draws an empty string rather than throwing.
        area.setType(42);
        area.displayAsText(canvas, 0, 0, new Paint());
        assertEquals(Arrays.asList("STOP.", "STOPWATCH", "FIND.PHONE", ""), canvas.mTexts);
        // The static lookup returns the custom key paired with the shortcut key at construction.
        assertEquals("CUSTOM_TRIGHT", InteractiveAreaShortcut.getSharedPrefByKey("SHORTCUT_TRIGHT"));
    }

    @Test
    public void toggleTurnsBackOffThreeSecondsAfterItWasTurnedOn() {
        InteractiveAreaToggle toggle = new InteractiveAreaToggle(mApp, "TOGGLE");
        toggle.executeInteractivity();
        assertTrue(toggle.get());
        idle(2);
        // Two calls at two seconds leave it on; the earlier switch-off due at three seconds does
        // not fire, since it is still on at four and only goes off at five.
        toggle.executeInteractivity();
        toggle.executeInteractivity();
        idle(2);
        assertTrue(toggle.get());
        idle(1);
        assertFalse(toggle.get());
    }

    @Test
    public void screenLockerHoldsTheScreenForTheChosenDurationAndDropsItAtZero() {
        ScreenLocker locker = new ScreenLocker(mApp);
        // With override 1 the lock is still held after four seconds and gone after five.
        locker.setOverride(1);
        locker.wakeUpScreen();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        idle(4);
        assertTrue(lock.isHeld());
        idle(1);
        assertFalse(lock.isHeld());

        // Waking again re-acquires the same lock object that was released.
        locker.wakeUpScreen();
        assertTrue(lock.isHeld());
        // Override 0 makes the next wake call release the lock at once instead of holding it.
        locker.setOverride(0);
        locker.wakeUpScreen();
        assertFalse(lock.isHeld());
    }
}
