package fr.beldelin.wear.watch.frameworkwear.settings;

import androidx.preference.PreferenceManager;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;

/**
 * The main watch settings list.
 */
public abstract class AbstractMainSettingsActivity extends AbstractSettingsActivity {

    /**
     * True once the premium state is cached on this device.
     */
    public static boolean canAccessPremiumSettings() {
        return PreferenceManager.getDefaultSharedPreferences(AbstractApplication.getInstance())
                .getBoolean(InAppPremiumManager.PREMIUM_PREF, false);
    }
}
