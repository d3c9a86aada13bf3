/*
 * Drives the cameo options of the active book: which shapes and sizes are offered, enabled and
 * selected, and what happens when one is picked. Every read and write goes through
 * ActiveBookHolder, using the project spec map under "cameoShape" and "cameo" together with the
 * summary's useCameo flag. Picking a shape or a size writes it through CameoManager, fills in the
 * other half from the current spec or the default, adds the cameo and logs an event. The caller
 * then updates the holder and redraws the view through CameoView. refreshCameo decides which
 * section and option rows the view shows, based on the spec's cameo support condition.
 */
package com.minoto.book.activity;

import android.text.TextUtils;

import com.minoto.analytics.tracking.events.BookEvents;
import com.minoto.book.ActiveBookHolder;
import com.minoto.book.model.CameoManager;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.spec.ImageSize;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.spec.parameters.entries.BookCameoSizeEntry;
import com.minoto.productbase.book.model.spec.type.AsBookCameoShapeType;
import com.minoto.productbase.book.model.spec.type.AsBookCameoSizeType;
import com.minoto.productbase.book.model.spec.variable.entries.SupportConditionEntry;
import com.minoto.uilib.util.DimensionUtils;

import java.util.HashMap;
import java.util.Map;

public class CameoPresenter {

    public interface CameoView {
        void setSizeEnabled(AsBookCameoSizeType sizeType, boolean enabled);
        void setShapeEnabled(AsBookCameoShapeType shapeType, boolean enabled);
        void setShapeImage(AsBookCameoShapeType shapeType, ImageSize imageSize);
        void setShapeSelected(AsBookCameoShapeType shapeType, boolean selected);
        void setSizeSelected(AsBookCameoSizeType sizeType, boolean selected);
        void showShapeOptions();
        void showSizeOptions();
        void setSizeValue(String value);
        void hideCameoSection();
        void showCameoSection();
    }

    private CameoView view;
    private ProductType productType;

    public CameoPresenter(CameoView v) {
        this.view = v;
        // Captured once at construction, so it keeps the product type of the holder that was
        // active at that moment.
        productType = ActiveBookHolder.getActiveHolder().productType;
    }

    public ProductType getProductType() {
        return productType;
    }

    private boolean applyCameoShape(AsBookCameoShapeType type) {
        // A null arrives from resetCameo when the default value does not map to a shape, and it
        // means nothing is applied.
        if (type == null) return false;
        // Picking the shape that is already selected while a cameo is on does nothing, and
        // returning false makes the caller skip its update and refresh.
        if (ActiveBookHolder.getActiveHolder().project().summary.useCameo && type == getSelectedShape()) return false;
        CameoManager cameoManager = new CameoManager(ActiveBookHolder.getActiveSpec(),ActiveBookHolder.getActiveHolder());
        cameoManager.setCameoShape(type);
        String cameoSize = ActiveBookHolder.getActiveHolder().project().spec.get("cameo");
        // If the stored size is None or NO_CAMEO, the new shape is paired with the spec's default
        // size for the current options instead.
        if (TextUtils.equals(cameoSize, AsBookCameoSizeType.None.toString()) || TextUtils.equals(cameoSize, AsBookCameoSizeType.NO_CAMEO.toString())) {
            cameoSize = ActiveBookHolder.getActiveSpec().getDefaultConfigurableOptionValue("cameo", ActiveBookHolder.getActiveHolder().project().spec);
        }

        cameoManager.addCameo(type.toString(), cameoSize);
        BookEvents.addCameo(ActiveBookHolder.getActiveHolder().project().guid, ActiveBookHolder.getActiveHolder().project().title, cameoSize, type.toString());
        return true;
    }

    private boolean applyCameoSize(AsBookCameoSizeType type) {
        if (type == null) return false;
        // Uses the same rule as for shapes: picking the size that is already selected while the
        // cameo is on does nothing.
        if (ActiveBookHolder.getActiveHolder().project().summary.useCameo && type == getSelectedSize()) return false;
        CameoManager cameoManager = new CameoManager(ActiveBookHolder.getActiveSpec(),ActiveBookHolder.getActiveHolder());
        cameoManager.setCameoSize(type.toString());
        String cameoShape = ActiveBookHolder.getActiveHolder().project().spec.get("cameoShape");
        // A shape of None is replaced with the spec's default shape, so addCameo receives a real
        // shape.
        if (TextUtils.equals(cameoShape, AsBookCameoShapeType.None.toString()))
            cameoShape = ActiveBookHolder.getActiveSpec().getDefaultConfigurableOptionValue("cameoShape", ActiveBookHolder.getActiveHolder().project().spec);

        cameoManager.addCameo(cameoShape, type.toString());
        BookEvents.addCameo(ActiveBookHolder.getActiveHolder().project().guid, ActiveBookHolder.getActiveHolder().project().title, type.toString(), cameoShape);
        return true;
    }

    private boolean isShapeAvailable(AsBookCameoShapeType type) {
        // A shape is available when it appears among the spec's configurable values for
        // "cameoShape", given the project's current options.
        return ActiveBookHolder.getActiveSpec().getConfigurableOptionValues("cameoShape", ActiveBookHolder.getActiveHolder().project().spec).contains(type.toString());
    }

    private boolean isSizeAvailable(AsBookCameoSizeType type) {
        return ActiveBookHolder.getActiveSpec().getConfigurableOptionValues("cameo", ActiveBookHolder.getActiveHolder().project().spec).contains(type.toString());
    }

    /**
     * A shape counts as selected only while useCameo is set, so a stored shape with the cameo off
     * shows nothing selected.
     */
    private boolean isShapeSelected(AsBookCameoShapeType type) {
        return ActiveBookHolder.getActiveHolder().project().summary.useCameo && type == getSelectedShape();
    }

    private boolean isSizeSelected(AsBookCameoSizeType type) {
        return ActiveBookHolder.getActiveHolder().project().summary.useCameo && type == getSelectedSize();
    }

    private AsBookCameoShapeType getSelectedShape() {
        AsBookCameoShapeType type = AsBookCameoShapeType.transformType(ActiveBookHolder.getActiveHolder().project().spec.get("cameoShape"));
        // Missing or unknown values map to None, so the == comparisons elsewhere never see null.
        if (type == null) type = AsBookCameoShapeType.None;
        return type;
    }

    public AsBookCameoSizeType getSelectedSize() {
        AsBookCameoSizeType type = AsBookCameoSizeType.transformType(ActiveBookHolder.getActiveHolder().project().spec.get("cameo"));
        // A missing or unknown size becomes None, or NO_CAMEO for product types that support
        // remote spec.
        if (type == null) {
            type = AsBookCameoSizeType.None;
            if (ProductType.isSupportRemoteSpec(ActiveBookHolder.getActiveHolder().productType)) {
                type = AsBookCameoSizeType.NO_CAMEO;
            }
        }
        return type;
    }

    private ImageSize buildShapeSize(AsBookCameoShapeType shapeType) {
        // Works on a copy, so trying a shape with the default size leaves the project's own spec
        // untouched.
        Map<String, String> currentOptions = new HashMap<String, String>(ActiveBookHolder.getActiveHolder().project().spec);
        currentOptions.put("cameoShape", shapeType.toString());

        String defaultSize = ActiveBookHolder.getActiveSpec().getDefaultConfigurableOptionValue("cameo", ActiveBookHolder.getActiveHolder().project().spec);
        currentOptions.put("cameo", defaultSize);
        // The width and height of this entry are used only for their aspect ratio.
        BookCameoSizeEntry cameoSizeEntry = (BookCameoSizeEntry) ActiveBookHolder.getActiveSpec().getParameterEntry("cameoSize", currentOptions);


        int maxWidth = DimensionUtils.dpToPixelOffset(AppContext.getActivity(), 88.0f);
        int maxHeight = DimensionUtils.dpToPixelSize(AppContext.getActivity(), 88.0f);

        // Fits the cameo inside an 88 dp box while keeping its aspect ratio. The width first takes
        // the full box, and if the height then overflows, the height is capped and the width
        // shrinks. For example, a 200x300 entry in a 100 px box gives 100x150, which is capped to
        // 66x100.
        double drawableWidth = maxWidth;
        double drawableHeight = cameoSizeEntry.height()*drawableWidth / cameoSizeEntry.width();
        if (drawableHeight > maxHeight) {
            drawableHeight = maxHeight;
            drawableWidth = cameoSizeEntry.width() * drawableHeight / cameoSizeEntry.height();
        }
        return new ImageSize((int)drawableWidth, (int)drawableHeight);
    }

    void refreshCameo() {
        SupportConditionEntry cameoCondition = (SupportConditionEntry) ActiveBookHolder.getActiveSpec().getVariableEntry("cameoSupportCondition", ActiveBookHolder.getActiveHolder().project().spec);
        // When the condition is missing or false, the section shows the size options with the
        // project's size value. When it is true, the section's content depends on useCameo.
        if (cameoCondition != null && cameoCondition.getValue()) {
            // With the cameo on, both option rows are filled before they are shown. With it off,
            // the section is hidden.
            if (ActiveBookHolder.getActiveHolder().project().summary.useCameo) {
                setShapeOptions();
                setSizeOptions();
                view.showShapeOptions();
                view.showCameoSection();
            }
            else {
                view.hideCameoSection();
                view.showSizeOptions();
            }
        }
        else {
            view.showCameoSection();
            view.showSizeOptions();
            // Shows the value under the project's "size" key, not the cameo size.
            view.setSizeValue(ActiveBookHolder.getActiveHolder().project().spec.get("size"));
        }
    }

    private void setShapeOptions() {
        // All three shapes are pushed to the view every time, either enabled or disabled, so
        // nothing is left over from earlier options.
        applyShapeOption(AsBookCameoShapeType.Rect);
        applyShapeOption(AsBookCameoShapeType.Round);
        applyShapeOption(AsBookCameoShapeType.Oval);
    }

    private void setSizeOptions() {
        AsBookCameoSizeType cameoSizeS = AsBookCameoSizeType.S;
        AsBookCameoSizeType cameoSizeM = AsBookCameoSizeType.M;
        AsBookCameoSizeType cameoSizeL = AsBookCameoSizeType.L;
        // Remote-spec products use the rectangle size values in place of S, M and L.
        if (ProductType.isSupportRemoteSpec(productType.getServiceId())) {
            cameoSizeS = AsBookCameoSizeType.SMALL_RECTANGLE;
            cameoSizeM = AsBookCameoSizeType.MEDIUM_RECTANGLE;
            cameoSizeL = AsBookCameoSizeType.LARGE_RECTANGLE;
        }
        applySizeOption(cameoSizeS);
        applySizeOption(cameoSizeM);
        applySizeOption(cameoSizeL);
    }

    private void applyShapeOption(AsBookCameoShapeType shapeType) {
        if (isShapeAvailable(shapeType)) {
            view.setShapeImage(shapeType, buildShapeSize(shapeType));
            view.setShapeSelected(shapeType, isShapeSelected(shapeType));
            view.setShapeEnabled(shapeType, true);
        }
        else {
            view.setShapeEnabled(shapeType, false);
        }
    }

    private void applySizeOption(AsBookCameoSizeType sizeType) {
        if (isSizeAvailable(sizeType)) {
            view.setSizeSelected(sizeType, isSizeSelected(sizeType));
            view.setSizeEnabled(sizeType, true);
        }
        else {
            view.setSizeEnabled(sizeType, false);
        }
    }

    void selectShape(AsBookCameoShapeType shapeType) {
        boolean shapeUpdated = applyCameoShape(shapeType);
        // The holder update and redraw only follow a real change. A shape change reruns the full
        // refreshCameo, while a size change below redraws only the size row.
        if (shapeUpdated) {
            ActiveBookHolder.getActiveHolder().update();
            refreshCameo();
        }
    }

    void selectSize(AsBookCameoSizeType sizeType) {
        boolean sizeUpdated = applyCameoSize(sizeType);
        if (sizeUpdated) {
            ActiveBookHolder.getActiveHolder().update();
            setSizeOptions();
        }
    }

    void resetCameo() {
        // Applies the spec's default shape. If the cameo is already on with that shape,
        // applyCameoShape does nothing, but the holder is still updated and the view refreshed.
        applyCameoShape(AsBookCameoShapeType.transformType(ActiveBookHolder.getActiveSpec().getDefaultConfigurableOptionValue("cameoShape", ActiveBookHolder.getActiveHolder().project().spec)));
        ActiveBookHolder.getActiveHolder().update();
        refreshCameo();
    }
}
