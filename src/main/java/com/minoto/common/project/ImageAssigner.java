/*
 * Places images into the photo slots of a list of page elements, and resets EXIF rotation and crop
 * after each placement. assignImagesToElements fills only empty slots, preferring one whose
 * orientation matches the image; fillElementsInOrder pairs images and photo slots by position and
 * overwrites them. Both skip elements that are not photos.
 */
package com.minoto.common.project;

import com.minoto.common.model.AsOrientation;
import com.minoto.common.project.element.PhotoElement;

import java.util.ArrayList;
import java.util.List;

public class ImageAssigner {

    public static void assignImagesToElements(List<Image> images, List<BaseElement> slots) {
        // Starts as a copy of all images, and each match in the first pass removes one. For
        // example, two portrait images meet an empty landscape slot, then an empty portrait slot.
        // The first image takes the portrait slot; the second finds no empty portrait slot and
        // goes to the landscape slot in the second pass.
        List<Image> overflowImages = new ArrayList<>(images);
        // First pass: put each image into an empty photo slot of the same orientation
        for (Image image : images) {
            AsOrientation imageOrientation = image.orientation();
            for (BaseElement slot : slots) {
                if (!slot.isPhotoElement())
                    continue;

                PhotoElement photoSlot = (PhotoElement) slot;
                if (photoSlot.isExistImage() || slot.orientation() != imageOrientation)
                    continue;

                overflowImages.remove(image);
                photoSlot.setImage(image);
                photoSlot.resetExifImgRot();
                photoSlot.resetCropValue();
                break;
            }
        }

        // Second pass: put the unmatched images into any remaining empty photo slot
        if (overflowImages.size() > 0) {
            // An image still unplaced when no empty photo slot remains is simply not assigned.
            for (Image image : overflowImages) {
                for (BaseElement slot : slots) {
                    if (!slot.isPhotoElement())
                        continue;

                    PhotoElement photoSlot = (PhotoElement) slot;
                    if (photoSlot.isExistImage())
                        continue;

                    photoSlot.setImage(image);
                    photoSlot.resetExifImgRot();
                    photoSlot.resetCropValue();
                    break;
                }
            }
        }
    }

    public static void fillElementsInOrder(List<Image> images, List<BaseElement> slots) {
        List<PhotoElement> photoSlots = new ArrayList<>();
        for (BaseElement slot : slots) {
            if (!slot.isPhotoElement())
                continue;
            photoSlots.add((PhotoElement) slot);
        }

        // Stops at the shorter list: with 5 images and 3 photo slots only the first 3 images are
        // placed, replacing whatever those slots held.
        for (int i=0; i<images.size() && i < photoSlots.size();i++) {
            Image image = images.get(i);
            PhotoElement photoElement = photoSlots.get(i);
            photoElement.setImage(image);
            photoElement.resetExifImgRot();
            photoElement.resetCropValue();
        }
    }


}
