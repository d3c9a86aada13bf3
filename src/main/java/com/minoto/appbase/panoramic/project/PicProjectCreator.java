/*
 * Builds and reshapes a one-page panoramic print project for one product type. createProject and
 * replaceImage follow the same path. First, createPage fills the page spec and derives pixel bleed
 * from it. Next, computePageSize reads that bleed and spec to size the page. Only after the page
 * has its size does createPhotoElement add a photo that covers it. updatePageSize reruns the bleed
 * and size steps on an existing project.
 */
package com.minoto.appbase.panoramic.project;

import com.minoto.appbase.panoramic.spec.PicValueEntry;
import com.minoto.appbase.print.model.Border;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.project.Backend;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Image;
import com.minoto.common.project.Summary;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.SizeUtils;
import com.minoto.productbase.model.project.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.Size;

import java.util.Map;

public class PicProjectCreator {
    /**
     * Fixed at construction; it picks the spec from SpecCache and the holder type from
     * ProjectHolderFactory.
     */
    private ProductType productType;

    public PicProjectCreator(ProductType productType) {
        this.productType = productType;
    }

    public PicProjectHolder createProject(Map<String, String> defSpec, String photoPath) {
        AsSpec productSpec = SpecCache.getSpec(productType);
        // The cast requires the factory to return a PicProjectHolder for this product type.
        PicProjectHolder holder = (PicProjectHolder) ProjectHolderFactory.createProjectHolder(productType);
        holder.project().initBaseValue(UserSession.current(), productSpec.getVersion());
        holder.project().summary = new Summary();
        // The same defaults go into the summary here and into the page spec inside createPage.
        holder.project().summary.defaultSetting.putAll(defSpec);
        Image image = holder.project().addImage(photoPath);
        // The page must exist before sizing, because computePageSize reads the bleed and spec that
        // createPage sets on it.
        Page page = createPage(defSpec);
        holder.project().pages.add(page);
        Size pageSize = computePageSize(photoPath, page);
        page.width = pageSize.getWidth();
        page.height = pageSize.getHeight();
        // Added last because the element copies page.width and page.height, which are set just
        // above.
        page.elements.add(createPhotoElement(image, page));
        return holder;
    }


    private PhotoElement createPhotoElement(Image image, Page page) {
        PhotoElement element = new PhotoElement();
        element.id = DeviceUtils.randomUuid();
        element.type = "PhotoElement";
        // The element covers the whole page from (0,0), so it must be built after the page has its
        // final size.
        element.width = page.width;
        element.height = page.height;
        element.x = 0;
        element.y = 0;
        element.setRelativeParentValue(page.width, page.height);
        element.dep = 1;
        element.setImage(image);
        // Rotation and crop are reset only after setImage; onPhotoUpdated in PrintPagesAdapter
        // uses the same order.
        element.resetExifImgRot();
        element.resetCropValue();
        return element;
    }

    private Bleed createBleed(AsSpec productSpec, Page page) {
        // Both entries are resolved against page.spec, so the page spec must be filled before this
        // runs. The casts rely on PicSpecFactory mapping these names to UDLREntry and
        // PicValueEntry.
        UDLREntry bleedInInch = (UDLREntry) productSpec.getParameterEntry("bleedInInch", page.spec);
        PicValueEntry dpi = (PicValueEntry) productSpec.getParameterEntry("dpi", page.spec);
        Bleed bleed = new Bleed();
        // Converts inches to pixels on each side; for example, a 0.125 inch bleed at 300 dpi
        // becomes 37.5.
        bleed.bottom = bleedInInch.bottom() * dpi.value;
        bleed.left = bleedInInch.left() * dpi.value;
        bleed.right = bleedInInch.right() * dpi.value;
        bleed.top = bleedInInch.top() * dpi.value;
        return bleed;
    }

    private Page createPage(Map<String, String> defSpec) {
        AsSpec productSpec = SpecCache.getSpec(productType);
        Page page = new Page();
        page.spec.putAll(defSpec);
        page.type = "Print";
        page.backend = new Backend();
        page.backend.isPrint = true;
        page.border = new Border();
        page.bgColor = "#FFFFFF";
        page.id = DeviceUtils.randomUuid();
        page.quantity = 1;
        page.bleed = createBleed(productSpec, page);
        return page;
    }

    // The long side gets the full printed width; the short side follows the image's
    // aspect ratio, clamped to the range 2.4 - 3.6.
    private Size computePageSize(String imageUrl, Page page) {
        int[] imageSize = SizeUtils.getImageSize(imageUrl);
        AsSpec productSpec = SpecCache.getSpec(productType);
        PicValueEntry dpi = (PicValueEntry) productSpec.getParameterEntry("dpi", page.spec);
        PicValueEntry widthInInch = (PicValueEntry) productSpec.getParameterEntry("widthInInch", page.spec);
        // Printed width plus left and right bleed: 36 inches at 100 dpi with 12.5 pixels of bleed
        // per side gives 3625.
        double width = widthInInch.value * dpi.value + page.bleed.left + page.bleed.right;
        // A square image takes this branch, and its ratio of 1 is raised to 2.4.
        if (imageSize[0] >= imageSize[1]) {
            double aspectRatio = (double) imageSize[0] / imageSize[1];
            if (aspectRatio < 2.4d) {
                aspectRatio = 2.4d;
            } else if (aspectRatio > 3.6d) {
                aspectRatio = 3.6d;
            }

            // For a 4000x1000 image, the ratio 4 is cut to 3.6, giving 3625 by about 1006.9.
            return  new Size(width, width / aspectRatio);
        } else {
            double aspectRatio = (double) imageSize[1] / imageSize[0];
            if (aspectRatio < 2.4d) {
                aspectRatio = 2.4d;
            } else if (aspectRatio > 3.6d) {
                aspectRatio = 3.6d;
            }

            // For a 1000x2000 image, the ratio 2 is raised to 2.4, giving about 1510.4 by 3625,
            // with the long side vertical.
            return new Size(width / aspectRatio, width);
        }
    }

    public void replaceImage(PicProjectHolder projectHolder, String imageUrl) {
        // An image already in the project under this URL is reused instead of being added again.
        Image image = projectHolder.project().findImageByUrl(imageUrl);
        if (image == null) {
            image = projectHolder.project().addImage(imageUrl);
        }
        // The old page's spec is read before removePage, because it seeds the replacement page's
        // spec and bleed.
        Map<String, String> defSpec = projectHolder.project().pages.get(0).spec;
        projectHolder.project().removePage(0);
        Page page = createPage(defSpec);
        projectHolder.project().pages.add(page);
        Size pageSize = computePageSize(imageUrl, page);
        page.width = pageSize.getWidth();
        page.height = pageSize.getHeight();
        page.elements.add(createPhotoElement(image, page));
        // Called only once the new page and its element hold the image.
        projectHolder.project().trimImages();
    }

    public void updatePageSize(PicProjectHolder holder) {
        // Assumes page 0's first element is a PhotoElement, which is how createProject builds it.
        Page page = holder.project().pages.get(0);
        // Bleed is rebuilt first because both branches below read it.
        page.bleed = createBleed(SpecCache.getSpec(productType), page);
        PhotoElement element = (PhotoElement) page.elements.get(0);
        if (element.isExistImage()) {
            Size pageSize = computePageSize(element.image().imageUrl, page);
            page.notifySizeChanged(pageSize.getWidth(), pageSize.getHeight());
        } else {
            AsSpec productSpec = SpecCache.getSpec(productType);
            PicValueEntry dpi = (PicValueEntry) productSpec.getParameterEntry("dpi", page.spec);
            PicValueEntry widthInInch = (PicValueEntry) productSpec.getParameterEntry("widthInInch", page.spec);
            double width = widthInInch.value * dpi.value + page.bleed.left + page.bleed.right;
            // Without an image, the current proportions are kept and only the long side takes the
            // new width; a 1000x3000 page with width 3625 becomes about 1208.3 by 3625.
            if (page.isPortrait()) {
                page.notifySizeChanged(width * page.width / page.height, width);
            } else {
                page.notifySizeChanged(width, width * page.height / page.width);
            }
        }
    }
}
