/*
 * Builds and fills a calendar page surface from a page render context. The constructor derives a
 * product-specific geometry and reads the project spec map. bindView then passes rounded geometry
 * values to the surface, gives it the month's date-image URL and adds each page element.
 * setVisible is called first because it builds the view tree that the later setters use. Photo
 * elements go through an inner adapter that reads its flags and listeners from the render context
 * each time they are requested, and text elements are passed with the context's bleed scale.
 */
package com.minoto.calendar.widget;

import android.graphics.Rect;
import android.text.TextUtils;

import com.minoto.calendar.model.CalendarLayoutFactory;
import com.minoto.common.ProductType;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.network.util.HostConfig;
import com.minoto.uilib.widget.element.OnElementValueChangedListener;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.ElementHostAdapter;
import com.minoto.uilib.widget.element.PhotoElementListener;

import java.util.List;
import java.util.Map;

class CalendarWidgetBinder {
    private CalendarElementSurface view;
    private PageRenderContext model;
    /**
     * Geometry for this page, made by the layout for the holder's product type; createItem is
     * given the context and null.
     */
    private ElementGeometry layout;
    /**
     * Project option map, read in buildImageUrl for "product" and "size" and passed to the
     * dateStyle lookup.
     */
    private Map<String, String> projectSpec;

    CalendarWidgetBinder(CalendarElementSurface view, PageRenderContext model) {
        this.view = view;
        this.model = model;
        this.layout = CalendarLayoutFactory.getLayout(model.getHolder().productType).createItem(model, null);
        this.projectSpec = model.getHolder().projectSpec();
    }

    public void bindView() {
        // setVisible must run first: the surface builds its layouts here, and the later setters on
        // it dereference them. The background and date area are only shown when the sheet has a
        // calendar page.
        view.setVisible(model.getSheet().findCalendarPage() != null);
        view.setPositionPx(roundToInt(layout.getWidth()), roundToInt(layout.getHeight()));
        view.setPosition((float) roundToInt(layout.getImageX()), (float) roundToInt(layout.getImageY()));

        // The clip rectangle trims the bleed from each edge, for example width 1000, left bleed 20
        // and right bleed 30 give left 20 and right 970; top and bottom use the height the same
        // way.
        int left = (int) Math.round(layout.getLeftBleed());
        int right = (int) Math.round(layout.getWidth() - layout.getRightBleed());
        int top = (int) Math.round(layout.getTopBleed());
        int bottom = (int) Math.round(layout.getHeight() - layout.getBottomBleed());
        view.setBounds(new Rect(left, top, right, bottom));
        view.setSize((float) roundToInt(layout.getContentX()), (float) roundToInt(layout.getContentY()));
        view.setSizePx(roundToInt(layout.getImageWidth()), roundToInt(layout.getImageHeight()));
        view.setOffset((float) roundToInt(layout.getContentWidth()), (float) roundToInt(layout.getContentHeight()));
        view.setOffsetPx(roundToInt(layout.getAreaWidth()), roundToInt(layout.getAreaHeight()));
        view.setText(buildImageUrl());

        // Elements are added last, after the surface has its size, so the text sizing that reads
        // the surface height sees the value set above.
        addElements(model.getPage().elements);
    }

    /**
     * Math.round rounds half up, so 2.5 becomes 3 and -2.5 becomes -2; the long result is narrowed
     * to int.
     */
    private int roundToInt(double val){
        return (int) Math.round(val);
    }

    private void addElements(List<BaseElement> elements) {
        // Each element is checked against both kinds independently; an element that is neither
        // photo nor text is skipped.
        for (BaseElement element : elements) {
            if (element.isPhotoElement()) {
                view.setElement(new PhotoElementAdapter((PhotoElement) element));
            }

            if (element.isTextElement()) {
                view.setTextElement((TextElement) element, model.getBleedScale());
            }
        }
    }

    /**
     * Assembles the date-image address as CDN host, "/artwork/dateimage/", style, "/", product,
     * "_", size, "_", year, "-", two-digit month and "_700.png".
     */
    private String buildImageUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(HostConfig.getCdnHost());
        sb.append("/artwork/dateimage/");

        String style = model.getSpec().getDefaultConfigurableOptionValue("dateStyle", projectSpec);
        // An unset or empty dateStyle option falls back to "modern".
        if (TextUtils.isEmpty(style)) style = "modern";
        sb.append(style).append("/");

        String product = projectSpec.get("product");
        // The little-moments product uses the image set of the LC product, so its service id is
        // replaced before it is appended.
        if (product.equalsIgnoreCase(ProductType.PC_LITTLE_MOMENTS.getServiceId())){
            product = ProductType.LC.getServiceId();
        }

        sb.append(product).append("_");
        sb.append(projectSpec.get("size"));
        sb.append("_").append(model.getPage().year);
        sb.append("-");
        // Pads one-digit months to two digits: month 3 gives "03" and month 12 gives "12".
        if (model.getPage().month < 10) {
            sb.append("0");
        }

        sb.append(model.getPage().month);
        sb.append("_700.png");
        return sb.toString();
    }

    /**
     * Exposes one photo element to the element view factory; every flag and listener is read from
     * the enclosing render context when asked for, not stored in the adapter.
     */
    private class PhotoElementAdapter extends ElementHostAdapter {

        PhotoElement photoElement;

        PhotoElementAdapter(PhotoElement e) {
            this.photoElement = e;
        }

        @Override
        public PhotoElement getElement() {
            return photoElement;
        }

        @Override
        public double getRatio() {
            // The bleed scale is used as the display ratio, the same value that text elements
            // receive.
            return model.getBleedScale();
        }

        @Override
        public boolean isEditable(){
            return model.createRenderOptions().editable;
        }

        @Override
        public boolean isSelectable() {
            return model.createRenderOptions().selectable;
        }

        @Override
        public boolean isDeletable() {
            return model.createRenderOptions().deletable;
        }

        @Override
        public OnElementValueChangedListener getValueListener() {
            // When the render options ask for update notifications, each value change triggers a
            // holder update; otherwise the superclass listener is kept.
            return model.createRenderOptions().notifyOnUpdate ? this::onElementUpdated : super.getValueListener();
        }

        private void onElementUpdated(BaseElement element) {
            model.getHolder().update();
        }

        @Override
        public boolean isReadOnly(){
            return model.createRenderOptions().readOnly;
        }

        @Override
        public PhotoElementListener getOperationListener() {
            return model.getPhotoElementListener();
        }

        @Override
        public ElementIndexProvider getDragSource() {
            // No drag source is offered for photos on this surface.
            return null;
        }
    }

}
