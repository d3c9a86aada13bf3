package com.minoto.appbase.gift.preview;

/**
 * Shows a set of elements on the screen.
 */
public interface PreviewRenderer {

    /**
     * Displays the group of elements on the screen.
     */
    void show();

    /**
     * Returns the scaled width of the displayed page.
     */
    double getScaledWidth();
}
