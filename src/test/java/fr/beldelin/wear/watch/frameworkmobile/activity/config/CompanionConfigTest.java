/*
 * Robolectric tests of the phone-side companion settings screen: each picker shows the stored
 * config value and writes changes back, presets overwrite several keys and refresh the pickers,
 * and premium rows stay locked until an owned purchase is seen. Other tests cover purchase
 * signature checks, weather settings kept on the phone and the map that picks a position, and the
 * weather update, fitness and battery rows. TestConfig holds the config that the screen reads and
 * writes; it is reset before each test and idled after each action so posted work has landed
 * before asserting.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.TestConfig;
import fr.beldelin.wear.watch.duality.R;
import fr.beldelin.wear.watch.duality.WatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.framework.billing.BillingManager;
import fr.beldelin.wear.watch.framework.color.ColorPanelView;
import fr.beldelin.wear.watch.framework.color.ColorPickerDialog;
import fr.beldelin.wear.watch.frameworkmobile.activity.maps.MapsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CompanionConfigTest {
    /**
     * Phone-only values live here, apart from the config: the premium flag, the weather provider
     * and manual-position switch, and the map coordinates.
     */
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Clears the shared config state so values written by one test never reach the next.
        TestConfig.reset();
    }

    private static WatchFaceCompanionConfigActivity start() {
        // Runs the full create-start-resume lifecycle, then idles so loading that was posted
        // during setup has filled the rows.
        WatchFaceCompanionConfigActivity activity = Robolectric.buildActivity(WatchFaceCompanionConfigActivity.class).setup().get();
        TestConfig.idle();
        return activity;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Passing no text returns the first view of the type under root; withText adds a text
        // match.
        return TestConfig.find(root, type, null);
    }

    private static View withText(View root, String text) {
        return TestConfig.find(root, TextView.class, text);
    }

    private static View withText(WatchFaceCompanionConfigActivity activity, int text) {
        return withText(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static Spinner spinner(WatchFaceCompanionConfigActivity activity, String key) {
        // Finds the row for a config key first, then the spinner inside it.
        return find(activity.getViewFromConfigKey(key), Spinner.class);
    }

    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idling lets the posted selection callback run, which is what writes the value.
        TestConfig.idle();
    }

    private static boolean locked(View row) {
        // A touch-down at (1, 1): a row that intercepts it swallows all touches, which is how a
        // locked row is told apart here.
        return ((ViewGroup) row).onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static Purchase owned() throws Exception {
        // An owned purchase of the premium product with a fixed signature string; the
        // BillingManager test below shows this signature is not accepted there.
        return new Purchase("{\"productId\":\"premium\"}", "c2lnbmF0dXJl");
    }

    @Test
    public void eachPickerShowsTheStoredValueAndWritesAChange() {
        // The premium flag unlocks the premium pickers, so every row below can be edited.
        mPrefs.edit().putBoolean(InAppPremiumManager.PREMIUM_PREF, true).commit();
        TestConfig.put("DRAW_LINES", 0);
        TestConfig.put("ELEMENTS_COLOR", 0xFF00ACC1);
        TestConfig.put("BACKGROUND_IDX", 3);
        TestConfig.put("WEATHER_UNIT", 1);
        TestConfig.put("WIDGET_LEFT", 2);
        TestConfig.put("TIMEZONE", 5);
        TestConfig.put("VIBRATE_FROM", 8);
        WatchFaceCompanionConfigActivity activity = start();

        // A stored 0 shows the switch off; a click stores 1.
        assertFalse(activity.mMapSwitchs.get("DRAW_LINES").isChecked());
        activity.mMapSwitchs.get("DRAW_LINES").performClick();
        assertEquals(1, TestConfig.fetch().getInt("DRAW_LINES", 0));

        View colour = activity.getViewFromConfigKey("ELEMENTS_COLOR");
        assertEquals(0xFF00ACC1, find(colour, ColorPanelView.class).getColor());
        ((View) find(colour, ColorPanelView.class).getParent()).performClick();
        TestConfig.idle();
        ColorPickerDialog dialog = (ColorPickerDialog) activity.getFragmentManager().findFragmentByTag("colorpicker");
        // One selection both stores the colour and repaints the panel.
        dialog.onColorSelected(0xFF43A047);
        assertEquals(0xFF43A047, TestConfig.fetch().getInt("ELEMENTS_COLOR", 0));
        assertEquals(0xFF43A047, find(colour, ColorPanelView.class).getColor());

        // The scroll view's first child holds one thumbnail per background, 30 in all.
        LinearLayout thumbs = (LinearLayout) find(activity.getViewFromConfigKey("BACKGROUND_IDX"), HorizontalScrollView.class).getChildAt(0);
        assertEquals(30, thumbs.getChildCount());
        // The selected thumbnail carries a non-transparent ColorDrawable; picking thumbnail 29
        // stores 29 and clears thumbnail 3 back to colour 0.
        assertTrue(thumbs.getChildAt(3).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) thumbs.getChildAt(3).getBackground()).getColor() != 0);
        thumbs.getChildAt(29).performClick();
        assertEquals(29, TestConfig.fetch().getInt("BACKGROUND_IDX", 0));
        assertEquals(0, ((ColorDrawable) thumbs.getChildAt(3).getBackground()).getColor());

        assertEquals(1, spinner(activity, "WEATHER_UNIT").getSelectedItemPosition());
        choose(spinner(activity, "WEATHER_UNIT"), 0);
        assertEquals(0, TestConfig.fetch().getInt("WEATHER_UNIT", 1));

        // Widget positions are not the stored numbers: stored 2 shows at position 3, choosing
        // position 6 stores 9, and an unset WIDGET_RIGHT shows position 0.
        assertEquals(3, spinner(activity, "WIDGET_LEFT").getSelectedItemPosition());
        assertEquals(0, spinner(activity, "WIDGET_RIGHT").getSelectedItemPosition());
        choose(spinner(activity, "WIDGET_LEFT"), 6);
        assertEquals(9, TestConfig.fetch().getInt("WIDGET_LEFT", 0));

        Spinner timezone = spinner(activity, "TIMEZONE");
        // One entry per available time zone id, and stored 5 selects the id at index 5.
        assertEquals(TimeZone.getAvailableIDs().length, timezone.getCount());
        assertEquals(TimeZone.getAvailableIDs()[5], timezone.getSelectedItem());
        assertEquals(8, spinner(activity, "VIBRATE_FROM").getSelectedItemPosition());
        choose(spinner(activity, "VIBRATE_TO"), 23);
        assertEquals(23, TestConfig.fetch().getInt("VIBRATE_TO", 0));
    }

    @Test
    public void editTextRefusesThePresetSeparatorsAndStoresOtherText() {
        WatchFaceCompanionConfigActivity activity = start();
        View row = activity.getViewFromConfigKey("DRIVER_NAME");
        EditText editor = find(row, EditText.class);
        // Before anything is stored, the editor shows the app name.
        assertEquals(activity.getString(R.string.app_name_wf), editor.getText().toString());
        // Text holding '=', '|' or ';' is refused with a toast, and the key stays unset until
        // accepted text arrives.
        for (String refused : new String[]{"A=B", "A|B", "A;B"}) {
            editor.setText(refused);
            withText(row, activity.getString(R.string.ok)).performClick();
            assertEquals(activity.getString(R.string.charNotAllowed), ShadowToast.getTextOfLatestToast());
        }
        assertNull(TestConfig.fetch().getString("DRIVER_NAME", null));
        editor.setText("ZED");
        withText(row, activity.getString(R.string.ok)).performClick();
        assertEquals("ZED", TestConfig.fetch().getString("DRIVER_NAME", null));
    }

    @Test
    public void backgroundSwitchShowsTheColourRowOrTheImageAndBlendRows() {
        // With BACKGROUND_SW at 1 only the colour row shows; the click stores 0 and swaps in the
        // image and blend rows.
        TestConfig.put("BACKGROUND_SW", 1);
        WatchFaceCompanionConfigActivity activity = start();
        assertEquals(View.VISIBLE, activity.getViewFromConfigKey("BACKGROUND_COL").getVisibility());
        assertEquals(View.GONE, activity.getViewFromConfigKey("BACKGROUND_IDX").getVisibility());
        assertEquals(View.GONE, activity.getViewFromConfigKey("BG_BLEND_COLOR").getVisibility());

        activity.mMapSwitchs.get("BACKGROUND_SW").performClick();
        assertEquals(View.GONE, activity.getViewFromConfigKey("BACKGROUND_COL").getVisibility());
        assertEquals(View.VISIBLE, activity.getViewFromConfigKey("BACKGROUND_IDX").getVisibility());
        assertEquals(View.VISIBLE, activity.getViewFromConfigKey("BG_BLEND_COLOR").getVisibility());
        assertEquals(0, TestConfig.fetch().getInt("BACKGROUND_SW", 1));
    }

    @Test
    public void presetsAreListedAndChoosingOneWritesItsPairsAndShowsThem() {
        WatchFaceCompanionConfigActivity activity = start();
        // Preset buttons sit inside the horizontal scroll in preset_container, in a fixed order.
        LinearLayout presets = (LinearLayout) find(activity.findViewById(R.id.preset_container), HorizontalScrollView.class).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < presets.getChildCount(); i++) {
            names.add(((TextView) presets.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Default", "Cloth", "Bee", "Carbon", "Canvas", "Military"), names);

        // Choosing a preset writes all of its key-value pairs to the config and refreshes the
        // pickers on screen: colour panel, spinner, switch and editor.
        withText(presets, "Carbon").performClick();
        TestConfig.idle();
        assertEquals(-14776091, TestConfig.fetch().getInt("ELEMENTS_COLOR", 0));
        assertEquals(10, TestConfig.fetch().getInt("BACKGROUND_IDX", 0));
        assertEquals("DUALITY", TestConfig.fetch().getString("DRIVER_NAME", null));
        assertEquals(-14776091, find(activity.getViewFromConfigKey("ELEMENTS_COLOR"), ColorPanelView.class).getColor());
        assertEquals(2, spinner(activity, "HEART_REFRESH").getSelectedItemPosition());
        assertTrue(activity.mMapSwitchs.get("TWELVE_MODE").isChecked());
        assertEquals("DUALITY", find(activity.getViewFromConfigKey("DRIVER_NAME"), EditText.class).getText().toString());
    }

    @Test
    public void unpaidPremiumPickersAreLockedAndOfferPremiumWhoseBuyButtonAsksToTryAgain() {
        WatchFaceCompanionConfigActivity activity = start();
        View background = activity.getViewFromConfigKey("BACKGROUND_IDX");
        // Without premium the background row intercepts touches, but the free colour row does not.
        assertTrue(locked(background));
        assertFalse(locked(activity.getViewFromConfigKey("ELEMENTS_COLOR")));

        // Clicking a locked row opens the premium dialog with its title and a price formatted
        // through premium_price.
        background.performClick();
        TestConfig.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(activity.getString(R.string.premium), ((TextView) dialog.findViewById(R.id.premium_title)).getText().toString());
        assertEquals(activity.getString(R.string.premium_price, "1.99 €"), ((TextView) dialog.findViewById(R.id.premium_price)).getText().toString());
        // Buying needs SKU details, which are unavailable here, so a toast appears and premium
        // stays off.
        dialog.findViewById(R.id.premium_buy).performClick();
        assertEquals(activity.getString(R.string.billing_querydetails_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(AbstractMainSettingsActivity.canAccessPremiumSettings());
    }

    @Test
    public void anOwnedPurchaseMakesThePremiumUserTellsTheWatchOnceAndUnlocksThePickers() throws Exception {
        // Pairs a node named "watch" so messages sent to the watch can be counted.
        Wearable.Host.pair("watch", true);
        WatchFaceCompanionConfigActivity activity = start();
        // Built with the app's public key, this manager turns the owned purchase into premium,
        // grants premium settings, sends one message on the premium path and unlocks the
        // background row.
        InAppPremiumManager manager = new InAppPremiumManager(activity, activity, ((AbstractWatchFaceCompanionConfigActivity) activity).getInAppPurchasePublicKey(), true);
        manager.onPurchasesUpdated(Collections.singletonList(owned()));
        TestConfig.idle();
        assertTrue(manager.isPremium());
        assertTrue(AbstractMainSettingsActivity.canAccessPremiumSettings());
        assertEquals(1, Wearable.Host.received("watch").size());
        assertEquals("/watch_face_config/watchfacepremium", Wearable.Host.received("watch").get(0).getPath());
        assertFalse(locked(activity.getViewFromConfigKey("BACKGROUND_IDX")));

        // A second manager seeing the same purchase sends nothing more; the watch count stays at
        // 1.
        new InAppPremiumManager(activity, activity, "", true).onPurchasesUpdated(Collections.singletonList(owned()));
        TestConfig.idle();
        assertEquals(1, Wearable.Host.received("watch").size());

        // The sync row sends the premium message again on demand, raising the count to 2.
        withText(activity, R.string.syncPremium).performClick();
        TestConfig.idle();
        assertEquals(2, Wearable.Host.received("watch").size());
    }

    @Test
    public void purchasesWhoseSignatureDoesNotVerifyAreDropped() throws Exception {
        WatchFaceCompanionConfigActivity activity = start();
        final List<Purchase> handedOn = new ArrayList<>();
        // The listener records each purchase handed on, then a null marker for every call, so a
        // call that passes nothing still shows up.
        BillingManager billing = new BillingManager(activity, ((AbstractWatchFaceCompanionConfigActivity) activity).getInAppPurchasePublicKey(), new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
            }

            @Override
            public void onQuerySkuDetailsFinished(List<SkuDetails> skuDetailsList) {
            }

            @Override
            public void onConsumeFinished(String token, BillingResult result) {
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                handedOn.addAll(purchases);
                handedOn.add(null);
            }

            @Override
            public void onPurchaseAlreadyOwned(String sku) {
            }
        });
        // Response code 0 with the owned purchase: its signature fails the check, so only the
        // marker arrives.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(owned()));
        assertEquals(Collections.singletonList(null), handedOn);
        // The purchase flow for the premium SKU does not start, and false is returned.
        assertFalse(billing.initiatePurchaseFlow(AbstractWatchFaceCompanionConfigActivity.PREMIUM_SKU));
    }

    @Test
    public void weatherPreferencesStayOnThePhoneAndThePositionIsPickedOnTheMap() {
        WatchFaceCompanionConfigActivity activity = start();
        // The provider choice goes to the phone's preferences and never into the config.
        choose(spinner(activity, "WEATHER_PROVIDER"), 1);
        assertEquals(1, mPrefs.getInt("WEATHER_PROVIDER", 0));
        assertFalse(TestConfig.fetch().keySet().contains("WEATHER_PROVIDER"));

        // The change button stays disabled until the manual-position switch is on.
        View position = withText(activity.getViewFromConfigKey("WEATHER_POSITION_MANUAL"), activity.getString(R.string.change));
        assertFalse(position.isEnabled());
        activity.mMapSwitchs.get("WEATHER_POSITION_MANUAL").performClick();
        assertEquals(1, mPrefs.getInt("WEATHER_POSITION_MANUAL", 0));
        // Opens MapsActivity; the same intent is reused below to build the map screen.
        position.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());

        // A fresh screen reads the provider and switch back from the phone preferences.
        activity = start();
        assertEquals(1, spinner(activity, "WEATHER_PROVIDER").getSelectedItemPosition());
        assertTrue(activity.mMapSwitchs.get("WEATHER_POSITION_MANUAL").isChecked());

        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, map).setup().get();
        View mapView = find(maps.findViewById(android.R.id.content), MapView.class);
        // A tap released at a quarter of the map's width and height stores latitude 45 and
        // longitude -90, within 0.01.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mapView.getWidth() / 4f, mapView.getHeight() / 4f, 0));
        assertEquals(45, mPrefs.getFloat(MapsActivity.LATITUDE_PREF, 0), 0.01);
        assertEquals(-90, mPrefs.getFloat(MapsActivity.LONGITUDE_PREF, 0), 0.01);
        // A reopened map places its marker from the stored coordinates.
        MapView reopened = find(Robolectric.buildActivity(MapsActivity.class, map).setup().get().findViewById(android.R.id.content), MapView.class);
        assertEquals(45, reopened.getMarker().latitude, 0.01);
        assertEquals(-90, reopened.getMarker().longitude, 0.01);
    }

    @Test
    public void updateNowFitAndBackgroundRowsDoWhatTheySay() {
        WatchFaceCompanionConfigActivity activity = start();
        // The stored update time must be no earlier than this instant, which proves the click
        // wrote it.
        long before = System.currentTimeMillis();
        withText(activity, R.string.updateWeatherNow).performClick();
        assertTrue(TestConfig.fetch().getLong(AbstractWatchFaceCompanionConfigActivity.WEATHER_UPDATE_KEY, 0) >= before);
        assertEquals(activity.getString(R.string.updateWeatherAsked), ShadowToast.getTextOfLatestToast());

        withText(activity, R.string.fitConnect).performClick();
        TestConfig.idle();
        // When fitness access is refused, the row switches to the refused text.
        assertTrue(withText(activity, R.string.fitRefused) != null);

        ((View) withText(activity, R.string.backgroundRestricted).getParent()).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.getAction());
        assertEquals("package:" + activity.getPackageName(), ask.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the package is exempt, a fresh screen shows the exempt row, and clicking it starts
        // nothing.
        shadowOf(activity.getSystemService(android.os.PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        activity = start();
        View exempt = (View) withText(activity, R.string.backgroundExempt).getParent();
        exempt.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
