/*
 * Holds a MatrixProject and builds its pages, each a single photo filling a page sized from the
 * spec. Page size and bleed come from the inch-based baseSizeInInch and bleedInInch parameters,
 * looked up with the page's own spec and converted to pixels by the spec's global dpi.
 * addImagePageBlock appends such a page, while createImagePageBlock only returns it.
 */
package com.minoto.matrix.model;

import com.minoto.common.ProductType;
import com.minoto.common.project.Backend;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.spec.variable.RenderAssetEntry;
import com.minoto.uilib.model.common.Size;

import java.util.Map;

public class MatrixProjectHolder extends BaseProjectHolder<MatrixProject> {
    private static final long serialVersionUID = -8507357270970355818L;

    public MatrixProjectHolder(ProductType productType) {
        super(productType, new MatrixProject());
    }

    public void setSummarySetting(Map<String, String> newSetting) {
        project.setDefaultSpec(newSetting);
    }

    /**
     * 取得当前spec 的 RenderAssetEntry
     *
     * @param spec
     * @param name
     * @param page
     * @return
     */
    public RenderAssetEntry renderAssetEntry(AsSpec spec, String name, BasePage page) {
        // The page must be a MatrixPage; otherwise the cast throws ClassCastException.
        return (RenderAssetEntry) spec.getVariableEntry(name, ((MatrixPage) page).spec);
    }

    /**
     * 创建图片页面
     *
     * @param img
     * @return 创建后的图片页面
     */
    private BasePage createImagePage(AsSpec spec, Image img, Map<String, String> defaultSpec) {
        MatrixPage page = new MatrixPage();

        page.type = "Page";

        page.backend = Backend.defaultBackend();
        // The default spec must be copied in before the bleed and size are computed, because those
        // parameter lookups use page.spec.
        page.spec.putAll(defaultSpec);

        page.bleed = createBleed(spec, page);

        // Width and height are set before the photo element is created, because the element copies
        // them.
        Size fPageSize = createPageSize(spec, page);
        page.width = fPageSize.getWidth();
        page.height = fPageSize.getHeight();

        PhotoElement photoElement = createPhotoElement(page, img);

        page.elements.add(photoElement);

        return page;
    }

    /**
     * 在当前project中增加一个 Page 对应一张图片
     *
     * @param img
     */
    public void addImagePageBlock(AsSpec spec, Image img) {

        // The page is built from the project's default spec and appended after the existing pages.
        project.pages.add((MatrixPage) createImagePage(spec, img, project.defaultSpec()));
    }

    /**
     * 创建图片页面，但不加入当前project
     *
     * @param spec
     * @param img
     * @return
     */
    public BasePage createImagePageBlock(AsSpec spec, Image img) {
        return createImagePage(spec, img, project.defaultSpec());
    }


    /**
     * 通过出血数据 以及 base 大小 去计算 page 大小
     *
     * @param spec
     * @param page
     * @return page size
     */


    private Size createPageSize(AsSpec spec, MatrixPage page) {

        // The bleed is computed again here from the same spec rather than read from page.bleed.
        // Example: a 2 by 2 inch base at 300 dpi is 600 by 600. With 0.125 inch bleed on each
        // side, which is 37.5 each, the page becomes 675 by 675.
        Bleed bleed = createBleed(spec, page);
        Size baseSize = createBaseSize(spec, page);

        double w = baseSize.getWidth() + bleed.left + bleed.right;
        double h = baseSize.getHeight() + bleed.top + bleed.bottom;

        return new Size(w, h);
    }

    /**
     * 获取基础大小
     *
     * @param spec
     * @param page
     * @return
     */

    private Size createBaseSize(AsSpec spec, MatrixPage page) {
        // spec中定义的inch, 根据分辨率按比例转换

        // 设置大小
        SizeEntry baseSizeInInchEntry = (SizeEntry) spec.getParameterEntry("baseSizeInInch", page.spec);

        double h = baseSizeInInchEntry.height() * spec.getGlobal().getDpi();
        double w = baseSizeInInchEntry.width() * spec.getGlobal().getDpi();

        return new Size(w, h);
    }

    /**
     * 获取出血大小
     *
     * @param spec
     * @param page
     * @return
     */

    private Bleed createBleed(AsSpec spec, MatrixPage page) {
        UDLREntry bleedInInchEntry = (UDLREntry) spec.getParameterEntry("bleedInInch", page.spec);
        Bleed bleed = new Bleed();
        bleed.bottom = bleedInInchEntry.bottom() * spec.getGlobal().getDpi();
        bleed.left = bleedInInchEntry.left() * spec.getGlobal().getDpi();
        bleed.right = bleedInInchEntry.right() * spec.getGlobal().getDpi();
        bleed.top = bleedInInchEntry.top() * spec.getGlobal().getDpi();

        return bleed;
    }


    /**
     * 生成填满页面的photoElement
     *
     * @param page
     * @param img
     * @return
     */
    private PhotoElement createPhotoElement(BasePage page, Image img) {
        // The element covers the whole page including bleed, starting at the origin, with depth 1.
        // Orientation and crop are reset after the image is set.
        PhotoElement photoElement = (PhotoElement) ElementFactory.createElement("PhotoElement");
        photoElement.width = page.width;
        photoElement.height = page.height;
        photoElement.x = 0;
        photoElement.y = 0;
        photoElement.setRelativeParentValue(page.width, page.height);

        photoElement.dep = 1;
        photoElement.setImage(img);
        photoElement.resetExifImgRot();
        photoElement.resetCropValue();


        return photoElement;
    }


}
