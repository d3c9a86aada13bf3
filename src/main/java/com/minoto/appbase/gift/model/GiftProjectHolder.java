/*
 * Builds and edits the pages of a gift project from an AsSpec. Each new page copies a spec map
 * (the project default or a given map) and may flip its orientation to suit its image. It then
 * takes bleed, frame border, inner border and size from spec parameters whose keys are resolved
 * from that map, and gets one full-page photo element. Size, orientation and option changes
 * rebuild the photo element, carry crop settings over from the old one and release the old page's
 * image. The project's default spec is the shared map that new pages copy and that changeSize and
 * setOption write into.
 */
package com.minoto.appbase.gift.model;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.model.AsOrientation;
import com.minoto.common.project.Backend;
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
import com.minoto.common.spec.variable.ForegroundAssetEntry;
import com.minoto.common.utils.SizeUtils;
import com.minoto.uilib.model.common.Size;

import java.util.List;
import java.util.Map;

public class GiftProjectHolder extends BaseProjectHolder<Project> {

    private static final long serialVersionUID = -8436063796838653774L;

    public GiftProjectHolder(ProductType productType) {
        super(productType, new Project());
    }

    /**
     * Throws IndexOutOfBoundsException when the project has no pages;
     * GiftEditPresenter.refreshPage checks for that before calling it.
     */
    public Page page() {
        return project().pages.get(0);
    }

    public void setSummarySetting(Map<String, String> defaultSpec) {
        project.setDefaultSpec(defaultSpec);

    }

    public String keyByKeyPattern(String keyPattern) {
        return KeyPatterns.resolveKeys(projectSpec(), keyPattern);
    }

    public String keyByKeyPattern(Page page, String keyPattern) {
        return KeyPatterns.resolveKeys(page.spec, keyPattern);
    }

    /**
     * Appends one page per project image in image order; a second call appends a second set.
     */
    public void initPages(AsSpec spec) {
        for (Image image : project().images) {
            addNewPage(spec, image);
        }
    }

    public BasePage addNewPage(AsSpec spec, Image image) {
        BasePage basePage = createImagePage(spec, image);
        // The cast holds because createImagePage always builds a Page.
        project.pages.add((Page) basePage);
        return basePage;
    }

    public BasePage createImagePage(AsSpec spec, Image image) {
        return createImagePage(spec, image, null, true);
    }

    public void replaceImage(AsSpec spec, Page originPage, Image image) {
        // The new page copies the old page's spec, so chosen options survive, and it may still
        // rotate to fit the new image; it always goes in at index 0, whatever the old page's
        // position.
        BasePage page = createImagePage(spec, image, originPage.spec, true);
        project.releaseImage(originPage);
        project().trimImages();
        project().removePage(originPage);
        project().addPage((Page) page, 0);
    }

    /**
     * rotateForImage false keeps whatever orientation pageSpec already holds, as setOption needs.
     */
    private BasePage createImagePage(AsSpec spec, Image image, Map<String, String> pageSpec, boolean rotateForImage) {
        Page page = new Page();
        page.type = "Page";
        page.backend = Backend.defaultBackend();
        if (pageSpec != null) {
            // putAll copies the entries, so later edits to page.spec leave the source map
            // untouched.
            page.spec.putAll(pageSpec);
        } else {
            page.spec.putAll(projectSpec());
        }
        if (rotateForImage) {
            // Orientation is settled before the lookups below, which all resolve their keys from
            // page.spec.
            if (!isOrientationFitForImage(page, image)) {
                rotateOrientation(page);
            }
        }
        page.bleed = bleed(spec, page);
        page.frameBorder = frameBorderThickness(spec, page);
        page.borderInFrame = borderInFrame(spec, page);
        // Width and height must be set before createPhotoElement, which sizes the element from
        // them.
        Size size = pageSize(spec, page);
        page.width = size.getWidth();
        page.height = size.getHeight();
        final PhotoElement photoElement = createPhotoElement(page, image);
        page.elements.add(photoElement);
        return page;
    }

    private FrameBorder frameBorderThickness(AsSpec spec, Page page) {
        AsParameters parameters = spec.getParameters("frameBorderThickness");
        // The cast relies on GiftSpecFactory building a UDLREntry for "frameBorderThickness".
        UDLREntry udlrEntry = (UDLREntry) parameters.getParameterEntry(keyByKeyPattern(page, parameters.getKeyPattern()));
        FrameBorder frameBorder = new FrameBorder();
        frameBorder.bottom = udlrEntry.bottom();
        frameBorder.left = udlrEntry.left();
        frameBorder.right = udlrEntry.right();
        frameBorder.top = udlrEntry.top();
        return frameBorder;
    }

    private BorderInFrame borderInFrame(AsSpec spec, Page page) {
        // The name must match the "boardInFrame" type that GiftSpecFactory maps to UDLREntry.
        AsParameters parameters = spec.getParameters("boardInFrame");
        UDLREntry udlrEntry = (UDLREntry) parameters.getParameterEntry(keyByKeyPattern(page, parameters.getKeyPattern()));
        BorderInFrame borderInFrame = new BorderInFrame();
        borderInFrame.bottom = udlrEntry.bottom();
        borderInFrame.left = udlrEntry.left();
        borderInFrame.right = udlrEntry.right();
        borderInFrame.top = udlrEntry.top();
        return borderInFrame;
    }

    private boolean isOrientationFitForImage(Page page, Image image) {
        if (image == null) {
            // With no image there is nothing to match, so the page keeps its orientation.
            return true;
        }
        boolean isPortraitImage = SizeUtils.isPortraitImage(image.imageUrl);
        return isPortraitImage == isPortrait(page);
    }

    private boolean isPortrait(Page page) {
        AsOrientation orientation;
        // Remote-spec products use one AsOrientation constant and other products another, so reads
        // and writes pick the constant by product type.
        if (ProductType.isSupportRemoteSpec(productType)) {
            orientation = AsOrientation.PORTRAIT;
        } else {
            orientation = AsOrientation.Portrait;
        }
        // A page without an "orientation" entry counts as not portrait, so rotateOrientation would
        // set it to portrait.
        return TextUtils.equals(page.spec.get("orientation"), orientation.toString());
    }

    private void rotateOrientation(Page page) {
        AsOrientation orientation;
        boolean supportRemoteSpec = ProductType.isSupportRemoteSpec(productType);
        if (isPortrait(page)) {
            if (supportRemoteSpec) {
                orientation = AsOrientation.LANDSCAPE;
            } else {
                orientation = AsOrientation.Landscape;
            }
            page.spec.put("orientation", orientation.toString());
        } else {
            if (supportRemoteSpec) {
                orientation = AsOrientation.PORTRAIT;
            } else {
                orientation = AsOrientation.Portrait;
            }
            page.spec.put("orientation", orientation.toString());
        }
    }

    private Bleed bleed(AsSpec spec, Page page) {
        AsParameters parameters = spec.getParameters("bleed");
        UDLREntry udlrEntry = (UDLREntry) parameters.getParameterEntry(keyByKeyPattern(page, parameters.getKeyPattern()));
        Bleed bleed = new Bleed();
        bleed.bottom = udlrEntry.bottom();
        bleed.left = udlrEntry.left();
        bleed.right = udlrEntry.right();
        bleed.top = udlrEntry.top();
        return bleed;
    }

    /**
     * Bleed is added on both sides; for example, a 1800x2400 base with 30 on each edge gives
     * 1860x2460.
     */
    private Size pageSize(AsSpec spec, Page page) {
        Bleed bleed = bleed(spec, page);
        Size baseSize = baseSize(spec, page);
        double width = baseSize.getWidth() + bleed.left + bleed.right;
        double height = baseSize.getHeight() + bleed.top + bleed.bottom;
        Size pageSize = new Size(width, height);
        return pageSize;
    }

    /**
     * Local specs give inches scaled by the global dpi (6x8 at 300 dpi gives 1800x2400); remote
     * specs give "frameBaseSize" values used as they are.
     */
    private Size baseSize(AsSpec spec, Page page) {
        double height;
        double width;
        if (!ProductType.isSupportRemoteSpec(productType)) {
            AsParameters parameters = spec.getParameters("baseSize");
            SizeInInchEntry sizeEntry = (SizeInInchEntry) parameters.getParameterEntry(keyByKeyPattern(page, parameters.getKeyPattern()));
            height = sizeEntry.height() * spec.getGlobal().getDpi();
            width = sizeEntry.width() * spec.getGlobal().getDpi();
        } else {
            AsParameters parameters = spec.getParameters("frameBaseSize");
            SizeEntry sizeEntry = (SizeEntry) parameters.getParameterEntry(keyByKeyPattern(page, parameters.getKeyPattern()));
            height = sizeEntry.height();
            width = sizeEntry.width();
        }
        return new Size(width, height);
    }

    private PhotoElement createPhotoElement(Page page, Image image) {
        // The element fills the page from the origin at depth 1, and its image is set before
        // rotation and crop are reset.
        PhotoElement photoElement = (PhotoElement) ElementFactory.createElement("PhotoElement");
        photoElement.width = page.width;
        photoElement.height = page.height;
        photoElement.x = 0;
        photoElement.y = 0;
        photoElement.setRelativeParentValue(page.width, page.height);
        photoElement.dep = 1;
        photoElement.setImage(image);
        photoElement.resetExifImgRot();
        photoElement.resetCropValue();
        return photoElement;
    }

    public ForegroundAssetEntry renderAssetEntry(AsSpec spec, BasePage page) {
        AsVariables variables = spec.getVariables("frameForegroundAssets");
        // Keys are resolved from the page's own spec rather than from the project default, so
        // per-page options pick the asset.
        return (ForegroundAssetEntry) variables.getVariablesEntry(KeyPatterns.resolveKeys(((Page) page).spec, variables.getKeyPattern()));
    }

    public Map<String, String> projectSpec() {
        return project().defaultSpec();
    }

    public void rotatePage(AsSpec spec, Page page) {
        // Flipping comes first so that bleed and size are looked up under the new orientation key.
        rotateOrientation(page);
        page.bleed = bleed(spec, page);
        Size size = pageSize(spec, page);
        page.width = size.getWidth();
        page.height = size.getHeight();
        PhotoElement oldPhotoElement = (PhotoElement) page.findPhotoElement();
        if (oldPhotoElement == null) {
            // A page with no photo element just gets a blank one added.
            PhotoElement newPhotoElement = createPhotoElement(page, null);
            page.elements.add(newPhotoElement);
        } else {
            PhotoElement newPhotoElement = createPhotoElement(page, oldPhotoElement.image());
            // Crop settings are copied before the old element and its image are dropped below.
            newPhotoElement.copyCropAttributesFrom(oldPhotoElement);
            // 因为尺寸变了，所以CropValue也要变
            newPhotoElement.matchOldCropValue();
            // release old page's image
            project.releaseImage(page);
            page.elements.clear();
            page.elements.add(newPhotoElement);
        }
    }

    public void changeSize(AsSpec spec, String targetSize) {
        // The project default is updated too, so pages created later by createImagePage also use
        // the new size.
        projectSpec().put("size", targetSize);

        List<Page> pages = project().pages;
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            // The page spec is updated before pageSize so the lookup uses the new size key.
            page.spec.put("size", targetSize);

            Size size = pageSize(spec, page);
            page.notifySizeChanged(size.getWidth(), size.getHeight());

            PhotoElement oldPhotoElement = (PhotoElement) page.findPhotoElement();
            PhotoElement newPhotoElement;
            // Each page is expected to hold a photo element; unlike rotatePage, there is no null
            // check here.
            if (oldPhotoElement.isExistImage()) {
                newPhotoElement = createPhotoElement(page, oldPhotoElement.image());
                newPhotoElement.copyCropAttributesFrom(oldPhotoElement);
                newPhotoElement.matchOldCropValue();
            } else {
                newPhotoElement = createPhotoElement(page, null);
            }

            // Runs in both branches, since the old element is always replaced.
            project.releaseImage(page);
            page.elements.clear();
            page.elements.add(newPhotoElement);
        }
    }

    public String getOptionStyle() {
        return projectSpec().get("frameStyle");
    }

    /**
     * Writes the option into the project default and into page 0's spec, then rebuilds only page
     * 0.
     */
    public void setOption(AsSpec spec, String key, String value) {
        projectSpec().put(key, value);
        Page page = page();
        page.spec.put(key, value);
        PhotoElement targetElement = (PhotoElement) page.findPhotoElements().get(0);
        // Rebuilds from page 0's updated spec without re-rotating, using the first project image
        // or null when there is none.
        Page newPage = (Page) createImagePage(spec, project().images.isEmpty() ? null : project().images.get(0), page.spec, false);
        if (targetElement.isExistImage()) {
            PhotoElement newElement = (PhotoElement) newPage.findPhotoElements().get(0);
            newElement.copyCropAttributesFrom(targetElement);
            newElement.matchOldCropValue();
        }
        // The old first page is replaced by the rebuilt one at the same index.
        project().removePage(0);
        project().addPage(newPage, 0);
    }

    public String getSizeOption() {
        // Returns null when no size has been set in the project default.
        return projectSpec().get("size");
    }

}
