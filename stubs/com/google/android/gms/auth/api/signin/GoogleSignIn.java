package com.google.android.gms.auth.api.signin;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google sign-in, a service this machine cannot reach: nobody is signed in, so every
 * request for access (such as Google Fit's) is refused.
 */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static Task<Void> requestPermissions(Activity activity, String... scopes) {
        return Tasks.forException(new IllegalStateException("Not signed in"));
    }
}
