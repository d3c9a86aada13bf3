/*
 * Describes a cameo frame as a drawable resource plus size, margin and corner radius numbers,
 * built by two factory methods. Both shapes are 452 by 452. The rectangle uses margins of 16 and
 * radii of 17, and the oval uses margins of 11 and radii of 12. Each call returns a new mutable
 * instance.
 */
package com.minoto.productbase.book.model;

import com.minoto.productbase.R;

public class CameoShape {
    public int drawableRes;
    public int width;
    public int height;
    public int marginX;
    public int marginY;
    public int radiusX;
    public int radiusY;

    public static CameoShape createRectangleCameo() {
        CameoShape shape = new CameoShape();
        shape.drawableRes = R.drawable.rec_cameo;
        shape.width = 452;
        shape.height = 452;
        shape.marginX = 16;
        shape.marginY = 16;
        shape.radiusX = 17;
        shape.radiusY = 17;
        return shape;
    }

    public static CameoShape createOvalCameo() {
        CameoShape shape = new CameoShape();
        shape.drawableRes = R.drawable.oval_cameo;
        shape.width = 452;
        shape.height = 452;
        shape.marginX = 11;
        shape.marginY = 11;
        shape.radiusX = 12;
        shape.radiusY = 12;
        return shape;
    }
}
