package com.google.android.gms.wearable;

/**
 * Stand-in for Play services' {@code DataMapItem}: a {@link DataItem} read as a {@link DataMap}
 * (see {@link Wearable}).
 */
public class DataMapItem {
    private final DataMap mDataMap;

    private DataMapItem(DataMap dataMap) {
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(DataMap.fromByteArray(dataItem.getData()));
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
