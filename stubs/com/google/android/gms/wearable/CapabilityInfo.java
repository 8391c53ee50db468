package com.google.android.gms.wearable;

import java.util.Set;

/**
 * Stand-in for Play services' {@code CapabilityInfo}: the paired nodes that declared a capability
 * (see {@link Wearable}).
 */
public interface CapabilityInfo {
    Set<Node> getNodes();
}
