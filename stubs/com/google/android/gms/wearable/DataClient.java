package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' {@code DataClient}: items are kept by URI on the local node; a put
 * replaces the item at its path, a get of a path never put gives null (see {@link Wearable}).
 */
public class DataClient {

    public Task<DataItem> getDataItem(Uri uri) {
        return Tasks.forResult(Wearable.sItems.get(Wearable.itemKey(uri)));
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        final Uri uri = new Uri.Builder().scheme("wear").authority(Wearable.LOCAL_NODE_ID)
                .path(request.getUri().getPath()).build();
        final byte[] data = request.getData();
        DataItem item = new DataItem() {
            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public byte[] getData() {
                return data;
            }
        };
        Wearable.sItems.put(Wearable.itemKey(uri), item);
        return Tasks.forResult(item);
    }
}
