package fr.beldelin.wear.watch.frameworkwear;

import fr.beldelin.wear.watch.framework.AbstractApplication;

/**
 * Base application of the watch side: names the capability of the phone companion and the config
 * key the colour list writes.
 */
public abstract class AbstractWearApplication extends AbstractApplication {

    public static AbstractWearApplication getInstance() {
        return (AbstractWearApplication) AbstractApplication.getInstance();
    }

    public abstract String getCompagnionCapability();

    public abstract String getConfigColor();
}
