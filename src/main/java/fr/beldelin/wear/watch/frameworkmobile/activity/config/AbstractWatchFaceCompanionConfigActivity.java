/*
 * Builds the companion settings screen in code below a fixed preset area, from the face's config
 * DataMap fetched from the data layer. loadConfig fetches the map and rebuilds every card.
 * Subclasses add their cards in setUpAllPickersImpl before calling this base version, and addRow
 * collects the premium rows so that onPremiumResult can lock or unlock them. Most pickers write a
 * single key back to the face's config when the user changes them, while the pickers for the phone
 * keep their value in its default SharedPreferences. Premium state comes from an
 * InAppPremiumManager created in onCreate and disposed of in onDestroy.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.framework.color.ColorPanelView;
import fr.beldelin.wear.watch.framework.color.ColorPickerDialog;
import fr.beldelin.wear.watch.framework.color.ColorPickerSwatch;
import fr.beldelin.wear.watch.framework.utils.DrawingUtils;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.preset.AbstractPresetFragment;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The phone companion's settings screen: the presets, then cards of pickers. Each picker shows the
 * value stored in the face's config (or its default) and writes its key when changed. The pickers
 * marked premium are locked while the user is not premium; a tap on one offers premium.
 */
public abstract class AbstractWatchFaceCompanionConfigActivity extends AppCompatActivity
        implements InAppPremiumManager.IInAppPremiumUser {

    private static final String TAG = "CompanionConfig";
    /**
     * SKU under which the premium product is registered with the premium manager in onCreate.
     */
    public static final String PREMIUM_SKU = "premium";
    /**
     * Config key of the last "update weather now" request time, in milliseconds.
     */
    public static final String WEATHER_UPDATE_KEY = "WEATHER_UPDATE_REQUEST";
    /**
     * Opaque ARGB colour used for accented card titles and for the frame of the marked thumbnail.
     */
    private static final int ACCENT = 0xFFE53935;

    /**
     * True when the paired device is a watch: the watch-only pickers are shown.
     */
    protected boolean mForWatch = true;
    /**
     * The switch of each config key, filled by newSwitch and emptied on each rebuild; a later
     * switch with the same key replaces the earlier one.
     */
    protected final HashMap<String, SwitchCompat> mMapSwitchs = new HashMap<>();
    /**
     * The row of each keyed picker, read by getViewFromConfigKey; emptied on each rebuild.
     */
    private final HashMap<String, View> mMapViews = new HashMap<>();
    /**
     * Rows added as premium, locked or unlocked together by onPremiumResult.
     */
    private final ArrayList<PickerRow> mPremiumRows = new ArrayList<>();
    private InAppPremiumManager mInAppPremiumManager;
    private LinearLayout mContainer;
    private SharedPreferences mPrefs;

    /**
     * A titled card the pickers go into.
     */
    public static class CardContainer {
        private final LinearLayout mLayout;
        /**
         * Starts true so the first picker of a new card gets no separator above it; addRow clears
         * it after each row.
         */
        private boolean mNoSeparator = true;

        CardContainer(LinearLayout layout) {
            mLayout = layout;
        }
    }

    /**
     * Fills its values with the time zone names.
     */
    public static class TimezonePopulateRunnable implements Runnable {
        /**
         * Empty until run() is called; run clears it first, so calling it twice gives no
         * duplicates.
         */
        private final ArrayList<String> mValues = new ArrayList<>();

        @Override
        public void run() {
            mValues.clear();
            Collections.addAll(mValues, TimeZone.getAvailableIDs());
        }
    }

    /**
     * A picker's row; while locked it takes every touch for itself.
     */
    private static class PickerRow extends LinearLayout {
        /**
         * Set by onPremiumResult. While it is true, onInterceptTouchEvent keeps touches from the
         * switches and spinners inside, so only the row's own click listener responds.
         */
        private boolean mLocked;

        PickerRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return mLocked;
        }
    }

    /**
     * Receives a spinner's position only when it differs from the last position reported.
     */
    private interface ChoiceListener {
        void onChoice(int position);
    }

    /**
     * Key handed to the InAppPremiumManager in onCreate.
     */
    protected abstract String getInAppPurchasePublicKey();

    /**
     * Asked for only on first creation, when the preset container is filled.
     */
    protected abstract AbstractPresetFragment getPresetFragmentInstance();

    public abstract boolean isAdBased();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_activity_config);
        mContainer = findViewById(R.id.config_container);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Created before loadConfig so that setUpAllPickersImpl can ask isPremium(). This activity
        // is passed twice, as the host and as the IInAppPremiumUser that receives onPremiumResult.
        mInAppPremiumManager = new InAppPremiumManager(this, this, getInAppPurchasePublicKey(), true);
        mInAppPremiumManager.addSkuToBuy(PREMIUM_SKU, R.id.premium_buy, R.id.premium_price, R.string.premium_price, "1.99 €");
        mInAppPremiumManager.setFragmentlayout(R.layout.m_dialog_premium);
        mInAppPremiumManager.restoreState(savedInstanceState);
        mInAppPremiumManager.startSetup();

        // On recreation the fragment manager restores the preset fragment on its own, so a new one
        // is put in only when there is no saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.preset_container, getPresetFragmentInstance()).commit();
        }
        // The cards appear only when the fetch callback runs; until then the screen shows just the
        // preset area.
        loadConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInAppPremiumManager.resume();
    }

    @Override
    protected void onDestroy() {
        mInAppPremiumManager.dispose();
        super.onDestroy();
    }

    /**
     * Fetches the face's config and builds every card from it again.
     */
    public void loadConfig() {
        // Each call fetches the config again, so values written since the last build show up in
        // the new cards.
        WatchFaceUtil.fetchConfigDataMap(this, AbstractApplication.getInstance().getFeaturePath(),
                new WatchFaceUtil.FetchConfigDataMapCallback() {
                    @Override
                    public void onConfigDataMapFetched(DataMap config) {
                        // The preset container stays first; the cards after it are built anew.
                        mContainer.removeViews(1, mContainer.getChildCount() - 1);
                        // The maps and the premium list are emptied along with the views, so they
                        // hold only rows of the current build.
                        mMapSwitchs.clear();
                        mMapViews.clear();
                        mPremiumRows.clear();
                        setUpAllPickersImpl(config);
                    }
                });
    }

    /**
     * Adds the cards and their pickers; this base part runs last and locks the premium pickers
     * while the user is not premium.
     *
     * @param items Map of previously stored values for each preference.
     */
    protected void setUpAllPickersImpl(DataMap items) {
        // Applies the current premium state to the rows just built. A new PickerRow starts
        // unlocked and fully opaque, so without this call premium rows would stay usable until the
        // next premium result.
        onPremiumResult(mInAppPremiumManager.isPremium());
    }

    @Override
    public void onPremiumResult(boolean isPremium) {
        // Example: isPremiumBased() true and isPremium false locks every premium row; any other
        // pair unlocks them.
        boolean locked = isPremiumBased() && !isPremium;
        for (PickerRow row : mPremiumRows) {
            row.mLocked = locked;
            row.setAlpha(locked ? 0.4f : 1f);
            // A locked row's tap opens the premium offer. Unlocking removes that listener and
            // makes the row not clickable, so touches reach its pickers again.
            row.setOnClickListener(locked ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInAppPremiumManager.onGoPremium();
                }
            } : null);
            row.setClickable(locked);
        }
    }

    /**
     * Called when a switch has been modified.
     */
    protected void onSwitchChange(String key) {
    }

    /**
     * The picker row of a config key.
     */
    protected View getViewFromConfigKey(String key) {
        // Returns null for a key that has no picker in the current build.
        return mMapViews.get(key);
    }

    private int dp(float value) {
        return DrawingUtils.dpToPx(this, value);
    }

    /**
     * Adds a text view for a string resource: 13 sp when small, 16 sp otherwise. It returns the
     * view so callers can style it.
     */
    private TextView addText(ViewGroup parent, int text, boolean small) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(small ? 13 : 16);
        parent.addView(view);
        return view;
    }

    private void writeConfig(DataMap values) {
        // Passes no completion callback, so the screen is not told whether the write succeeded.
        WatchFaceUtil.overwriteKeysInConfigDataMap(this, AbstractApplication.getInstance().getFeaturePath(), values, null);
    }

    private void writeConfig(String key, int value) {
        // Each change goes in its own DataMap holding only that key.
        DataMap values = new DataMap();
        values.putInt(key, value);
        writeConfig(values);
    }

    private void toast(int text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param spaced a space above the card.
     * @param accent the title in the accent colour.
     */
    protected CardContainer addCard(int title, boolean spaced, boolean accent) {
        // Cards are added to the container after the preset area, in the order they are added.
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(dp(12), dp(8), dp(12), dp(8));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With spaced false the card sits directly under the one above it.
        params.topMargin = spaced ? dp(12) : 0;
        TextView titleView = addText(card, title, false);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(accent ? ACCENT : Color.DKGRAY);
        mContainer.addView(card, params);
        // The new CardContainer starts with mNoSeparator true.
        return new CardContainer(card);
    }

    protected CardContainer addCard(int title, boolean spaced) {
        return addCard(title, spaced, false);
    }

    /**
     * No separator before the next picker of the card.
     */
    protected void forceNoSeparator(CardContainer card) {
        // Used between the two hour spinners in addHoursSelector so they read as one setting.
        card.mNoSeparator = true;
    }

    /**
     * Every picker row is built here. It draws a 1 dp grey line unless the card asked for none,
     * then adds the row with an optional title and a smaller description (0 means none). A key
     * makes the row findable through getViewFromConfigKey, and premium puts the row on the lock
     * list.
     */
    private PickerRow addRow(CardContainer card, boolean premium, String key, int title, int desc) {
        if (!card.mNoSeparator) {
            View separator = new View(this);
            separator.setBackgroundColor(Color.LTGRAY);
            card.mLayout.addView(separator, ViewGroup.LayoutParams.MATCH_PARENT, dp(1));
        }
        // Cleared so the next row of this card gets a separator unless forceNoSeparator is called
        // again.
        card.mNoSeparator = false;
        PickerRow row = new PickerRow(this);
        row.setPadding(0, dp(6), 0, dp(6));
        card.mLayout.addView(row);
        if (title != 0) {
            addText(row, title, false);
        }
        if (desc != 0) {
            addText(row, desc, true);
        }
        if (key != null) {
            mMapViews.put(key, row);
        }
        if (premium) {
            mPremiumRows.add(row);
        }
        return row;
    }

    protected void addDescriptor(CardContainer card, int text) {
        // A description-only row with no title and no key, never premium.
        addRow(card, false, null, 0, text);
    }

    protected void addInfo(CardContainer card, int title, int small, int desc) {
        // A row with a title and small text, followed by a third, small text below them.
        addText(addRow(card, false, null, title, small), desc, true);
    }

    protected void addSwitch(CardContainer card, boolean premium, int title, String key, DataMap items, int defaultValue) {
        addSwitch(card, premium, title, 0, key, items, defaultValue);
    }

    /**
     * Stores 1 or 0.
     */
    protected void addSwitch(CardContainer card, boolean premium, int title, int desc, final String key, DataMap items, int defaultValue) {
        // The description goes into the row first. newSwitch then inserts the switch at index 0,
        // above it, and the title becomes the switch's text.
        PickerRow row = addRow(card, premium, key, 0, desc);
        // Checked only when the stored value is exactly 1; any other value shows unchecked.
        // Example: with no stored key and a default of 1, the switch shows checked.
        SwitchCompat switchView = newSwitch(row, title, key, items.getInt(key, defaultValue) == 1);
        // The listener is attached after setChecked, so showing the initial state writes nothing.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                writeConfig(key, isChecked ? 1 : 0);
                // Called after the write is sent, so subclasses can update dependent rows.
                onSwitchChange(key);
            }
        });
    }

    /**
     * Inserted at index 0 so the switch sits above anything already in the row, and registered
     * under its key in mMapSwitchs.
     */
    private SwitchCompat newSwitch(PickerRow row, int title, String key, boolean checked) {
        SwitchCompat switchView = new SwitchCompat(this);
        switchView.setText(title);
        switchView.setChecked(checked);
        row.addView(switchView, 0);
        mMapSwitchs.put(key, switchView);
        return switchView;
    }

    /**
     * A switch stored in the phone's preferences (1 or 0), with a button that runs the listener
     * while the switch is on.
     */
    protected void addSwitchForButton(CardContainer card, boolean premium, int title, int desc, final String key, int defaultValue, View.OnClickListener listener) {
        // The description and then the button are added first; the switch is then inserted at
        // index 0, giving switch, description, button from top to bottom.
        PickerRow row = addRow(card, premium, key, 0, desc);
        final Button button = new Button(this);
        button.setText(R.string.change);
        button.setOnClickListener(listener);
        row.addView(button);
        SwitchCompat switchView = newSwitch(row, title, key, mPrefs.getInt(key, defaultValue) == 1);
        // The button's enabled state follows the stored switch value from the start.
        button.setEnabled(switchView.isChecked());
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved with apply, which writes in the background; the face's config is not
                // touched.
                mPrefs.edit().putInt(key, isChecked ? 1 : 0).apply();
                button.setEnabled(isChecked);
                onSwitchChange(key);
            }
        });
    }

    protected void addColor(CardContainer card, boolean premium, int title, int array, String key, DataMap items, int defaultColor) {
        addColor(card, premium, title, 0, array, key, items, defaultColor);
    }

    /**
     * Opens a ColorPickerDialog with the colours of the array; stores the ARGB int.
     *
     * @param defaultColor a colour resource.
     */
    protected void addColor(CardContainer card, boolean premium, final int title, int desc, final int array, final String key, DataMap items, int defaultColor) {
        PickerRow row = addRow(card, premium, key, 0, desc);
        LinearLayout line = new LinearLayout(this);
        line.setGravity(android.view.Gravity.CENTER_VERTICAL);
        final ColorPanelView panel = new ColorPanelView(this);
        // Shows the stored ARGB int, or else the default colour resource resolved for the current
        // theme.
        panel.setColor(items.getInt(key, ContextCompat.getColor(this, defaultColor)));
        line.addView(panel, dp(32), dp(32));
        // The title sits 8 dp to the right of the 32 dp colour square.
        addText(line, title, false).setPadding(dp(8), 0, 0, 0);
        row.addView(line, 0);
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colours are read from the array on each tap; an item that is not a colour
                // reads as 0.
                TypedArray typedArray = getResources().obtainTypedArray(array);
                int[] colors = new int[typedArray.length()];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = typedArray.getColor(i, 0);
                }
                typedArray.recycle();
                ColorPickerDialog dialog = new ColorPickerDialog();
                // The marked colour comes from the panel, not from the fetched map, so a colour
                // picked earlier in this build is the one marked. The grid has 5 columns of small
                // swatches.
                dialog.initialize(title, colors, panel.getColor(), 5, false);
                dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        // The panel updates at once, without waiting for a new fetch, and the full
                        // ARGB int is written.
                        panel.setColor(color);
                        writeConfig(key, color);
                    }
                });
                dialog.show(getFragmentManager().beginTransaction(), "colorpicker");
            }
        });
    }

    /**
     * The images of the array, the stored one marked; stores the index.
     */
    protected void addThumb(CardContainer card, boolean premium, int title, int array, final String key, DataMap items, int defaultValue) {
        PickerRow row = addRow(card, premium, key, title, 0);
        final LinearLayout line = new LinearLayout(this);
        TypedArray images = getResources().obtainTypedArray(array);
        for (int i = 0; i < images.length(); i++) {
            final int index = i;
            ImageView thumb = new ImageView(this);
            thumb.setImageDrawable(images.getDrawable(i));
            thumb.setPadding(dp(3), dp(3), dp(3), dp(3));
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mark is set before the write, so the choice shows at once.
                    markThumb(line, index);
                    writeConfig(key, index);
                }
            });
            line.addView(thumb, dp(54), dp(54));
        }
        images.recycle();
        // Marks the stored index. An index outside 0 to count-1 marks nothing; for example, 5 with
        // 3 images leaves every thumbnail unmarked.
        markThumb(line, items.getInt(key, defaultValue));
        // Scrolls sideways when the 54 dp thumbnails are wider than the row. Their 3 dp padding
        // lets the accent background show as a frame.
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.addView(line);
        row.addView(scroll);
    }

    /**
     * Only the child at index gets the accent background and every other child is cleared, so at
     * most one thumbnail is marked.
     */
    private void markThumb(LinearLayout line, int index) {
        for (int i = 0; i < line.getChildCount(); i++) {
            line.getChildAt(i).setBackgroundColor(i == index ? ACCENT : Color.TRANSPARENT);
        }
    }

    /**
     * The short form, without a description.
     */
    protected void addSpinner(CardContainer card, boolean premium, int title, int array, String key, DataMap items, int defaultValue) {
        addSpinner(card, premium, title, 0, array, key, items, defaultValue);
    }

    /**
     * Stores the index of the choice.
     */
    protected void addSpinner(CardContainer card, boolean premium, int title, int desc, int array, String key, DataMap items, int defaultValue) {
        // Shows the stored index, or else the default, and writes the chosen index under the same
        // key.
        addSpinner(card, premium, title, desc, getResources().getStringArray(array), key, items.getInt(key, defaultValue), writing(key));
    }

    /**
     * The choices are the names the runnable fills in; stores the index of the choice.
     */
    protected void addSpinner(CardContainer card, boolean premium, int title, TimezonePopulateRunnable populate, String key, DataMap items, int defaultValue) {
        // Fills the names before the adapter is built. The stored value is an index into this
        // list, so it depends on the order TimeZone returns.
        populate.run();
        addSpinner(card, premium, title, 0, populate.mValues.toArray(new String[0]), key, items.getInt(key, defaultValue), writing(key));
    }

    /**
     * A spinner of the widget list.
     *
     * @param wrapped the stored value is the widget type (BaseConfig), not the index.
     */
    protected void addWidgetSpinner(CardContainer card, boolean premium, int title, int array, final boolean wrapped, final String key, DataMap items, int defaultValue) {
        // Example with wrapped true: a stored type 4 shows position 4 of the list, and choosing
        // position 1 writes type 0. An unknown stored type shows position 0.
        int stored = items.getInt(key, defaultValue);
        addSpinner(card, premium, title, 0, getResources().getStringArray(array), key,
                wrapped ? BaseConfig.getWidgetIndex(stored) : stored, new ChoiceListener() {
                    @Override
                    public void onChoice(int position) {
                        writeConfig(key, wrapped ? BaseConfig.getWrappedWidget(position) : position);
                    }
                });
    }

    /**
     * A spinner stored in the phone's preferences: the index of the choice.
     */
    protected void addPrefSpinner(CardContainer card, boolean premium, int title, int desc, int array, final String key, int defaultValue) {
        // Reads and writes the phone's default SharedPreferences, never the face's config.
        addSpinner(card, premium, title, desc, getResources().getStringArray(array), key, mPrefs.getInt(key, defaultValue), new ChoiceListener() {
            @Override
            public void onChoice(int position) {
                mPrefs.edit().putInt(key, position).apply();
            }
        });
    }

    /**
     * Writes the index of the choice under the key.
     */
    private ChoiceListener writing(final String key) {
        return new ChoiceListener() {
            @Override
            public void onChoice(int position) {
                writeConfig(key, position);
            }
        };
    }

    /**
     * Shared builder of every spinner. The selection is set without animation before the listener
     * is attached, and the listener reports only a position that differs from the last one
     * reported.
     */
    private void addSpinner(CardContainer card, boolean premium, int title, int desc, String[] values, String key, final int current, final ChoiceListener listener) {
        PickerRow row = addRow(card, premium, key, title, desc);
        Spinner spinner = new Spinner(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Android still calls onItemSelected for this first selection once the spinner is laid
        // out; mPosition filters that call out.
        spinner.setSelection(current, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Starts at the position shown, so the first callback writes nothing.
            private int mPosition = current;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: stored 3 is shown and the first callback with 3 is ignored. The user
                // then picks 5, which is written; picking 5 again is ignored.
                if (position != mPosition) {
                    mPosition = position;
                    listener.onChoice(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        row.addView(spinner);
    }

    /**
     * Two spinners of the hours 0 to 23.
     */
    protected void addHoursSelector(CardContainer card, String fromKey, String toKey, DataMap items, int from, int to) {
        // Labels run from 00:00 to 23:00 and are formatted with Locale.US so the digits stay
        // ASCII. Position equals hour, so the stored index is the hour.
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = String.format(Locale.US, "%02d:00", i);
        }
        // Neither hour spinner is premium.
        addSpinner(card, false, R.string.vibrateFrom, 0, hours, fromKey, items.getInt(fromKey, from), writing(fromKey));
        forceNoSeparator(card);
        addSpinner(card, false, R.string.vibrateTo, 0, hours, toKey, items.getInt(toKey, to), writing(toKey));
    }

    /**
     * Text stored as it is; the preset separators = | ; are refused.
     *
     * @param defaultValue a string resource.
     */
    protected void addEditText(CardContainer card, boolean premium, int title, final String key, DataMap items, int defaultValue) {
        PickerRow row = addRow(card, premium, key, title, 0);
        LinearLayout line = new LinearLayout(this);
        final EditText editor = new EditText(this);
        editor.setSingleLine();
        // Shows the stored string, or else the default string resource.
        editor.setText(items.getString(key, getString(defaultValue)));
        // Zero width with weight 1 gives the editor all the width the OK button does not use.
        line.addView(editor, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button ok = new Button(this);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = editor.getText().toString();
                // Example: "a=b" shows the toast and keeps the old stored value. An empty text
                // passes the check and is stored.
                if (value.contains("=") || value.contains("|") || value.contains(";")) {
                    toast(R.string.charNotAllowed);
                } else {
                    DataMap values = new DataMap();
                    values.putString(key, value);
                    writeConfig(values);
                }
            }
        });
        line.addView(ok);
        row.addView(line);
    }

    /**
     * Asks the face to update its weather: the request time goes under WEATHER_UPDATE_KEY.
     */
    protected void addUpdateWeatherNowButton(CardContainer card) {
        Button button = new Button(this);
        button.setText(R.string.updateWeatherNow);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataMap values = new DataMap();
                // The current time makes each tap store a value different from the last, so
                // repeated requests still change the config.
                values.putLong(WEATHER_UPDATE_KEY, System.currentTimeMillis());
                writeConfig(values);
                toast(R.string.updateWeatherAsked);
            }
        });
        // A row with no title, no key and no premium lock that holds only the button.
        addRow(card, false, null, 0, 0).addView(button);
    }

    /**
     * Asks for Google Fit access through Google sign-in; the row tells a refusal.
     */
    protected void addFitConnection(CardContainer card) {
        PickerRow row = addRow(card, false, null, R.string.fitConnection, 0);
        final TextView status = addText(row, R.string.moreDataSmall, true);
        Button button = new Button(this);
        button.setText(R.string.fitConnect);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the fitness activity read scope for the signed-in account. Only a
                // failure is handled here, and it updates the status text.
                GoogleSignIn.requestPermissions(AbstractWatchFaceCompanionConfigActivity.this,
                        "https://www.googleapis.com/auth/fitness.activity.read")
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Logger.d(TAG, "Fit access refused: " + e.getMessage());
                                // The refusal text replaces the row's small description.
                                status.setText(R.string.fitRefused);
                            }
                        });
            }
        });
        row.addView(button);
    }

    /**
     * While the app is not exempt from battery optimisation, a tap asks Android to exempt it.
     */
    protected void addBackgroundRestriction(CardContainer card) {
        PickerRow row = addRow(card, false, null, R.string.backgroundRestriction, 0);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Checked once when the row is built; the text changes only when loadConfig rebuilds the
        // cards.
        if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
            addText(row, R.string.backgroundExempt, true);
        } else {
            addText(row, R.string.backgroundRestricted, true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system prompt for this package only.
                    startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                            Uri.parse("package:" + getPackageName())));
                }
            });
        }
    }

    /**
     * A premium row that tells the paired watches the user is premium.
     */
    protected void addSyncPremium(CardContainer card) {
        Button button = new Button(this);
        button.setText(R.string.syncPremium);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast shows right away, without waiting for the devices to receive anything.
                mInAppPremiumManager.sendPremiumToDevices();
                toast(R.string.syncPremiumSent);
            }
        });
        // Added as a premium row, so it is locked and dimmed for users who are not premium.
        addRow(card, true, null, 0, 0).addView(button);
    }
}
