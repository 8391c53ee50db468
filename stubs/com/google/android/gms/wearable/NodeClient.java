package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' {@code NodeClient}: the local node and the paired ones (see
 * {@link Wearable}).
 */
public class NodeClient {
    private static final Node LOCAL = new Wearable.PairedNode(Wearable.LOCAL_NODE_ID, true);

    public Task<Node> getLocalNode() {
        return Tasks.forResult(LOCAL);
    }

    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult((List<Node>) new ArrayList<Node>(Wearable.sNodes.values()));
    }
}
