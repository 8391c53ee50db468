package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for Play services' {@code DataItem}: bytes kept at a {@code wear://} URI (see
 * {@link Wearable}).
 */
public interface DataItem {
    Uri getUri();

    byte[] getData();
}
