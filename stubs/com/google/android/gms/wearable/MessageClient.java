package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' {@code MessageClient}: a message goes to the paired node it names
 * and is kept there; one to a node not paired fails (see {@link Wearable}).
 */
public class MessageClient {
    private static int sNextId = 1;

    public Task<Integer> sendMessage(String nodeId, final String path, final byte[] data) {
        Wearable.PairedNode node = Wearable.sNodes.get(nodeId);
        if (node == null) {
            return Tasks.forException(new IllegalStateException("Node not connected: " + nodeId));
        }
        node.mReceived.add(new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }
        });
        return Tasks.forResult(sNextId++);
    }
}
