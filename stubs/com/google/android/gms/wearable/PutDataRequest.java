package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for Play services' {@code PutDataRequest}: bytes to put at a path (see
 * {@link Wearable}).
 */
public class PutDataRequest {
    private final Uri mUri;
    private byte[] mData;

    private PutDataRequest(String path) {
        mUri = new Uri.Builder().scheme("wear").path(path).build();
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path);
    }

    public Uri getUri() {
        return mUri;
    }

    public byte[] getData() {
        return mData;
    }

    public PutDataRequest setData(byte[] data) {
        mData = data;
        return this;
    }
}
