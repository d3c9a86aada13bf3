package com.minoto.timeline.model;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.archive.SpineElementsBuilder;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The project of one Instagram or Facebook book volume (INS_BOOK, FB_BOOK): a book whose cover
 * shows photos of the volume and whose spine carries the book's name.
 */
public class TimelineProjectHolder extends BaseBookHolder {
    private static final long serialVersionUID = 1L;

    public TimelineProjectHolder(ProductType productType) {
        super(productType);
    }

    /**
     * Rebuilds the spine elements from the project's name and subname.
     */
    public void setSpineText() {
        Container spine = project().cover.spineContainer();
        if (spine == null) {
            return;
        }
        spine.elements.clear();
        spine.elements.addAll(new SpineElementsBuilder().createSpineElements(this));
    }

    /**
     * Puts the project's images into the cover's photo elements in a new random order. With fewer
     * images than cover photos the images repeat.
     */
    public void shuffleCoverImage() {
        List<Image> images = new ArrayList<>(project().images);
        if (images.isEmpty()) {
            return;
        }
        Collections.shuffle(images);
        int at = 0;
        for (BaseElement element : project().cover.fullContainer().elements) {
            if (!element.isPhotoElement()) {
                continue;
            }
            PhotoElement photo = (PhotoElement) element;
            photo.setImage(images.get(at % images.size()));
            photo.resetCropValue();
            at++;
        }
    }

    /**
     * Removes every element of the group from the page, with their images. A null group removes
     * nothing.
     */
    public void removeGroupItem(Page page, String groupId) {
        if (page == null || TextUtils.isEmpty(groupId)) {
            return;
        }
        List<BaseElement> group = new ArrayList<>();
        for (BaseElement element : page.elements) {
            if (TextUtils.equals(groupId, element.groupId)) {
                group.add(element);
            }
        }
        project().releaseImage(group);
        page.elements.removeAll(group);
    }
}
