package com.google.android.gms.wearable;

/**
 * Stand-in for Play services' {@code MessageEvent}: a message a paired node received (see
 * {@link Wearable.Host#received}).
 */
public interface MessageEvent {
    String getPath();

    byte[] getData();
}
