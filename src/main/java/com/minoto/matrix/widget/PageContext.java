/*
 * Supplies a page layout with its project holder, spec, page, scale and display options.
 * DefaultPageContext returns an editable, framed page whose elements cannot be deleted or selected
 * and carry no value listener. PreviewPageContext changes only editability and deletability.
 */
package com.minoto.matrix.widget;

import com.minoto.common.spec.AsSpec;
import com.minoto.matrix.model.MatrixFaceScaler;
import com.minoto.matrix.model.MatrixPage;
import com.minoto.matrix.model.MatrixProjectHolder;
import com.minoto.productbase.ui.model.PageDisplayOptions;

public interface PageContext {

    MatrixProjectHolder getHolder();

    AsSpec getSpec();

    double getScale();

    PageDisplayOptions getDisplayOptions();

    MatrixPage getPage();

    class DefaultPageContext implements PageContext {
        private MatrixProjectHolder holder;
        private AsSpec spec;
        private MatrixPage page;

        public DefaultPageContext(MatrixProjectHolder holder, AsSpec spec, MatrixPage page) {
            this.holder = holder;
            this.spec = spec;
            this.page = page;
        }

        @Override
        public MatrixProjectHolder getHolder() {
            return holder;
        }

        @Override
        public AsSpec getSpec() {
            return spec;
        }

        @Override
        public double getScale() {
            // Recomputed through MatrixFaceScaler on every call rather than cached.
            return MatrixFaceScaler.calculateFaceScale(getHolder(), getSpec(), getPage());
        }

        @Override
        public PageDisplayOptions getDisplayOptions() {
            // A new options object is built per call, so a caller or subclass that changes it does
            // not affect later calls.
            PageDisplayOptions options = new PageDisplayOptions();
            options.hasValueListener = false;
            options.editable = true;
            options.showFrame = true;
            options.deletable = false;
            options.selectable = false;
            options.readOnly = false;
            return options;
        }

        @Override
        public MatrixPage getPage() {
            return page;
        }
    }

    class PreviewPageContext extends PageContext.DefaultPageContext {
        public PreviewPageContext(MatrixProjectHolder holder, AsSpec spec, MatrixPage page) {
            super(holder, spec, page);
        }

        @Override
        public PageDisplayOptions getDisplayOptions() {
            // Starts from the default options and flips two flags: preview elements are not
            // editable but are deletable.
            PageDisplayOptions options = super.getDisplayOptions();
            options.editable = false;
            options.deletable = true;
            return options;
        }
    }
}
