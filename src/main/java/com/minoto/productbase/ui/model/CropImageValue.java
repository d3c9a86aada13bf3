/*
 * Carries a photo element's crop state as a serializable value. The constructor copies the four
 * crop corner values, rotation, flip, image, size and id out of a PhotoElement, and chained
 * setters let callers adjust any field before use. applyToElement writes back only the crop
 * corners, rotation and flip, so image, size, key, shape and the replace flag travel one way and
 * never reach the element.
 */
package com.minoto.productbase.ui.model;

import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.uilib.widget.crop.CropShapeType;

import java.io.Serializable;

public class CropImageValue implements Serializable {
    private static final long serialVersionUID = 6053609192877998054L;

    public double cropLUX;

    public double cropLUY;

    public double cropRLX;

    public double cropRLY;

    public int imageRot;

    public boolean imgFlip;

    public double elementWidth;

    public double elementHeight;

    public Image image;

    public String cropImageKey;

    public CropShapeType shapeType = CropShapeType.RECT;

    /**
     * Defaults to true and is not touched by the constructor; only setEnableReplaceImage changes
     * it.
     */
    public boolean isEnableReplaceImage = true;

    /**
     * Seeds every field except isEnableReplaceImage from the element; the element id becomes
     * cropImageKey, and the shape argument replaces the RECT default even when it is null.
     */
    public CropImageValue(final PhotoElement element, final CropShapeType shapeType) {
        this.setCropLUX(element.cropLUX)
                .setCropLUY(element.cropLUY)
                .setCropRLX(element.cropRLX)
                .setCropRLY(element.cropRLY)
                .setImageRot(element.imgRot)
                .setImageFlip(element.imgFlip)
                .setImage(element.image())
                .setElementWidth(element.width)
                .setElementHeight(element.height)
                .setCropImageKey(element.id)
                .setCropShapeType(shapeType);
    }

    public CropImageValue setImage(final Image image) {
        this.image = image;
        return this;
    }

    public CropImageValue setCropLUX(final double cropLUX) {
        this.cropLUX = cropLUX;
        return this;
    }

    public CropImageValue setCropLUY(final double cropLUY) {
        this.cropLUY = cropLUY;
        return this;
    }

    public CropImageValue setCropRLX(final double cropRLX) {
        this.cropRLX = cropRLX;
        return this;
    }

    public CropImageValue setCropRLY(final double cropRLY) {
        this.cropRLY = cropRLY;
        return this;
    }

    public CropImageValue setImageRot(final int imageRot) {
        this.imageRot = imageRot;
        return this;
    }

    public CropImageValue setImageFlip(final boolean imgFlip) {
        this.imgFlip = imgFlip;
        return this;
    }

    public CropImageValue setElementWidth(final double elementWidth) {
        this.elementWidth = elementWidth;
        return this;
    }

    public CropImageValue setElementHeight(final double elementHeight) {
        this.elementHeight = elementHeight;
        return this;
    }

    public CropImageValue setCropImageKey(final String cropImageKey) {
        this.cropImageKey = cropImageKey;
        return this;
    }

    public CropImageValue setCropShapeType(final CropShapeType shapeType) {
        this.shapeType = shapeType;
        return this;
    }

    public CropImageValue setEnableReplaceImage(final boolean isEnableReplaceImage) {
        this.isEnableReplaceImage = isEnableReplaceImage;
        return this;
    }

    /**
     * Writes back only the six crop and transform fields, so a changed image, element size or key
     * here has no effect on the element; a null element throws on the first assignment.
     */
    public void applyToElement(final PhotoElement element) {
        element.cropLUX = cropLUX;
        element.cropLUY = cropLUY;
        element.cropRLX = cropRLX;
        element.cropRLY = cropRLY;
        element.imgRot = imageRot;
        element.imgFlip = imgFlip;
    }
}
