/*
 * A lazily created single instance that logs analytics events through Firebase Analytics. Each
 * event is named after its category and carries the action under "action". It uses the stored
 * application instance, so it needs the application's onCreate to have run.
 */
package fr.beldelin.wear.watch.framework.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import fr.beldelin.wear.watch.framework.AbstractApplication;

/**
 * Analytics events of the app, each a category and an action.
 */
public final class Firebase {

    private static Firebase sInstance;

    private Firebase() {
    }

    public static synchronized Firebase getInstance() {
        if (sInstance == null) {
            sInstance = new Firebase();
        }
        return sInstance;
    }

    public void logEvent(String category, String action) {
        Bundle params = new Bundle();
        params.putString("action", action);
        FirebaseAnalytics.getInstance(AbstractApplication.getInstance()).logEvent(category, params);
    }
}
