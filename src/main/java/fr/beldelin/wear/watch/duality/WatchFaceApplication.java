package fr.beldelin.wear.watch.duality;

import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;

/**
 * The application of the watch face: its config path, the capability its phone side declares
 * (res/values/wear.xml) and the key of its elements colour.
 */
public class WatchFaceApplication extends AbstractWearApplication {

    @Override
    public String getFeaturePath() {
        return "/watch_face_config";
    }

    @Override
    public String getCompagnionCapability() {
        return "watch_face_companion";
    }

    @Override
    public String getConfigColor() {
        return "ELEMENTS_COLOR";
    }
}
