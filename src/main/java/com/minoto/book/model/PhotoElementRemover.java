/*
 * Removes a photo element from a book project and refills the page or cover area it left,
 * reporting completion through the logger.
 */
package com.minoto.book.model;

import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.model.LoggingObserver;

import java.util.List;

public class PhotoElementRemover {

    public void removePhotoElement(BookProjectHolder holder, final PhotoElement photoElement, final LoggingObserver<Boolean> logger) {
        // A cameo element keeps its place; only its image is released.
        if (photoElement.isCameoElement()) {
            photoElement.releaseImage();
            logger.onNext(true);
        } else {
            Page itemPage = holder.project().findPage(photoElement);
            if (itemPage != null) {
                holder.project().removeElement(itemPage.elements, photoElement);

                List<Image> images = holder.project().findImages(itemPage);
                // The page's template id is cleared; if images remain on the page, PhotoFiller
                // lays them out again at the page's index, and otherwise the logger is told at
                // once.
                itemPage.template.tplGuid = "";

                if (images != null && !images.isEmpty()) {
                    int itemPosition = holder.project().pages.indexOf(itemPage);
                    PhotoFiller photoFiller = new PhotoFiller(holder);
                    photoFiller.applyPagePhotos(images, itemPosition, logger);
                } else {
                    logger.onNext(true);
                }
            } else {
                // An element found on no page is treated as part of the cover's design container,
                // which is refilled the same way from the cover's active images.
                holder.project().removeElement(holder.designContainer().elements, photoElement);
                List<Image> images = holder.findActiveImage(holder.project().cover);
                holder.designContainer().template.tplGuid = "";

                if (images != null && !images.isEmpty()) {
                    final PhotoFiller photoFiller = new PhotoFiller(holder);
                    photoFiller.fillDesignContainer(images, logger);
                } else {
                    logger.onNext(true);
                }
            }
        }
    }
}
