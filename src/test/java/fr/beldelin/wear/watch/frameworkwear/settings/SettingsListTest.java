/*
 * Robolectric tests of the watch-side settings lists: each ConfigData row kind, bound by
 * SettingsRecyclerViewAdapter, writes its value to the config and shows it back. Further tests
 * cover the background screen that rebuilds its rows when its switch changes, the spinner choice
 * screen returning a result, and the debug screen built from Logger.logStack. Rows are reached
 * through row, which scrolls the RecyclerView so the holder is bound before its views are read.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.TestConfig;
import fr.beldelin.wear.watch.duality.R;
import fr.beldelin.wear.watch.duality.settings.SettingsBackgroundActivity;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.framework.color.ColorPanelView;
import fr.beldelin.wear.watch.framework.color.ColorPickerDialog;
import fr.beldelin.wear.watch.framework.color.ColorPickerSwatch;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.activity.SettingsDebugActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

    /** A list of one row of each kind, as a settings screen of the face would build it. */
    public static class RowsActivity extends AbstractSettingsActivity {
        @Override
        protected void onFetched(DataMap config) {
            // Order fixes positions: 0 switch, 1 colour, 2 spinner, 3 edit, 4 locked colour, 5
            // locked button, 6 helper text, 7 colour built with a null config; rows 1 and 7 share
            // the key "COL".
            ArrayList<ConfigData.ConfigItemType> rows = new ArrayList<>();
            rows.add(new ConfigData.SwitchConfigItem(true, "SW", config, 0, R.string.drawlines));
            rows.add(new ConfigData.ColorConfigItem(true, "COL", config, Color.BLACK, R.array.color_main_array, R.string.elementsColor));
            rows.add(new ConfigData.SpinnerConfigItem(true, "SP", config, 0, R.string.weatherUnit, R.array.weatherUnit_arrays, -1));
            rows.add(new ConfigData.EditConfigItem(true, "ED", config, "DEFAULT", R.string.driverName));
            // A false first argument gives a locked row, as lockedRowsToastOrStayDisabled checks
            // for rows 4 and 5.
            rows.add(new ConfigData.ColorConfigItem(false, "LOCKED", config, Color.BLACK, R.array.color_main_array, R.string.ambientColor));
            rows.add(new ConfigData.RowButtonConfigItem(false, "", config, "Locked", null));
            rows.add(new ConfigData.HelperConfigItem("", config, R.string.blendDesc));
            rows.add(new ConfigData.ColorConfigItem(true, "COL", null, Color.BLACK, R.array.color_main_array, R.string.elementsColor));
            setData(rows);
        }
    }

    @Before
    public void setUp() {
        TestConfig.reset();
    }

    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Scrolling then idling makes the adapter bind the row; a position that is never laid out
        // gives a null holder and a NullPointerException.
        list.scrollToPosition(position);
        TestConfig.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rowCount(Activity activity) {
        // Idling first applies any pending rebuild before the count is read.
        TestConfig.idle();
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static int type(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemViewType(position);
    }

    @Test
    public void backgroundScreenListsImageOrColourRowsLockedUntilPremiumAndRebuildsOnSwitch() {
        Activity locked = Robolectric.buildActivity(SettingsBackgroundActivity.class).setup().get();
        // Without premium there are four rows, row 1 is a spinner, the switch is disabled and the
        // spinner value text is hidden.
        assertEquals(4, rowCount(locked));
        assertEquals(SettingsRecyclerViewAdapter.TYPE_SPINNER_CONFIG, type(locked, 1));
        assertFalse(row(locked, 0).findViewById(R.id.switch_picker_button).isEnabled());
        assertEquals(View.GONE, row(locked, 1).findViewById(R.id.spinner_picker_button_txtvalue).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(InAppPremiumManager.PREMIUM_PREF, true).commit();
        Activity premium = Robolectric.buildActivity(SettingsBackgroundActivity.class).setup().get();
        // With premium the value shows, and the switch flips the list: colour mode leaves two rows
        // with a colour row at 1 and stores 1, then image mode restores four rows and stores 0.
        assertEquals("Image 1", ((TextView) row(premium, 1).findViewById(R.id.spinner_picker_button_txtvalue)).getText().toString());
        row(premium, 0).findViewById(R.id.switch_picker_button).performClick();
        assertEquals(2, rowCount(premium));
        assertEquals(SettingsRecyclerViewAdapter.TYPE_COLOR_CONFIG, type(premium, 1));
        assertEquals(1, TestConfig.fetch().getInt("BACKGROUND_SW", 0));
        row(premium, 0).findViewById(R.id.switch_picker_button).performClick();
        assertEquals(4, rowCount(premium));
        assertEquals(0, TestConfig.fetch().getInt("BACKGROUND_SW", 1));
    }

    @Test
    public void switchRowWritesOneThenZero() {
        Activity activity = Robolectric.buildActivity(RowsActivity.class).setup().get();
        Switch switchView = row(activity, 0).findViewById(R.id.switch_picker_button);
        switchView.performClick();
        assertEquals(1, TestConfig.fetch().getInt("SW", -1));
        switchView.performClick();
        assertEquals(0, TestConfig.fetch().getInt("SW", -1));
    }

    @Test
    public void colourRowWritesThePickedColourAndShowsItBack() {
        Activity activity = Robolectric.buildActivity(RowsActivity.class).setup().get();
        // Row 7 was built without a config; each row picks another swatch.
        for (int position : new int[]{1, 7}) {
            // Different swatches, 2 then 3, so the second pick can't pass by matching a leftover
            // value from the first.
            int swatch = position == 1 ? 2 : 3;
            row(activity, position).findViewById(R.id.color_picker_button).performClick();
            TestConfig.idle();
            ColorPickerDialog dialog = (ColorPickerDialog) activity.getFragmentManager().findFragmentByTag("colorpicker");
            ((ViewGroup) TestConfig.find(dialog.getDialog().getWindow().getDecorView(), ColorPickerSwatch.class, null).getParent()).getChildAt(swatch).performClick();
            int picked = TestConfig.fetch().getInt("COL", 0);
            assertEquals(activity.getResources().obtainTypedArray(R.array.color_main_array).getColor(swatch, 0), picked);
            assertEquals(picked, ((ColorPanelView) row(activity, position).findViewById(R.id.color_picker_preview)).getColor());
            // The dialog is removed once a colour is picked.
            assertFalse(dialog.isAdded());
        }
    }

    @Test
    public void spinnerRowOpensTheChoicesWhoseChoiceIsWrittenAndShownBack() {
        Activity activity = Robolectric.buildActivity(RowsActivity.class).setup().get();
        row(activity, 2).findViewById(R.id.spinner_picker_button).performClick();
        // The spinner row opens the choice screen for a result, and that intent is used to build
        // it.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;

        ConfigSpinnerActivity spinner = Robolectric.buildActivity(ConfigSpinnerActivity.class, open).setup().get();
        // Two choices from the weather unit array, with the stored 0 checked and the other not.
        assertEquals(2, rowCount(spinner));
        assertEquals(View.VISIBLE, row(spinner, 0).findViewById(R.id.spinner_item_picker_button_checked).getVisibility());
        assertEquals(View.GONE, row(spinner, 1).findViewById(R.id.spinner_item_picker_button_checked).getVisibility());
        // A click stores position 1 and finishes the screen.
        row(spinner, 1).findViewById(R.id.spinner_item_picker_button).performClick();
        assertTrue(spinner.isFinishing());
        assertEquals(1, TestConfig.fetch().getInt("SP", 0));

        // The list only shows the new value once the result is handed back to it.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(spinner).getResultIntent());
        assertEquals("Fahrenheit", ((TextView) row(activity, 2).findViewById(R.id.spinner_picker_button_txtvalue)).getText().toString());
    }

    @Test
    public void editRowRefusesTheSeparatorsStoresOtherTextAndResetsToTheDefault() {
        Activity activity = Robolectric.buildActivity(RowsActivity.class).setup().get();
        View edit = row(activity, 3);
        EditText editor = edit.findViewById(R.id.edit_picker_button_editor);
        assertEquals("DEFAULT", editor.getText().toString());
        // Each separator is refused with a toast and nothing is stored.
        for (String refused : Arrays.asList("a=b", "a|b", "a;b")) {
            editor.setText(refused);
            edit.findViewById(R.id.edit_picker_button_ok).performClick();
            assertEquals(activity.getString(R.string.charNotAllowed), ShadowToast.getTextOfLatestToast());
            assertNull(TestConfig.fetch().getString("ED", null));
        }
        editor.setText("Max");
        edit.findViewById(R.id.edit_picker_button_ok).performClick();
        assertEquals("Max", TestConfig.fetch().getString("ED", null));
        // Reset writes the default to the config and puts it back in the editor.
        edit.findViewById(R.id.edit_picker_button_reset).performClick();
        assertEquals("DEFAULT", TestConfig.fetch().getString("ED", null));
        assertEquals("DEFAULT", editor.getText().toString());
    }

    @Test
    public void lockedRowsToastOrStayDisabled() {
        Activity activity = Robolectric.buildActivity(RowsActivity.class).setup().get();
        // A locked colour row shows a toast instead of opening the picker, and its premium badge
        // is visible.
        row(activity, 4).findViewById(R.id.color_picker_button).performClick();
        assertEquals(activity.getString(R.string.widgetPremiumDesc), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentByTag("colorpicker"));
        assertEquals(View.VISIBLE, row(activity, 4).findViewById(R.id.color_picker_button_premium).getVisibility());
        assertFalse(row(activity, 5).findViewById(R.id.rowbutton_picker_button).isEnabled());
        assertEquals(activity.getString(R.string.blendDesc), ((TextView) row(activity, 6).findViewById(R.id.text_picker_button)).getText().toString());
    }

    @Test
    public void debugScreenListsTheLogColouredByTypeAndItsButtonTurnsDebugOff() {
        // One debug and one error entry are added; the list has one extra row, the button at
        // position 0, with the entries after it.
        Logger.d("Test", "first");
        Logger.e("Test", "failed", null);
        int entries = Logger.logStack.size();
        Activity activity = Robolectric.buildActivity(SettingsDebugActivity.class).setup().get();
        assertEquals(entries + 1, rowCount(activity));
        TextView first = row(activity, 1).findViewById(R.id.text_picker_button);
        TextView error = row(activity, 2).findViewById(R.id.text_picker_button);
        assertEquals("Test: first", first.getText().toString());
        // Entry colour follows log type: white for debug, red for error.
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        assertEquals(Color.RED, error.getCurrentTextColor());

        // The button stores DEBUG as false, nulls the log stack and closes the screen.
        row(activity, 0).findViewById(R.id.button_picker_button).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("DEBUG", true));
        assertNull(Logger.logStack);
        assertTrue(activity.isFinishing());
        // After a fresh stack and a rerun of the application's onCreate, the stored DEBUG false
        // nulls the stack again, and logging does not recreate it.
        Logger.logStack = new ArrayList<>();
        activity.getApplication().onCreate();
        Logger.d("Test", "not kept after a restart");
        assertNull(Logger.logStack);
    }

    @Test
    public void logKeepsTheLatestTwoHundredEntries() {
        // 250 entries exceed the cap, so the oldest 50 are dropped and entry 50 comes first.
        for (int i = 0; i < 250; i++) {
            Logger.d("Test", "entry " + i);
        }
        assertEquals(200, Logger.logStack.size());
        assertEquals("Test: entry 50", Logger.logStack.get(0).message);
    }
}
