/*
 * Wraps a book Project and answers queries over its inner pages and its cover's containers. Most
 * lookups scan the project's page list or the cover's container list in order and return the first
 * match, or null when nothing matches. The size and cover options are read from the project's spec
 * map, and key patterns are resolved against that same map.
 */
package com.minoto.productbase.book;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.StickerElement;
import com.minoto.common.spec.KeyPatterns;

import java.util.ArrayList;
import java.util.List;

public class BaseBookHolder extends BaseProjectHolder<Project> {
    private static final long serialVersionUID = 8098218466232813184L;

    public BaseBookHolder(ProductType productType) {
        super(productType, new Project());
    }

    /**
     * Each page's images are released before its elements are dropped, and only then is the page
     * list emptied. After this call the project has no pages.
     */
    public void clearPages() {
        for (BasePage page : project().pages) {
            project.releaseImage(page);
            page.elements.clear();
        }
        project.pages.clear();
    }

    /**
     * Counts photo elements that have no image, first across all inner pages and then across every
     * cover container. Text and sticker elements are never counted.
     */
    public int blankElementCount() {
        int count = 0;
        for (BasePage page : project().pages) {
            for (BaseElement element : page.elements) {
                if (element.isPhotoElement() && !((PhotoElement) element).isExistImage()) {
                    count++;
                }
            }
        }
        for (Container cont : project.cover.containers) {
            for (BaseElement element : cont.elements) {
                if (element.isPhotoElement() && !((PhotoElement) element).isExistImage()) {
                    count++;
                }
            }
        }
        return count;
    }

    public String getSizeOption() {
        return project.spec.get("size");
    }

    /**
     * Returns whatever the spec map's put returns, which for a map is the previous size value, or
     * null if there was none.
     */
    public String setSizeOption(String size) {
        return project.spec.put("size", size);
    }

    public String getCoverOption() {
        return project.spec.get("cover");
    }

    public void setCover(Cover cover) {
        project.cover = cover;
    }

    public Cover findCover() {
        return project.cover;
    }

    /**
     * Resolves the pattern against the project's current spec options, so the result changes when
     * setSizeOption changes "size".
     */
    public String keyByKeyPattern(String keyPattern) {
        return KeyPatterns.resolveKeys(project.spec, keyPattern);
    }

    /**
     * Returns the first Full container in list order, or null if the cover has none. spine and
     * front follow the same rule for their own types.
     */
    public Container full() {
        for (Container container : project.cover.containers) {
            if (container.isFullContainer()) {
                return container;
            }
        }
        return null;
    }

    public Container spine() {
        for (Container container : project.cover.containers) {
            if (container.isSpineContainer()) {
                return container;
            }
        }
        return null;
    }

    public Container front() {
        for (Container container : project.cover.containers) {
            if (container.isFrontContainer()) {
                return container;
            }
        }
        return null;
    }

    /**
     * Whichever of Full or Front appears first in the container list wins. A cover that has both
     * returns the earlier one.
     */
    public Container designContainer() {
        for (Container container : project().cover.containers) {
            if (container.isFullContainer() || container.isFrontContainer()) {
                return container;
            }
        }
        return null;
    }

    /**
     * Keeps only pages whose backend marks them for print, in their original order, as a new list.
     */
    public List<BasePage> innerPagesIsPrint() {
        List<BasePage> pages = new ArrayList<>();
        for (BasePage page : project().pages) {
            if (page.backend.isPrint) {
                pages.add(page);
            }
        }
        return pages;
    }

    /**
     * A cover design is considered in use whenever the summary's designId is non-empty.
     */
    public boolean isUseCoverDesign() {
        return !TextUtils.isEmpty(project.summary.designId);
    }

    /**
     * Searches only the Full container. A sticker held in a Front or Spine container is not found
     * here.
     */
    public StickerElement findStickerElement() {
        Container container = full();
        if (container == null)
            return null;
        for (BaseElement element : container.elements) {
            if (element.isStickerElement()) {
                return (StickerElement) element;
            }
        }
        return null;
    }
}
