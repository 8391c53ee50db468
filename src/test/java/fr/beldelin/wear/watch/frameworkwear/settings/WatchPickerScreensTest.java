/*
 * Drives three settings screens through Robolectric and checks what each one stores or sends: the
 * colour list, the launcher-app shortcut picker and the screen that asks the phone for a
 * permission. Each test starts from TestConfig.reset and builds its activity with setup, which
 * creates, starts and resumes it. It then clicks a row or button and idles before reading back the
 * stored config, shared preferences, sent messages or started activity. The permission tests
 * register nodes with Wearable.Host before or after opening the screen, to cover a phone that is
 * present, absent or paired later.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.wearable.activity.ConfirmationActivity;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.TestConfig;
import fr.beldelin.wear.watch.duality.R;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.activity.RequestPermissionOnPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchPickerScreensTest {

    @Before
    public void setUp() {
        TestConfig.reset();
    }

    /**
     * Reads the label text of the list row at a position, using SettingsListTest.row to find the
     * row view.
     */
    private static String label(Activity activity, int position) {
        return ((TextView) SettingsListTest.row(activity, position).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void colourListShowsEachNamedColourAndATapWritesItThenCloses() {
        Activity activity = Robolectric.buildActivity(SettingsOldColorActivity.class).setup().get();
        String[] names = activity.getResources().getStringArray(R.array.color_array);
        // There is one row per entry of color_array, and row 3 shows entry 3.
        assertEquals(names.length, SettingsListTest.rowCount(activity));
        assertEquals(names[3], label(activity, 3));

        SettingsListTest.row(activity, 3).performClick();
        TestConfig.idle();
        // The stored ELEMENTS_COLOR must be the colour at the same index 3 of color_value_array,
        // so names and values line up by position.
        assertEquals(activity.getResources().obtainTypedArray(R.array.color_value_array).getColor(3, 0),
                TestConfig.fetch().getInt("ELEMENTS_COLOR", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortcutPickerListsLauncherAppsByNameAndStoresTheChoice() {
        // Registers two launcher activities on the shadow package manager, org.zed and org.alpha,
        // labelled ZED and ALPHA, each answering MAIN with the LAUNCHER category.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String app : new String[]{"zed", "alpha"}) {
            ComponentName component = new ComponentName("org." + app, "org." + app + ".Main");
            packages.addActivityIfNotPresent(component).nonLocalizedLabel = app.toUpperCase();
            packages.addIntentFilterForActivity(component, launcher);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsCustomShortcutActivity.class)
                .putExtra("key", "SHORTCUT_TLEFT").putExtra("pref", "CUSTOM_TLEFT").putExtra("value", 10);
        Activity activity = Robolectric.buildActivity(SettingsCustomShortcutActivity.class, intent).setup().get();
        // There are three rows: the two added apps and one labelled with this app's name. The
        // checked order is ALPHA, app name, ZED, even though zed was added first.
        assertEquals(3, SettingsListTest.rowCount(activity));
        assertEquals("ALPHA", label(activity, 0));
        assertEquals(activity.getString(R.string.app_name), label(activity, 1));
        assertEquals("ZED", label(activity, 2));

        SettingsListTest.row(activity, 2).performClick();
        // Tapping ZED writes package and class, joined by a semicolon, into the preference named
        // by the pref extra, and writes the value extra 10 into the config key named by the key
        // extra.
        assertEquals("org.zed;org.zed.Main", PreferenceManager.getDefaultSharedPreferences(activity).getString("CUSTOM_TLEFT", ""));
        assertEquals(10, TestConfig.fetch().getInt("SHORTCUT_TLEFT", 0));
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the permission screen for a widget id and idles so work queued during setup completes;
     * the controller is returned so a test can later pause, stop and destroy the screen.
     */
    private static ActivityController<RequestPermissionOnPhoneActivity> permissionScreen(int widget) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestPermissionOnPhoneActivity.class)
                .putExtra(RequestPermissionOnPhoneActivity.EXTRA_WIDGET_ID, widget);
        ActivityController<RequestPermissionOnPhoneActivity> screen = Robolectric.buildActivity(RequestPermissionOnPhoneActivity.class, intent).setup();
        TestConfig.idle();
        return screen;
    }

    @Test
    public void permissionRequestSendsTheWidgetToThePhoneThenConfirms() {
        Wearable.Host.pair("watch", true);
        Wearable.Host.pair("phone", false, "watch_face_companion");
        Activity activity = permissionScreen(2).get();
        // With a phone paired, widget id 2 fills the message with STEPS.
        assertEquals(activity.getString(R.string.permission_message_activity_request_permission_on_phone, "STEPS"),
                ((TextView) activity.findViewById(R.id.textOnPhone)).getText().toString());

        activity.findViewById(R.id.remote_open_button_circle).performClick();
        TestConfig.idle();
        List<MessageEvent> received = Wearable.Host.received("phone");
        // Exactly one message reaches the phone, at the permission path, carrying the widget id in
        // a DataMap; the watch node itself gets none.
        assertEquals(1, received.size());
        assertEquals("/watch_face_config/permission", received.get(0).getPath());
        assertEquals(2, DataMap.fromByteArray(received.get(0).getData()).getInt(RequestPermissionOnPhoneActivity.EXTRA_WIDGET_ID, -1));
        assertTrue(Wearable.Host.received("watch").isEmpty());
        // After the send, the screen starts ConfirmationActivity with the open-on-phone animation
        // and finishes itself.
        Intent confirmation = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertEquals(ConfirmationActivity.OPEN_ON_PHONE_ANIMATION, confirmation.getIntExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionRequestWithoutAPhoneSaysItIsNotAvailableUntilOneIsPaired() {
        ActivityController<RequestPermissionOnPhoneActivity> closed = permissionScreen(7);
        Activity activity = closed.get();
        // With no node paired, the message is filled with an empty string, and a tap only shows a
        // toast.
        assertEquals(activity.getString(R.string.permission_message_activity_request_permission_on_phone, ""),
                ((TextView) activity.findViewById(R.id.textOnPhone)).getText().toString());
        activity.findViewById(R.id.remote_open_button_circle).performClick();
        assertEquals("Phone not available to send message.", ShadowToast.getTextOfLatestToast());
        closed.pause().stop().destroy();

        // A second screen, for widget 9, is opened before the phone pairs, so it must learn of the
        // phone after it is already open.
        activity = permissionScreen(9).get();
        Wearable.Host.pair("phone", true, "watch_face_companion");
        TestConfig.idle();
        // Only the open screen hears of the phone, the destroyed one no longer listens.
        int told = 0;
        for (Logger.LogEntry entry : Logger.logStack) {
            if (entry.message.startsWith("RequestPermissionOnPhon: com.google.android.gms.wearable")) told++;
        }
        assertEquals(1, told);
        activity.findViewById(R.id.remote_open_button_circle).performClick();
        TestConfig.idle();
        // The tap now sends one message, and the toast count stays at the single toast from the
        // closed screen.
        assertEquals(1, Wearable.Host.received("phone").size());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
