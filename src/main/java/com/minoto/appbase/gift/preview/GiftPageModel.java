package com.minoto.appbase.gift.preview;

import com.minoto.appbase.gift.GiftPageScale;
import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.model.Page;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.ui.model.PageDisplayOptions;
import com.minoto.uilib.widget.element.OnElementClickListener;

/**
 * Encapsulates the data necessary to re-render
 * a page on the project editor or preview
 * page
 */
public interface GiftPageModel {

    /**
     * Returns the page display options for the
     * page.
     */
    PageDisplayOptions createRenderOptions();

    /**
     * Returns the scale of the model.
     */
    double getScale();

    /**
     * Returns the spec object for the page.
     */
    AsSpec getSpec();

    /**
     * Returns the holder object around this model's page/project.
     */
    GiftProjectHolder getHolder();

    /**
     * Returns the active page this model represents.
     */
    Page getPage();

    /**
     * Returns the actions that can be performed on the active element.
     */
    OnElementClickListener getElementOptions();

    /**
     * Read-only variant: photos are hidden and every element reports selected, and it has no
     * element options, so getElementOptions returns null.
     */
    class GiftPageViewModel extends GiftPageEditModel {

        public GiftPageViewModel(GiftProjectHolder holder, AsSpec spec, Page activePage) {
            super(holder, spec, activePage, null);
        }

        @Override
        public PageDisplayOptions createRenderOptions() {
            // Safe to change because the parent builds a new options object on each call.
            PageDisplayOptions options = super.createRenderOptions();
            options.photoVisible = false;
            options.selected = true;
            return options;
        }
    }

    /**
     * Editable page model; element options may be null.
     */
    class GiftPageEditModel implements GiftPageModel {

        protected GiftProjectHolder holder;
        protected AsSpec spec;
        protected Page page;
        protected OnElementClickListener elementOptions;

        public GiftPageEditModel(GiftProjectHolder holder, AsSpec spec, Page page, OnElementClickListener options) {
            this.holder = holder;
            this.spec = spec;
            this.page = page;
            this.elementOptions = options;
        }

        @Override
        public GiftProjectHolder getHolder() {
            return holder;
        }

        @Override
        public AsSpec getSpec() {
            return spec;
        }

        /**
         * Recomputed on every call rather than cached, so it follows changes to the holder, spec
         * or page.
         */
        @Override
        public double getScale() {
            return GiftPageScale.calculateFitScale(holder, spec, page, 650, false);
        }

        @Override
        public OnElementClickListener getElementOptions() {
            return elementOptions;
        }

        /**
         * A fresh object each call, so callers and subclasses may change fields without affecting
         * others. With tapEnabled false, element items fall back to the adapter's default tap
         * handler.
         */
        @Override
        public PageDisplayOptions createRenderOptions() {
            PageDisplayOptions options = new PageDisplayOptions();
            options.tapEnabled = false;
            options.photoVisible = true;
            options.enabled = true;
            options.selected = false;
            options.locked = false;
            options.draggable = false;
            return options;
        }

        @Override
        public Page getPage() {
            return page;
        }
    }
}
