package fr.beldelin.wear.watch.framework;

/**
 * Widget types by their position in R.array.widget_arrays. A stored config holds the type (the
 * wrapped form), a spinner the position.
 */
public final class BaseConfig {

    private static final int[] WIDGETS = {7, 0, 1, 2, 4, 8, 9, 10, 18};

    private BaseConfig() {
    }

    /**
     * Position of a widget type; a type not in the list gets 0, "None".
     */
    public static int getWidgetIndex(int type) {
        for (int i = 0; i < WIDGETS.length; i++) {
            if (WIDGETS[i] == type) {
                return i;
            }
        }
        return 0;
    }

    public static int getWrappedWidget(int index) {
        return WIDGETS[index];
    }

    public static int getWidgetsCount() {
        return WIDGETS.length;
    }
}
