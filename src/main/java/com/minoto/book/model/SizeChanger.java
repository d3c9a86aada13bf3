/*
 * Changes a book's size and brings the rest of the project into line. setSize updates the
 * size-dependent spec entries, adjusts the cameo shape and trims pages. applyCover,
 * updatePageSizes and updatePageImages rebuild the cover, the page dimensions and the page layouts
 * from the updated spec. Each method returns this so that calls can be chained, and the later
 * steps read the holder's spec as setSize left it.
 */
package com.minoto.book.model;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.CameoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.model.layout.PhotoPageFiller;
import com.minoto.productbase.book.model.spec.BookSpecFactory;
import com.minoto.productbase.book.model.spec.type.AsBookCameoShapeType;

import java.util.List;

/**
 * 改变相册尺寸
 * 更新设置中的size值
 * 更新页面尺寸
 * 更新Cameo形状
 * 裁剪页面
 */
public class SizeChanger {
    private AsSpec spec;
    private BookProjectHolder holder;

    public SizeChanger(AsSpec spec, BookProjectHolder holder) {
        this.spec = spec;
        this.holder = holder;
    }

    public SizeChanger setSize(String size) {
        // The old size is read before it is overwritten, since updateCameoShape compares old and
        // new.
        String oldSize = holder.project().spec.get("size");
        holder.project().spec.put("size", size);
        // Product types without remote spec support get a default paper thickness for the new
        // size; those with it get a default orientation instead.
        if (!ProductType.isSupportRemoteSpec(holder.productType)) {
            holder.project().spec.put("paperThickness", spec.getDefaultConfigurableOptionValue("paperThickness", holder.project().spec));
        }
        if (ProductType.isSupportRemoteSpec(holder.productType)) {
            String defaultOrientation = spec.getDefaultConfigurableOptionValue("orientation", holder.project().spec);
            holder.project().spec.put("orientation", defaultOrientation);
        }

        updateCameoShape(oldSize, size);

        PageTrimmer trimmer = new PageTrimmer(spec, holder);
        trimmer.trimPages();

        return this;
    }

    /**
     * Runs only when the summary uses a cameo and the spec still supports one. Going from "20x20"
     * to "30x20" leaves a square size, so a Round cameo becomes Oval; the reverse change turns
     * Oval into Round, and other shapes stay as they are.
     */
    private void updateCameoShape(String oldSize, String newSize) {
        if (holder.project().summary.useCameo && BookLayoutCalculator.isCameoSupported(spec, holder.project().spec)) {
            CameoElement cameoElement = holder.findElement();
            if (cameoElement != null) {
                // Lowercasing lets "20X30" split the same way as "20x30".
                String oldWHArray[] = oldSize.toLowerCase().split("x");
                String newWHArray[] = newSize.toLowerCase().split("x");
                CameoManager manager = new CameoManager(spec, holder);
                if (TextUtils.equals(oldWHArray[0], oldWHArray[1])) {//正方形尺寸
                    String oldShape = holder.project().spec.get("cameoShape");
                    if (!TextUtils.equals(newWHArray[0], newWHArray[1])
                            && TextUtils.equals(AsBookCameoShapeType.Round.toString(), oldShape)) {
                        manager.setCameoShape(AsBookCameoShapeType.Oval);
                        cameoElement.cameoShape = AsBookCameoShapeType.Oval.toString();
                    }
                } else {//非正方形尺寸
                    String oldShape = holder.project().spec.get("cameoShape");
                    if (TextUtils.equals(newWHArray[0], newWHArray[1])
                            && TextUtils.equals(AsBookCameoShapeType.Oval.toString(), oldShape)) {
                        manager.setCameoShape(AsBookCameoShapeType.Round);
                        cameoElement.cameoShape = AsBookCameoShapeType.Round.toString();
                    }
                }
            }
        }
    }

    /**
     * Reapplies the cover using the cover type, hard cover style and material already stored in
     * the spec.
     */
    public SizeChanger applyCover(Cover cover) {
        CoverApplier applier = new CoverApplier(spec, holder);
        String coverType = holder.project().spec.get("cover");
        String hardCoverStyle = holder.project().spec.get("hardCoverStyle");
        String leather = holder.project().spec.get(BookSpecFactory.getLeatherKey(holder.getCoverOption()));
        applier.applyCover(cover, coverType, hardCoverStyle, leather);
        return this;
    }

    /**
     * A new page of the same type is built only to read its width, height and bleed; the existing
     * page keeps its elements and is resized in place.
     */
    public SizeChanger updatePageSizes() {
        for (BasePage item : holder.project().pages) {
            PageFactory factory = new PageFactory(spec, holder.project().spec);
            BasePage newPage = factory.createPage(item.type);
            item.notifySizeChanged(newPage.width, newPage.height);
            item.bleed = newPage.bleed;
        }
        return this;
    }

    /**
     * Each page's template id is cleared and pages holding images are laid out again; pages
     * without images keep the cleared id.
     */
    public SizeChanger updatePageImages() {
        PhotoPageFiller photoPageFiller = new PhotoPageFiller(holder.project().spec, spec);
        for (BasePage basePage : holder.project().pages) {
            basePage.template.tplGuid = "";
            List<Image> images = basePage.findImages();
            if (images != null && images.size() > 0) {
                photoPageFiller.fillPage(basePage, images);
            }
        }
        return this;
    }
}
