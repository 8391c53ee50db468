/*
 * Models the rows of a watch settings list. Every item carries the config key it reads or writes
 * and a DataMap of the config. getConfigType returns the SettingsRecyclerViewAdapter constant that
 * selects the item's row. Subclasses add what their row needs: int values, texts, click listeners
 * or a log entry. AbstractSettingsActivity.onActivityResult reads an item's config by list
 * position, and ConfigSpinnerActivity builds one SpinnerItemConfigItem per choice.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.util.Log;
import android.view.View;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.utils.Logger;

import java.util.ArrayList;

/**
 * The rows of a settings list. Each item tells SettingsRecyclerViewAdapter its row type and holds
 * what that row shows and writes.
 */
public class ConfigData {

    /**
     * Base of all rows; configKey is fixed at construction, while config can be replaced.
     */
    public abstract static class ConfigItemType {
        public final String configKey;
        /**
         * Not final, and it may be null, as LogConfigItem passes it; this is why onActivityResult
         * checks it before copying.
         */
        public DataMap config;

        ConfigItemType(String configKey, DataMap config) {
            this.configKey = configKey;
            this.config = config;
        }

        /**
         * The row type is taken from this value, not from the class. InnerHelperConfigItem extends
         * HelperConfigItem, so an instanceof test would match both.
         */
        public abstract int getConfigType();
    }

    public static class SwitchConfigItem extends ConfigItemType {
        public final boolean available;
        public final int defaultValue;
        public final int name;

        /**
         * Arguments are stored as given; nothing checks that config contains configKey.
         */
        public SwitchConfigItem(boolean available, String configKey, DataMap config, int defaultValue, int name) {
            super(configKey, config);
            this.available = available;
            this.defaultValue = defaultValue;
            this.name = name;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_SWITCH_CONFIG;
        }
    }

    /**
     * Colour row; colorArray and defaultColor are stored unchanged for the adapter.
     */
    public static class ColorConfigItem extends ConfigItemType {
        public final boolean available;
        public final int defaultColor;
        public final int colorArray;
        public final int name;

        public ColorConfigItem(boolean available, String configKey, DataMap config, int defaultColor, int colorArray, int name) {
            super(configKey, config);
            this.available = available;
            this.defaultColor = defaultColor;
            this.colorArray = colorArray;
            this.name = name;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_COLOR_CONFIG;
        }
    }

    public static class SpinnerConfigItem extends ConfigItemType {
        public final boolean available;
        public final int defaultValue;
        public final int name;
        /**
         * String array resource of the choices, unless valuesArray holds them.
         */
        public final int values;
        /**
         * Not set by the constructor, so it stays null until assigned.
         */
        public ArrayList<String> valuesArray;
        /**
         * Array resource of one bitmap per choice, or -1.
         */
        public final int drawableValues;
        /**
         * The stored value is a widget type, the choice its position in the widget list.
         */
        public boolean isWidget;

        /**
         * isWidget and valuesArray are not parameters, so they stay false and null unless set
         * afterwards.
         */
        public SpinnerConfigItem(boolean available, String configKey, DataMap config, int defaultValue, int name, int values, int drawableValues) {
            super(configKey, config);
            this.available = available;
            this.defaultValue = defaultValue;
            this.name = name;
            this.values = values;
            this.drawableValues = drawableValues;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_SPINNER_CONFIG;
        }
    }

    /**
     * One choice of ConfigSpinnerActivity.
     */
    public static class SpinnerItemConfigItem extends ConfigItemType {
        public final String name;
        /**
         * In ConfigSpinnerActivity this is the choice's index in the values array, counted from 0,
         * and name is the text at that index. For values {"Off","On"} the items are ("Off",0) and
         * ("On",1).
         */
        public final int value;
        public final boolean isWidget;
        /**
         * Passed on unchanged from the intent, and -1 when the extra is absent.
         */
        public final int drawableValues;

        /**
         * In ConfigSpinnerActivity, config is the same fetched DataMap for every choice, not a
         * copy per item.
         */
        public SpinnerItemConfigItem(String configKey, DataMap config, String name, int value, boolean isWidget, int drawableValues) {
            super(configKey, config);
            this.name = name;
            this.value = value;
            this.isWidget = isWidget;
            this.drawableValues = drawableValues;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_SPINNER_ITEM_CONFIG;
        }
    }

    public static class HelperConfigItem extends ConfigItemType {
        public final int content;

        public HelperConfigItem(String configKey, DataMap config, int content) {
            super(configKey, config);
            this.content = content;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_HELPER_CONFIG;
        }
    }

    /**
     * Holds the same data as HelperConfigItem and differs only in the row type it reports.
     */
    public static class InnerHelperConfigItem extends HelperConfigItem {

        public InnerHelperConfigItem(String configKey, DataMap config, int content) {
            super(configKey, config, content);
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_INNERHELPER_CONFIG;
        }
    }

    public static class ButtonConfigItem extends ConfigItemType {
        public final int content;
        public final View.OnClickListener listener;

        /**
         * listener is stored as given; a null one is not checked here.
         */
        public ButtonConfigItem(String configKey, DataMap config, int content, View.OnClickListener listener) {
            super(configKey, config);
            this.content = content;
            this.listener = listener;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_BUTTON_CONFIG;
        }
    }

    public static class RowButtonConfigItem extends ConfigItemType {
        public final boolean available;
        public final String content;
        public final View.OnClickListener listener;

        public RowButtonConfigItem(boolean available, String configKey, DataMap config, String content, View.OnClickListener listener) {
            super(configKey, config);
            this.available = available;
            this.content = content;
            this.listener = listener;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_ROWBUTTON_CONFIG;
        }
    }

    public static class EditConfigItem extends ConfigItemType {
        public final boolean available;
        /**
         * The default text.
         */
        public final String editorValue;
        public final int content;

        public EditConfigItem(boolean available, String configKey, DataMap config, String editorValue, int content) {
            super(configKey, config);
            this.available = available;
            this.editorValue = editorValue;
            this.content = content;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_EDIT_CONFIG;
        }
    }

    public static class LogConfigItem extends ConfigItemType {
        /**
         * These equal the android.util.Log priorities 3, 5 and 6, so type can be compared with
         * them directly.
         */
        public static final int LOG_TYPE_DEBUG = Log.DEBUG;
        public static final int LOG_TYPE_WARNING = Log.WARN;
        public static final int LOG_TYPE_ERROR = Log.ERROR;

        public final String content;
        public final int type;

        public LogConfigItem(Logger.LogEntry entry) {
            // The log entry has no config key, so the row gets an empty key and a null config.
            super("", null);
            content = entry.message;
            // The level is copied as is, so levels other than the three constants, such as
            // Log.INFO, pass through too.
            type = entry.level;
        }

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_LOG_CONFIG;
        }
    }
}
