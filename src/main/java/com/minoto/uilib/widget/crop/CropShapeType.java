package com.minoto.uilib.widget.crop;

/**
 * ROUND makes CropRenderer erase and outline an oval inscribed in the crop rect.
 */
public enum  CropShapeType {
    //矩形
    RECT,
    //圆形
    ROUND
}
