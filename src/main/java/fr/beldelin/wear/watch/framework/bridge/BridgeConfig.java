package fr.beldelin.wear.watch.framework.bridge;

/**
 * Config handed to the interactive areas of a face. The face that fills it is not part of this
 * code, so it holds nothing yet.
 */
public class BridgeConfig {
}
