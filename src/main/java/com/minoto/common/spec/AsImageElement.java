/*
 * A canvas element that shows an image and adds rotation, flip and a crop rectangle to the base
 * geometry. The XML holds only the image id; the AsImage object is linked afterwards through
 * setImage, which keeps the image's useCount in step with the elements holding it. The crop is
 * derived from the image path, imageRot, width and height, and it does not update by itself when
 * any of these change.
 */
package com.minoto.common.spec;

import android.text.TextUtils;

import com.minoto.common.spec.media.CropCalculator;
import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.common.utils.FileIo;
import com.minoto.common.utils.SafeParser;

import org.dom4j.Element;

public class AsImageElement extends AsBaseElement {
    private String imageId;
    /**
     * The Reference To imageid
     */
    private AsImage image;
    public int imageRot;
    public boolean imageFlip;
    public double cropLUX; // crop for canvas geometry
    public double cropLUY; // crop for canvas geometry
    public double cropRLX; // crop for canvas geometry
    public double cropRLY; // crop for canvas geometry

    @Override
    protected Element _toXml() {
        Element element = super._toXml();
        // The imageid attribute comes from the linked AsImage, not from imageId. An element that
        // was only read from XML and never given an image therefore writes no imageid.
        if (isExistImage()) {
            element.addAttribute("imageid", image.id);
        }
        element.addAttribute("imgRot", imageRot + "");
        element.addAttribute("imgFlip", imageFlip + "");
        element.addAttribute("cropLUX", cropLUX + "");
        element.addAttribute("cropLUY", cropLUY + "");
        element.addAttribute("cropRLX", cropRLX + "");
        element.addAttribute("cropRLY", cropRLY + "");
        return element;
    }

    @Override
    protected void _fromXml(Element element) {
        super._fromXml(element);
        imageId = element.attributeValue("imageid");
        imageRot = SafeParser.parseIntOrDefault(element.attributeValue("imgRot"), 0);
        imageFlip = SafeParser.parseBooleanOrDefault(element.attributeValue("imgFlip"), false);
        cropLUX = SafeParser.parseDoubleOrDefault(element.attributeValue("cropLUX"), 0.0);
        cropLUY = SafeParser.parseDoubleOrDefault(element.attributeValue("cropLUY"), 0.0);
        cropRLX = SafeParser.parseDoubleOrDefault(element.attributeValue("cropRLX"), 0.0);
        cropRLY = SafeParser.parseDoubleOrDefault(element.attributeValue("cropRLY"), 0.0);
    }

    public void computeImageCropValue() {
        // Without a linked image that has a URL, the existing crop values stay as they are.
        if (!isExistImage()) {
            return;
        }
        NormalizedRect rect = CropCalculator.cropFromSpec(image.image_url, imageRot, width, height);
        cropLUX = rect.left;
        cropLUY = rect.top;
        cropRLX = rect.right;
        cropRLY = rect.bottom;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(imageId);
    }

    public boolean isExistImage() {
        if (image == null)
            return false;
        return !TextUtils.isEmpty(image.image_url);
    }


    public boolean isExistImageStrict() {
        if (!isExistImage())
            return false;
        return FileIo.isFileExists(image.image_url);
    }

    /**
     * Sets the image, then resets rotation and crop values from it.
     *
     * @param image the image to use
     */
    public void setImageWithResetCropValue(AsImage image) {
        setImage(image);
        if (isExistImage()) {
            // Rotation is read from the file's EXIF data before the crop is computed, because
            // computeImageCropValue passes imageRot to CropCalculator.
            imageRot = AsBitmapUtils.getExifRotation(this.image.image_url);
            computeImageCropValue();
        }
    }

    /**
     * Clears imageId to "" and resets rotation, flip and crop. The linked image's useCount is
     * lowered only when that image has a non-empty URL.
     */
    public void releaseImage() {
        imageId = "";
        if (isExistImage())
            image.useCount -= 1;
        image = null;
        imageRot = 0;
        imageFlip = false;

        cropLUX = 0;
        cropLUY = 0;
        cropRLX = 0;
        cropRLY = 0;

    }

    public String getImageId() {
        return imageId;
    }

    public AsImage getImage() {
        return image;
    }

    public void setImage(AsImage image) {
        // Replacing an image first releases the old one, which also clears imageId, rotation and
        // crop. Setting the same image again lowers and then raises its useCount, which leaves the
        // count unchanged.
        if (this.image != null)
            releaseImage();
        this.image = image;
        if (image != null)
            image.useCount += 1;
    }
}
