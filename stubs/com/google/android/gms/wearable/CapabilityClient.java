package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' {@code CapabilityClient}: answers with the paired nodes that declared
 * a capability, and tells the listeners when such a node is paired (see {@link Wearable}).
 */
public class CapabilityClient {
    public static final int FILTER_ALL = 0;
    public static final int FILTER_REACHABLE = 1;

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    public Task<Void> addListener(OnCapabilityChangedListener listener, String capability) {
        Wearable.sListeners.put(listener, capability);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnCapabilityChangedListener listener, String capability) {
        return Tasks.forResult(Wearable.sListeners.remove(listener) != null);
    }

    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        return Tasks.forResult(Wearable.capability(capability));
    }
}
