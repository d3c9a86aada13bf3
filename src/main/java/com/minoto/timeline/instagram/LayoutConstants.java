/*
 * Holds the gap PhotoGridLayout leaves between neighbouring cover photos.
 */
package com.minoto.timeline.instagram;

public class LayoutConstants {

    public static int SPACING = 24;

    public LayoutConstants() {
    }
}
