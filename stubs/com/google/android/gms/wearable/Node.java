package com.google.android.gms.wearable;

/**
 * Stand-in for Play services' {@code Node}: a device of the data layer (see {@link Wearable}).
 */
public interface Node {
    String getId();

    boolean isNearby();
}
