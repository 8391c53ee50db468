package fr.beldelin.wear.watch.frameworkwear.settings;

/**
 * A screen that takes the colour picked in a list.
 */
public interface IController {
    void itemSelected(int color);
}
