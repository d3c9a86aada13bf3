/*
 * Builds and edits the project model: a default spec map, one page per image each holding a single
 * photo element, and page sizes derived from the spec. Spec parameters are looked up with keys
 * resolved against the project spec map, so initSpec must fill that map, including "size", before
 * initPages, createBleed or createPageSize run. Whether the product supports remote spec picks the
 * parameter names and units. Changing the size rewrites the spec entry and resizes each page's
 * photo element, keeping the image's orientation.
 */
package com.minoto.appbase.lps.model;

import com.minoto.appbase.lps.model.spec.StandAssetsEntry;
import com.minoto.common.ProductType;
import com.minoto.common.model.AsOrientation;
import com.minoto.common.project.Backend;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.AsVariables;
import com.minoto.common.spec.KeyPatterns;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.SizeInInchEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.utils.SizeUtils;
import com.minoto.productbase.model.spec.SpecParamsBuilder;
import com.minoto.uilib.model.common.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LpsProjectHolder extends BaseProjectHolder<Project> {
    private static final long serialVersionUID = -2107616150092122383L;

    public LpsProjectHolder(ProductType productType) {
        super(productType, new Project());
    }

    /**
     * The built params go in first and each option is then put over them, so a caller option wins
     * over the spec default for the same key.
     */
    public void initSpec(AsSpec spec, HashMap<String, String> options) {
        project.setDefaultSpec(new SpecParamsBuilder().buildParams(productType, spec));
        for (Map.Entry<String,String> entry : options.entrySet()) {
            project.defaultSpec().put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The pattern's placeholders are filled from the current project spec, so the result changes
     * when a value such as "size" changes.
     */
    public String keyByKeyPattern(String keyPattern) {
        return KeyPatterns.resolveKeys(projectSpec(), keyPattern);
    }

    /**
     * One page per image, in the project's image order; call this after images have been added.
     */
    public void initPages(AsSpec spec) {
        String pageType = ProductType.isSupportRemoteSpec(productType)
                ? "bottomPage"
                : "Page";
        for (Image image : project().images) {
            addPage(spec, pageType, image);
        }
    }

    public PhotoElement findPhotoElement(BasePage basePage) {
        return basePage.findPhotoElement();
    }

    protected void addPage(AsSpec spec, String pageType, Image image) {
        Page page = (Page) newPage(spec, pageType);
        replaceOrAddPhotoElement(page, image);
        project.pages.add(page);
    }

    /**
     * Bleed and size come from the spec at the current spec values; addPage may then swap width
     * and height to follow the image.
     */
    protected BasePage newPage(AsSpec spec, String pageType) {
        Page page = new Page();
        page.type = pageType;
        page.backend = Backend.defaultBackend();

        page.bleed = createBleed(spec);
        Size size = createPageSize(spec);

        page.width = size.getWidth();
        page.height = size.getHeight();
        return page;
    }

    protected Bleed createBleed(AsSpec spec) {
        AsParameters params = ProductType.isSupportRemoteSpec(productType)
                ? (AsParameters)spec.getParameters("bleed")
                : (AsParameters)spec.getParameters("pageBleed");
        UDLREntry bleedSize = (UDLREntry) params.getParameterEntry(keyByKeyPattern(params.getKeyPattern()));

        Bleed bleed = new Bleed();
        bleed.bottom = bleedSize.bottom();
        bleed.left = bleedSize.left();
        bleed.right = bleedSize.right();
        bleed.top = bleedSize.top();
        return bleed;
    }

    /**
     * Page size is the base size plus bleed on each side; e.g. an 8x6 inch base at 300 DPI with 30
     * bleed on every side gives 2460x1860.
     */
    protected Size createPageSize(AsSpec spec) {
        Bleed bleed = createBleed(spec);
        Size baseSize = createBaseSize(spec);

        double pageWidth = baseSize.getWidth() + bleed.left + bleed.right;
        double pageHeight = baseSize.getHeight() + bleed.top + bleed.bottom;
        return new Size(pageWidth, pageHeight);
    }

    private Size createBaseSize(AsSpec spec) {
        AsParameters parameters;
        double pageHeight;
        double pageWidth;
        // Remote spec sizes are used as stored; the other path converts inches to pixels with the
        // spec's global DPI.
        if (ProductType.isSupportRemoteSpec(productType)) {
            parameters = spec.getParameters("frameBaseSize");
            SizeEntry baseSize = (SizeEntry) parameters.getParameterEntry(keyByKeyPattern(parameters.getKeyPattern()));
            pageHeight = baseSize.height();
            pageWidth = baseSize.width();
        } else {
            parameters = spec.getParameters("baseSize");
            SizeInInchEntry baseSize = (SizeInInchEntry) parameters.getParameterEntry(keyByKeyPattern(parameters.getKeyPattern()));
            pageHeight = baseSize.height() * spec.getGlobal().getDpi();
            pageWidth = baseSize.width() * spec.getGlobal().getDpi();
        }
        return new Size(pageWidth, pageHeight);
    }

    /**
     * Collects photo elements across all pages in page order, skipping other element kinds.
     */
    public List<PhotoElement> findPhotoElements() {
        List<PhotoElement> res = new ArrayList<>();
        for(Page page : project().pages) {
            for(BaseElement element : page.elements) {
                if (element.isPhotoElement()) {
                    res.add((PhotoElement)element);
                }
            }
        }
        return res;
    }

    public String getSizeOption() {
        return projectSpec().get("size");
    }

    public void changeSize(AsSpec spec, String sizeOption) {
        project.defaultSpec().put("size", sizeOption);
        List<Page> pages = project().pages;
        for (int i = 0; i < pages.size(); i++) {
            changeSize(spec, sizeOption, i);
        }
    }

    /**
     * Out-of-range indices are ignored. The size option is written to the shared project spec, so
     * it affects every page's later lookups, not only this one.
     */
    public void changeSize(AsSpec spec, String sizeOption, int pageIndex) {
        if (pageIndex<0 || pageIndex>=project().pages.size()) {
            return;
        }
        Page page = project().pages.get(pageIndex);
        projectSpec().put("size", sizeOption);
        resizePage(page, createPageSize(spec));
        // notifySizeChanged runs even when resizePage returned early, in which case it reports the
        // unchanged size.
        page.notifySizeChanged(page.width, page.height);
    }

    public Page firstPage() {
        return project.pages.get(0);
    }

    public Map<String, String> projectSpec() {
        return project.defaultSpec();
    }

    /**
     * The variable set is chosen by the page's orientation and the preview flag, then its entry by
     * keys resolved from the project spec.
     */
    public StandAssetsEntry assetsEntry(AsSpec spec, Page page, boolean forPreview) {
        boolean isLandscape = page.isLandscape();
        AsVariables variables = (AsVariables)spec.getVariables(renderAssertsKey(isLandscape, forPreview));
        String variablesKey = KeyPatterns.resolveKeys(projectSpec(), variables.getKeyPattern());
        return (StandAssetsEntry)variables.getVariablesEntry(variablesKey);
    }

    /**
     * Releases the images of any existing photo elements before clearing, then fills the page with
     * one photo element covering it at depth 1.
     */
    public void replaceOrAddPhotoElement(Page page, Image image) {
        for (PhotoElement it : page.findPhotoElements()) {
            it.releaseImage();
        }
        page.elements.clear();

        final PhotoElement ele = (PhotoElement) ElementFactory.createElement("PhotoElement");
        // The element takes the page's long side as its width for a landscape image and as its
        // height otherwise; e.g. page 2460x1860 with a portrait image gives 1860x2460, and the
        // page is set to match.
        if (SizeUtils.getOrientation(image.imageUrl) == AsOrientation.Landscape) {
            ele.width = Math.max(page.width, page.height);
            ele.height = Math.min(page.width, page.height);
        } else {
            ele.width = Math.min(page.width, page.height);
            ele.height = Math.max(page.width, page.height);
        }
        page.width = ele.width;
        page.height = ele.height;
        ele.x = 0;
        ele.y = 0;
        ele.setRelativeParentValue(page.width, page.height);
        ele.dep = 1;

        ele.setImage(image);
        ele.resetExifImgRot();
        // Crop and EXIF rotation are reset because the element's image and size are new.
        ele.resetCropValue();
        page.elements.add(ele);
    }

    /**
     * Does nothing when the page has no photo element or the element has no image, so such pages
     * keep their size.
     */
    public void resizePage(Page page, Size newSize) {
        PhotoElement photoElement = page.findPhotoElement();
        if (photoElement == null || !photoElement.isExistImage()) {
            return;
        }

        if (SizeUtils.getOrientation(photoElement.image().imageUrl) == AsOrientation.Landscape) {
            photoElement.width = Math.max(newSize.getWidth(), newSize.getHeight());
            photoElement.height = Math.min(newSize.getWidth(), newSize.getHeight());
        } else {
            photoElement.width = Math.min(newSize.getWidth(), newSize.getHeight());
            photoElement.height = Math.max(newSize.getWidth(), newSize.getHeight());
        }
        page.width = photoElement.width;
        page.height = photoElement.height;

        photoElement.setRelativeParentValue(page.width, page.height);
        // Unlike replaceOrAddPhotoElement, the existing crop is kept and adjusted to the new size
        // rather than reset.
        photoElement.matchOldCropValue();
    }

    /**
     * Maps the orientation and preview flag to one of four asset variable names.
     */
    public String renderAssertsKey(boolean landscape, boolean preview) {
        if (landscape && !preview) {
            return "landscapeAssets";
        } else if (landscape && preview) {
            return "landscapePreviewAssets";
        } else if (!landscape && !preview) {
            return "portraitAssets";
        } else if (!landscape && preview) {
            return "portraitPreviewAssets";
        }
        return "";
    }
}
