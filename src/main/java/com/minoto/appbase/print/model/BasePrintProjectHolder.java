/*
 * Builds and edits a print project in which every new page carries one photo element covering the
 * whole page. The page size is the base size plus the bleed on each side. Both come from the
 * overridable baseSize and bleed hooks, which return zeros here, so a subclass must supply the
 * real geometry. The default spec settings live in the project summary, which is created on first
 * use. They are copied into each new page's spec and are used to resolve key patterns. Size
 * changes first update the default settings, then resize every page, then turn each page to match
 * its photo.
 */
package com.minoto.appbase.print.model;

import com.minoto.common.ProductType;
import com.minoto.common.project.Backend;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Image;
import com.minoto.common.project.Summary;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.KeyPatterns;
import com.minoto.productbase.model.spec.SpecParamsBuilder;
import com.minoto.uilib.model.common.Size;

import java.util.List;
import java.util.Map;

public class BasePrintProjectHolder extends BaseProjectHolder<Project> {
    private static final long serialVersionUID = 5106223534482581440L;

    public BasePrintProjectHolder(ProductType pt) {
        super(pt, new Project());
    }

    /**
     * Merges the parameters built for the product type and spec into the default settings. Keys
     * that already exist are overwritten, and keys not produced are kept.
     */
    public void setDefaultSummary(AsSpec asSpec) {
        SpecParamsBuilder pBuilder = new SpecParamsBuilder();
        defaultSpec().putAll(pBuilder.buildParams(productType, asSpec));
    }

    /**
     * Rebuilds the page list with one page per project image, in image order. Old pages release
     * their images first. An empty image list leaves no pages.
     */
    public void setDefaultPages(AsSpec asSpec) {
        clearAllPages();
        for (Image photo : project.images) {
            addNewPage(asSpec, photo);
        }
    }

    /**
     * Every entry is copied. Keys present in both maps end up with the fromMap value, and other
     * toMap entries stay.
     */
    public void copySpecOptions(Map<String, String> fromMap, Map<String, String> toMap) {
        for (Map.Entry<String, String> opt : fromMap.entrySet()) {
            toMap.put(opt.getKey(), opt.getValue());
        }
    }

    public BasePage addNewPage(AsSpec asSpec, Image sPhoto) {
        BasePage page = createImagePage(asSpec, sPhoto);
        // The cast holds because createImagePage always builds a Page.
        project.pages.add((Page) page);
        return page;
    }

    /**
     * Resolution uses the settings held at this moment, so later spec changes alter the result.
     */
    public String keyByKeyPattern(String keyPattern) {
        return KeyPatterns.resolveKeys(defaultSpec(), keyPattern);
    }

    public Map<String, String> defaultSpec() {
        // Lazy creation means callers always get a map. The returned map is the summary's own map,
        // so writes to it change the project.
        if (project.summary == null) {
            project.summary = new Summary();
        }
        return project.summary.defaultSetting;
    }

    public BasePage createImagePage(AsSpec asSpec, Image image) {
        Page page = new Page();
        Size size = pageSize(asSpec);
        page.width = size.getWidth();
        page.height = size.getHeight();
        // A portrait image puts the shorter side across. For example, a 1800 by 1200 spec size
        // becomes 1200 wide and 1800 high. A null or landscape image keeps the spec's orientation.
        if (image != null && image.isPortrait()) {
            page.width = Math.min(size.getWidth(), size.getHeight());
            page.height = Math.max(size.getWidth(), size.getHeight());
        }
        page.type = "Print";
        page.quantity = 1;
        // The spec is copied once, at creation. Later default changes reach existing pages only
        // through changeSize or changePaper.
        page.spec.putAll(defaultSpec());
        page.bleed = bleed(asSpec);
        page.border = Border.defaultBorder();
        page.backend = Backend.defaultBackend();
        // The print id starts out equal to the page id.
        page.printId = page.id;
        PhotoElement element = createPhotoElement(page, image);
        page.elements.add(element);
        return page;
    }

    protected PhotoElement createPhotoElement(BasePage page, Image image) {
        PhotoElement ele = (PhotoElement) ElementFactory.createElement("PhotoElement");
        ele.width = page.width;
        ele.height = page.height;
        ele.x = 0.0;
        ele.y = 0.0;
        // The element spans the full page from the origin, bleed included.
        ele.setRelativeParentValue(page.width, page.height);
        ele.dep = 1;
        ele.setImage(image);
        ele.resetExifImgRot();
        ele.resetCropValue();
        return ele;
    }

    private Size pageSize(AsSpec asSpec) {
        Bleed bleed = bleed(asSpec);
        Size sz = baseSize(asSpec);
        // For example, a 1200 by 1800 base with 37.5 of bleed on every side gives 1275 by 1875.
        double width = sz.getWidth() + bleed.left + bleed.right;
        double height = sz.getHeight() + bleed.top + bleed.bottom;
        return new Size(width, height);
    }

    protected Size baseSize(AsSpec asSpec) {
        return new Size(0, 0);
    }

    protected Bleed bleed(AsSpec asSpec) {
        return new Bleed();
    }

    public PhotoElement findPhotoElement(BasePage page) {
        return page.findPhotoElement();
    }

    private void clearAllPages() {
        for (BasePage page : project().pages) {
            // Each page releases its image before the list is cleared.
            project.releaseImage(page);
        }
        project().pages.clear();
    }

    public void changeSize(AsSpec asSpec, String size) {
        // The default setting is written before pageSize runs, so a subclass's key-pattern lookups
        // already see the new size.
        defaultSpec().put("size", size);
        List<Page> pages = project().pages;
        Size sz = pageSize(asSpec);
        for (int i = 0; i < pages.size(); i++) {
            BasePage ite = pages.get(i);
            ((Page) ite).spec.put("size", size);
            // The page is sized first, and then resetPageSize turns it to match its photo.
            ite.notifySizeChanged(sz.getWidth(), sz.getHeight());
            resetPageSize(ite);
        }
    }

    public void changePaper(String paper) {
        defaultSpec().put("paper", paper);
        List<Page> pages = project().pages;
        for (int i = 0; i < pages.size(); i++) {
            BasePage ite = pages.get(i);
            // Null entries in the page list are skipped.
            if (ite != null) {
                ((Page) ite).spec.put("paper", paper);
            }
        }
    }

    /**
     * Checks only the last page. It is removed if it has no photo element or its element has no
     * image, so at most one page goes per call.
     */
    public void removeEndEmptyPage() {
        List<Page> pages = project().pages;
        if (pages.size() > 0) {
            Page page = pages.get(pages.size() - 1);
            PhotoElement ele = page.findPhotoElement();
            if (!(ele != null && ele.isExistImage())) {
                project().removePage(page);
            }
        }
    }

    /**
     * Pages without an image keep their current size. For example, a 1275 by 1875 page holding a
     * landscape photo becomes 1875 by 1275. Its element is resized to match and re-fitted relative
     * to the new page size.
     */
    public void resetPageSize(BasePage page) {
        PhotoElement ele = page.findPhotoElement();
        Image photo = null;
        if (ele != null && ele.isExistImage()) {
            photo = ele.image();
        }
        if (photo != null) {
            // orient the page and its photo element to match the image
            double width = Math.min(page.width, page.height);
            double height = Math.max(page.width, page.height);
            if (photo.isPortrait()) {
                page.width = width;
                page.height = height;
                ele.width = page.width;
                ele.height = page.height;
                ele.matchOldCropValue();
                ele.setRelativeParentValue(width, height);
            } else {
                page.width = height;
                page.height = width;
                ele.width = page.width;
                ele.height = page.height;
                ele.matchOldCropValue();
                ele.setRelativeParentValue(height, width);
            }
        }
    }

}
