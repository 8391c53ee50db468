package fr.beldelin.wear.watch.common;

/**
 * The store's public key of the app, in three parts. It is not part of this code: the parts are
 * empty, so no purchase verifies.
 */
public final class WatchFaceConfig {
    public static final String base64EncodedPublicKey1 = "";
    public static final String base64EncodedPublicKey2 = "";
    public static final String base64EncodedPublicKey3 = "";

    private WatchFaceConfig() {
    }
}
