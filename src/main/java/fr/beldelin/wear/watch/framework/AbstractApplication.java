package fr.beldelin.wear.watch.framework;

import android.app.Application;

import androidx.preference.PreferenceManager;

import fr.beldelin.wear.watch.framework.utils.Logger;

/**
 * Base application of a watch face: reachable from anywhere through getInstance(), it names the
 * data layer path of the face's config.
 */
public abstract class AbstractApplication extends Application {

    private static AbstractApplication sInstance;

    public static AbstractApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The debug screen turns DEBUG off; from then on no log entry is kept.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("DEBUG", true)) {
            Logger.deactivateStack();
        }
    }

    /**
     * Path of the face's config DataMap in the data layer.
     */
    public abstract String getFeaturePath();
}
