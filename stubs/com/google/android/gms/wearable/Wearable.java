package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' Wearable data layer, which needs Play services on the device
 * and cannot answer on this machine. It is one in-process data layer: data items are kept by
 * {@code wear://<local node id>/<path>}, so the phone companion and the watch screens of this app
 * read and write the same config. Paired nodes, their capabilities and the messages they receive
 * are the host's side, set and read through {@link Host}.
 */
public final class Wearable {
    static final String LOCAL_NODE_ID = "local";
    static final Map<String, DataItem> sItems = new HashMap<>();
    static final Map<String, PairedNode> sNodes = new LinkedHashMap<>();
    static final Map<CapabilityClient.OnCapabilityChangedListener, String> sListeners = new HashMap<>();

    private Wearable() {
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }

    static String itemKey(Uri uri) {
        return uri.getAuthority() + uri.getPath();
    }

    static CapabilityInfo capability(String name) {
        final Set<Node> nodes = new HashSet<>();
        for (PairedNode node : sNodes.values()) {
            if (node.mCapabilities.contains(name)) {
                nodes.add(node);
            }
        }
        return new CapabilityInfo() {
            @Override
            public Set<Node> getNodes() {
                return nodes;
            }
        };
    }

    static final class PairedNode implements Node {
        private final String mId;
        private final boolean mNearby;
        private final List<String> mCapabilities;
        final List<MessageEvent> mReceived = new ArrayList<>();

        PairedNode(String id, boolean nearby, String... capabilities) {
            mId = id;
            mNearby = nearby;
            mCapabilities = Arrays.asList(capabilities);
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public boolean isNearby() {
            return mNearby;
        }
    }

    /**
     * The host's side of the data layer, for tests and the start command: pairs a node with its
     * capabilities, reads the messages it received, and empties the data layer.
     */
    public static final class Host {
        private Host() {
        }

        public static void pair(String id, boolean nearby, String... capabilities) {
            PairedNode node = new PairedNode(id, nearby, capabilities);
            sNodes.put(id, node);
            for (final Map.Entry<CapabilityClient.OnCapabilityChangedListener, String> listener : sListeners.entrySet()) {
                if (node.mCapabilities.contains(listener.getValue())) {
                    final CapabilityInfo info = capability(listener.getValue());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.getKey().onCapabilityChanged(info);
                        }
                    });
                }
            }
        }

        public static List<MessageEvent> received(String nodeId) {
            return sNodes.get(nodeId).mReceived;
        }

        public static void reset() {
            sItems.clear();
            sNodes.clear();
            sListeners.clear();
        }
    }
}
