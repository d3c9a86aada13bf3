/*
 * Places two round photos on the cover, one centred in each side panel beside the spine.
 * fillCoverPhotos first removes and releases any photo elements already on the full cover
 * container, then picks two of the project's images and adds a photo element for each. The choice
 * prefers images whose aspect ratio rounds to 1 and falls back to area, after a shuffle, so
 * results can differ between runs. The image list needs at least two entries, because the second
 * photo is read by index.
 */
package com.minoto.archive.babybook;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.book.Container;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CoverPhotoPlacer {

    private BabyBookProjectHolder holder;

    public CoverPhotoPlacer(BabyBookProjectHolder holder) {
        this.holder = holder;
    }

    public void fillCoverPhotos() {
        clearCoverPhotos();
        holder.project().cover.fullContainer().elements.addAll(createCoverPhotos(holder.project().images));
    }

    /**
     * Photos are collected first and removed afterwards, because removing from container.elements
     * while iterating over it would fail. Each photo releases its image before it leaves.
     */
    private void clearCoverPhotos() {
        Container container = holder.project().cover.fullContainer();
        List<BaseElement> removedElements = new ArrayList<>();
        for (BaseElement element: container.elements) {
            if (element.isPhotoElement()) {
                ((PhotoElement)element).releaseImage();
                removedElements.add(element);
            }
        }
        container.elements.removeAll(removedElements);
    }

    private List<PhotoElement> createCoverPhotos(List<Image> imageList) {
        List<PhotoElement> coverPhotos = new ArrayList<>();

        Image[] images = pickCoverImages(imageList);

        Container fullContainer = holder.project().cover.fullContainer();
        Container centerContainer = holder.project().cover.spineContainer();

        for (Image image :images) {
            PhotoElement element = (PhotoElement) ElementFactory.createElement("PhotoElement");
            // Starts as the width of one cover panel: half the trimmed full width minus half the
            // trimmed spine.
            element.width = (fullContainer.width - fullContainer.bleed.left - fullContainer.bleed.right) / 2.0
                    - (centerContainer.width - centerContainer.bleed.left - centerContainer.bleed.right) / 2.0;
            element.height = element.width;
            // The square is then scaled to 66% of the panel width, so a 1900 panel gives a 1254 by
            // 1254 photo.
            element.width = element.width * 0.66;
            element.height = element.height * 0.66;
            element.maskId = "round";
            // Centres the photo in the left panel horizontally and, below, in the trimmed height.
            // With a 1900 panel, x = (1900 - 1254) / 2 + bleed.left = 323 + bleed.left.
            element.x = ((fullContainer.width - fullContainer.bleed.left - fullContainer.bleed.right) / 2.0
                    - (centerContainer.width - centerContainer.bleed.left - centerContainer.bleed.right) / 2.0
                    - element.width) / 2.0 + fullContainer.bleed.left;
            element.y = (fullContainer.height - fullContainer.bleed.top - fullContainer.bleed.bottom
                    - element.height)/ 2.0 + fullContainer.bleed.top;
            element.setRelativeParentValue(fullContainer.width, fullContainer.height);
            element.setImage(image);
            element.resetExifImgRot();
            element.resetCropValue();

            coverPhotos.add(element);
        }

        // Move the second photo onto the other half of the cover
        double delta = (fullContainer.width - fullContainer.bleed.left - fullContainer.bleed.right) / 2.0
                + (centerContainer.width - centerContainer.bleed.left - centerContainer.bleed.right) / 2.0;

        // delta is one panel plus the spine, so the second photo lands at the same spot on the
        // right panel. With a trimmed width of 4000 and a spine of 200, delta = 2100 and x becomes
        // 2423 + bleed.left.
        PhotoElement secondImage = coverPhotos.get(1);
        secondImage.x += delta;
        // Relative values are set again because x has changed.
        secondImage.setRelativeParentValue(fullContainer.width, fullContainer.height);

        return coverPhotos;
    }

    public Image[] pickCoverImages(List<Image> imageList) {
        Image[] images = new Image[2];

        List<Image> tempList = new ArrayList<>(imageList);
        // Shuffling makes ties, and the order of exactly two squares, random.
        Collections.shuffle(tempList);

        List<Image> squares = new ArrayList<>();
        for (Image image: tempList) {
            // An image counts as square when its width over height rounds to 1.
            long aspectRatio = Math.round(image.width / image.height);
            if (aspectRatio == 1) {
                squares.add(image);
            }
        }

        // With no square image, the one whose ratio is closest to 1 is taken. The largest of the
        // rest is taken second. The rest must not be empty.
        if (squares.size() == 0) {
            double minRatio = Double.MAX_VALUE;
            Image selectImage = null;

            // On a tie the first image in shuffled order is kept, since only a strictly smaller
            // distance replaces it.
            for (Image image: tempList) {
                double ratio = Math.abs(image.width / image.height - 1.0);
                if (ratio < minRatio) {
                    minRatio = ratio;
                    selectImage = image;
                }
            }

            tempList.remove(selectImage);
            Image secondImage = largestImage(tempList);

            images[0] = selectImage;
            images[1] = secondImage;
        } else if (squares.size() == 1) {
            images[0] = squares.get(0);
            tempList.remove(squares.get(0));

            Image secondImage = largestImage(tempList);
            images[1] = secondImage;
        } else if (squares.size() == 2) {
            // Exactly two squares are used as they are, in shuffled order.
            images = squares.toArray(new Image[]{});
        } else {
            // With three or more squares, the two largest by area are taken.
            Image largestImage = largestImage(squares);
            squares.remove(largestImage);

            Image secondImage = largestImage(squares);

            images[0] = largestImage;
            images[1] = secondImage;
        }

        return images;
    }

    /**
     * Returns the image with the greatest width times height. On equal areas the earliest image
     * wins, and if no area exceeds 0 the first image is returned. An empty list throws from
     * get(0).
     */
    private Image largestImage(List<Image> imageList) {
        double bestValue = 0.0;
        Image bestImage = imageList.get(0);
        for (Image image: imageList) {
            double area = image.width * image.height;
            if (area > bestValue) {
                bestValue = area;
                bestImage = image;
            }
        }
        return bestImage;
    }
}
