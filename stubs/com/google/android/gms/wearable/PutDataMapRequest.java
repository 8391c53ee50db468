package com.google.android.gms.wearable;

/**
 * Stand-in for Play services' {@code PutDataMapRequest}: a {@link DataMap} to put at a path (see
 * {@link Wearable}).
 */
public class PutDataMapRequest {
    private final String mPath;
    private final DataMap mDataMap = new DataMap();

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    /** Every put of this in-process data layer is seen at once, so urgent changes nothing. */
    public PutDataMapRequest setUrgent() {
        return this;
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    public PutDataRequest asPutDataRequest() {
        return PutDataRequest.create(mPath).setData(mDataMap.toByteArray());
    }
}
