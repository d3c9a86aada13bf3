/*
 * Derives a square thumbnail edge from a width and height: the geometric mean rounded up to a
 * multiple of 100, or 50 when that is zero. A zero in either argument replaces both inputs with a
 * third of each screen dimension.
 */
package com.minoto.appbase.common.model.size;

import com.minoto.common.AppContext;
import com.minoto.common.utils.DeviceUtils;

public class ThumbnailSize implements Size {
    private int width = -1;
    private int height = -1;

    public ThumbnailSize(int width, int height) {
        if (width == 0 || height == 0) {
            computeDefaultSize();
        }
        // Still -1 only when the default path did not run, so explicit sizes skip the screen
        // lookup.
        if (this.width == -1 && this.height == -1) {
            computeSize(width, height);
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * the size of a thumbnail is determined from 1 / 9 of the screen pixels but not less than 50 pixel.
     *
     */
    private void computeDefaultSize() {
        final int[] screenSize = DeviceUtils.getScreenSize(AppContext.getApplication());

        // get 1 / 9 screen size
        final int screenHSize = (int) (screenSize[0] / 3.0);
        final int screenVSize = (int) (screenSize[1] / 3.0);

        computeSize(screenHSize, screenVSize);
    }

    private void computeSize(int width, int height) {
        double sizeValue = Math.sqrt(width * height * 1.0);
        double sizeBase = 100; // the base to calculate to hundreds
        // For example, 360 by 640 gives sqrt(230400) = 480, rounded up to 500, while 300 by 300
        // stays 300.
        sizeValue = Math.ceil(sizeValue / sizeBase) * sizeBase;
        if (sizeValue == 0) {
            sizeValue = sizeBase / 2;
        }

        this.width = (int) Math.round(sizeValue);
        this.height = (int) Math.round(sizeValue);
    }
}
