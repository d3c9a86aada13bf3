/*
 * Project holder for LSC print products that builds and reshapes pages from the spec. Page
 * geometry comes from the spec's baseSizeInInch and bleedInInch parameters, looked up by keys
 * resolved from the page's own spec map and converted to pixels by the global dpi. Page size is
 * the base size plus bleed on each side. Creating, rotating and resizing a page all change the
 * page spec first and then recompute geometry from it. The first page stands for the project in
 * orientation checks and the LSC SKU JSON.
 */
package com.minoto.appbase.lsc.model;

import android.text.TextUtils;

import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.ProductType;
import com.minoto.common.model.AsOrientation;
import com.minoto.common.project.Backend;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.AsVariables;
import com.minoto.common.spec.KeyPatterns;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.spec.variable.RenderAssetEntry;
import com.minoto.common.utils.SizeUtils;
import com.minoto.productbase.model.ProjectJsonSerializer;
import com.minoto.uilib.model.common.Size;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LscProjectHolder  extends BasePrintProjectHolder {
    private static final long serialVersionUID = 7088427072685269817L;

    public LscProjectHolder(ProductType productType) {
        super(productType);
    }

    @Override
    public String skuJson() {
        // For the LSC type the SKU JSON holds only the first page, keyed by its id, while other
        // types use the base behaviour. A JSONException is printed and the object built so far is
        // still returned.
        if (ProductType.LSC == productType) {
            JSONObject jsonObject = new JSONObject();
            try {
                Page page = ((Project)project()).pages.get(0);
                jsonObject.put(page.id, ProjectJsonSerializer.pageToJson(project, page));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        } else {
            return super.skuJson();
        }
    }

    public RenderAssetEntry renderAssetEntry(AsSpec spec, String constrainsKey, BasePage page) {
        AsVariables variables = spec.getVariables(constrainsKey);
        // The entry key is resolved from the page's spec map with the variables' key pattern, so
        // the entry follows the page's current spec values.
        String variablesKey = KeyPatterns.resolveKeys(((Page)page).spec, variables.getKeyPattern());
        return (RenderAssetEntry)variables.getVariablesEntry(variablesKey);
    }

    public boolean isPortrait() {
        return isPortrait(firstPage());
    }

    private boolean isPortrait(Page fp) {
        String orientation = fp.spec.get("orientation");
        // Any orientation value other than Portrait, including a missing one, counts as not
        // portrait.
        return TextUtils.equals(orientation, AsOrientation.Portrait.toString());
    }

    public boolean isOrientationFitForImage(Image i) {
        // A portrait image on a landscape first page gives false, as does a landscape image on a
        // portrait one.
        return SizeUtils.isPortraitImage(i.imageUrl) == isPortrait(firstPage());
    }

    private boolean isOrientationFitForImage(Page page, Image i) {
        return SizeUtils.isPortraitImage(i.imageUrl) == isPortrait(page);
    }

    private void rotateOrientation(Page page) {
        // There are only two states: a page that is not portrait, even one with no orientation
        // set, becomes Portrait.
        if (isPortrait(page)) {
            page.spec.put("orientation", AsOrientation.Landscape.toString());
        } else {
            page.spec.put("orientation", AsOrientation.Portrait.toString());
        }
    }

    public void rotatePage(AsSpec spec, Page page) {
        rotateOrientation(page);

        // Bleed and size are rebuilt after the flip because both are looked up by keys resolved
        // from the page spec that was just changed.
        page.bleed = createBleed(spec, page);
        Size pageSize = createPageSize(spec, page);
        page.width = pageSize.getWidth();
        page.height = pageSize.getHeight();

        PhotoElement pe = page.findPhotoElement();
        if (pe == null) {
            pe = createPhotoElement(page, null);
            page.elements.add(pe);
        } else {
            // An existing photo is rebuilt for the new page shape, keeping its image and crop. The
            // old elements are then released and replaced by this single element.
            PhotoElement npe = createPhotoElement(page, pe.image());
            npe.copyCropAttributesFrom(pe);
            npe.matchOldCropValue();
            project.releaseImage(page);
            page.elements.clear();

            page.elements.add(npe);
        }
    }

    @Override
    public BasePage createImagePage(AsSpec spec, Image image) {
        return createImagePage(spec, image, null);
    }

    private BasePage createImagePage(AsSpec spec, Image image, Map<String, String> specProperty) {
        Page page = new Page();
        page.type =  "Page";
        page.backend = Backend.defaultBackend();

        // A given spec map is used as is. Otherwise the default spec is applied and flipped when
        // it does not match the image, so the new page's orientation follows the image.
        if (specProperty != null) {
            page.spec.putAll(specProperty);
        } else {
            page.spec.putAll(defaultSpec());

            if (!isOrientationFitForImage(page, image)) {
                rotateOrientation(page);
            }
        }

        page.bleed = createBleed(spec, page);
        Size pageSize = createPageSize(spec, page);
        page.width = pageSize.getWidth();
        page.height = pageSize.getHeight();

        PhotoElement pe = createPhotoElement(page, image);
        page.elements.add(pe);

        return page;
    }

    private Size createPageSize(AsSpec spec, Page page) {
        Bleed bleed = createBleed(spec, page);
        Size baseSize = createBaseSize(spec, page);
        // Bleed is added on both sides: a 4x6 inch base at 300 dpi with 0.125 inch bleed all round
        // gives 1275x1875.
        double pageWidth = baseSize.getWidth() + bleed.left + bleed.right;
        double pageHeight = baseSize.getHeight() + bleed.top + bleed.bottom;
        return new Size(pageWidth, pageHeight);
    }

    private Size createBaseSize(AsSpec spec, Page page) {
        AsParameters asParameters = spec.getParameters("baseSizeInInch");
        String baseSizeConstrainsKey = keyByKeyPattern(page, asParameters.getKeyPattern());
        SizeEntry baseSizeEntry = (SizeEntry)asParameters.getParameterEntry(baseSizeConstrainsKey);
        double height = baseSizeEntry.height() * spec.getGlobal().getDpi();
        double width = baseSizeEntry.width() * spec.getGlobal().getDpi();
        return new Size(width, height);
    }

    private Bleed createBleed(AsSpec spec, Page page) {
        AsParameters asParameters = spec.getParameters("bleedInInch");
        String bleedConstrainsKey = keyByKeyPattern(page, asParameters.getKeyPattern());
        UDLREntry bleedEntry = (UDLREntry)asParameters.getParameterEntry(bleedConstrainsKey);

        Bleed bleed = new Bleed();
        bleed.bottom = bleedEntry.bottom()  * spec.getGlobal().getDpi();
        bleed.left = bleedEntry.left()  * spec.getGlobal().getDpi();
        bleed.right = bleedEntry.right() * spec.getGlobal().getDpi();
        bleed.top = bleedEntry.top()  * spec.getGlobal().getDpi();

        return bleed;
    }

    public String keyByKeyPattern(Page page, String pattern) {
        return KeyPatterns.resolveKeys(page.spec, pattern);
    }

    @Override
    public void changeSize(AsSpec spec, String size) {
        List<Page> pages = ((Project)project()).pages;
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            // Only the size key of each page spec changes and orientation stays. Pages learn the
            // new pixel size through notifySizeChanged instead of having width and height set
            // directly.
            page.spec.put("size", size);
            Size pageSize = createPageSize(spec, page);
            page.notifySizeChanged(pageSize.getWidth(), pageSize.getHeight());
        }
    }

    public Page firstPage() {
        // Throws IndexOutOfBoundsException when the project has no pages.
        return ((Project)project).pages.get(0);
    }
}
