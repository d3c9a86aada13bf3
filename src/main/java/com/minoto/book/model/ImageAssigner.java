/*
 * Places images into empty photo elements in two passes. The first pass uses only elements whose
 * orientation equals the image's; any images left over then go into whatever empty photo elements
 * remain.
 */
package com.minoto.book.model;

import com.minoto.common.model.AsOrientation;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 分配Images到指定elements中
 */
 class ImageAssigner {


    /**
     * Each image fills at most one element, and images that find no empty photo element in either
     * pass stay unassigned.
     */
    static void assignImages(List<Image> images, List<BaseElement> elements) {
        List<Image> notAssignedImages = new ArrayList<Image>(images);

        for (Image image : images){
            AsOrientation imageOrientation = image.orientation();
            for (BaseElement item : elements) {
                if (item.isPhotoElement()){
                    PhotoElement photoElement = (PhotoElement) item;
                    // Filled elements and orientation mismatches are skipped in this pass only.
                    if (photoElement.isExistImage() || item.orientation() != imageOrientation){
                        continue;
                    }
                    // Matched images leave the leftover list, which the second pass then works
                    // through.
                    notAssignedImages.remove(image);
                    photoElement.setImage(image);
                    photoElement.resetExifImgRot();
                    photoElement.resetCropValue();
                    break;
                }
            }
        }

        if (notAssignedImages.size() > 0){
            assignRemainingImages(notAssignedImages, elements);
        }
    }

    private static void assignRemainingImages(List<Image> images, List<BaseElement> elements){
        for (Image image : images){
            for (BaseElement item : elements) {
                if (item.isPhotoElement()){
                    PhotoElement photoElement = (PhotoElement) item;
                    if (photoElement.isExistImage()){
                        continue;
                    }
                    photoElement.setImage(image);
                    photoElement.resetExifImgRot();
                    photoElement.resetCropValue();
                    break;
                }
            }
        }
    }

    /**
     * Returns whether the image's useCount changed during assignment, which is how placement is
     * detected here.
     */
    public static boolean assignImage(Image image, List<BaseElement> elements) {
        int originUseCount = image.useCount;
        List<Image> images = new ArrayList<Image>();
        images.add(image);
        assignImages(images, elements);
        return originUseCount != image.useCount;
    }
}
