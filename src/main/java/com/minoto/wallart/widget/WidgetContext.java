/*
 * Supplies what widget renderers need: project holder, spec, page, scale, display options and
 * element listeners. The base implementation fixes one option setup and recomputes the scale from
 * the page fit on every call. The alternate one turns editing off on top of it.
 */
package com.minoto.wallart.widget;

import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.ui.model.PageDisplayOptions;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.PhotoElementListener;
import com.minoto.wallart.PageFitCalculator;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.model.Page;

public interface WidgetContext {
    ArtsProjectHolder getHolder();

    AsSpec getSpec();

    Page getPage();

    double getScale();

    PageDisplayOptions getOptions();

    PhotoElementListener getPhotoElementListener();

    OnElementClickListener getElementClickListener();

    /**
     * Editable, enabled preview that can't be deleted or selected, with no element listeners.
     */
    class BaseWidgetContext implements WidgetContext {

        protected ArtsProjectHolder holder;
        protected AsSpec spec;
        protected Page page;
        /**
         * Limits passed to PageFitCalculator on each scale request.
         */
        double heightScale;
        double widthScale;

        public BaseWidgetContext(ArtsProjectHolder holder, AsSpec spec, Page page, double widthScale, double heightScale) {
            this.holder = holder;
            this.spec = spec;
            this.page = page;
            this.widthScale = widthScale;
            this.heightScale = heightScale;
        }

        @Override
        public ArtsProjectHolder getHolder() {
            return holder;
        }

        @Override
        public AsSpec getSpec() {
            return spec;
        }

        @Override
        public double getScale() {
            // Recomputed on every call, so later changes to the page or holder show up without
            // rebuilding the context.
            return PageFitCalculator.fitScale(holder, spec, page, widthScale, heightScale);
        }

        @Override
        public PageDisplayOptions getOptions() {
            // A new options object per call lets subclasses and callers change fields without
            // affecting other callers.
            PageDisplayOptions options = new PageDisplayOptions();
            options.updateOnValueChange = false;
            options.editable = true;
            options.enabled = true;
            options.deletable = false;
            options.selectable = false;
            options.readOnly = false;
            return options;
        }

        @Override
        public Page getPage() {
            return page;
        }

        @Override
        public PhotoElementListener getPhotoElementListener() {
            return null;
        }

        @Override
        public OnElementClickListener getElementClickListener() {
            return null;
        }

    }

    /**
     * Preview variant that is not editable. It sets deletable to false again even though the base
     * already does, and inherits every other option unchanged.
     */
    class  AltWidgetContext extends BaseWidgetContext {

        public AltWidgetContext(ArtsProjectHolder holder, AsSpec spec, Page page, double widthScale, double heightScale) {
            super(holder, spec, page, widthScale, heightScale);
        }

        @Override
        public PageDisplayOptions getOptions() {
            PageDisplayOptions options = super.getOptions();
            options.editable = false;
            options.deletable = false;
            return options;
        }

    }
}
