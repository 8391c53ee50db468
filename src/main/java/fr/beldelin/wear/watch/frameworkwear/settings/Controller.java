package fr.beldelin.wear.watch.frameworkwear.settings;

/**
 * Passes the chosen colour straight back to the colour settings screen.
 */
public class Controller {

    private IController mView;

    public Controller(IController view) {
        mView = view;
    }

    public void itemSelected(int color) {
        mView.itemSelected(color);
    }
}
