/*
 * Lays out the first page of an LscWidgetModel onto a LayoutHost. layout sizes the host to the
 * page size times the model's scale, adds one adapter per photo element, then adds a shadow layer
 * whose asset is resolved through the holder with renderKey. Each photo adapter reads the model's
 * display options whenever asked, so their flags follow the current options. The offset getters
 * give the page bleed in the same scaled units.
 */
package com.minoto.appbase.lsc.ui.widget;

import com.minoto.appbase.lsc.model.LscProjectHolder;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.variable.RenderAssetEntry;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementHostAdapter;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnElementValueChangedListener;

import java.util.List;

public class LscPageLayout {


    private LayoutHost host;
    private LscWidgetModel source;
    /**
     * Key passed to holder.renderAssetEntry to choose the shadow asset for the first page.
     */
    private String renderKey;

    public LscPageLayout(LayoutHost host, LscWidgetModel source, String renderKey) {
        this.source = source;
        this.host = host;
        this.renderKey = renderKey;
    }

    public interface LayoutHost {
        double getScale(RenderAssetEntry asset);

        void setSize(int width, int height);

        void addShadowLayer(AssetSource assetProvider);

        void addElement(ElementHost elementHost);
    }

    /**
     * Sizes round the scaled page; for example, width 1001 at scale 0.5 gives 500.5, rounded to
     * 501. Photos are added before the shadow layer, in that order.
     */
    public void layout() {
        int width = (int) Math.round((source.getFirstPage().width * source.getScale()));
        int height = (int) Math.round(source.getFirstPage().height * source.getScale());


        host.setSize(width, height);
        addPhotoElements(source.getFirstPage().elements);
        host.addShadowLayer(new AssetProvider());
    }

    /**
     * Resolves the asset anew on every getAsset call; nothing is cached. The scale comes from the
     * host for that asset, not from the model's page scale.
     */
    private class AssetProvider implements AssetSource {

        @Override
        public double getScale() {
            return host.getScale(getAsset());
        }

        @Override
        public RenderAssetEntry getAsset() {
            AsSpec spec = source.getSpec();

            LscProjectHolder holder = source.getHolder();

            RenderAssetEntry asset = holder.renderAssetEntry(spec, renderKey, holder.firstPage());

            return asset;
        }
    }

    /**
     * Elements that are not photos are skipped, so only photo elements get interactive adapters.
     */
    private void addPhotoElements(List<BaseElement> elements) {

        for (BaseElement element : elements) {
            if (!element.isPhotoElement()) {
                continue;
            }

            host.addElement(new PhotoElementView((PhotoElement) element));
        }
    }

    /**
     * Adapter for one photo element. Its scale and each flag are read from the model on every call
     * rather than copied at construction.
     */
    private class PhotoElementView extends ElementHostAdapter {


        PhotoElement photo;

        PhotoElementView(PhotoElement photo) {
            this.photo = photo;
        }

        @Override
        public PhotoElement getElement() {
            return photo;
        }

        @Override
        public double getRatio() {
            return source.getScale();
        }

        @Override
        public boolean isEditable() {
            return source.getDisplayOptions().editable;
        }

        @Override
        public boolean isSelectable() {
            return source.getDisplayOptions().selectable;
        }

        @Override
        public boolean isDeletable() {
            return source.getDisplayOptions().deletable;
        }

        @Override
        public OnElementValueChangedListener getValueListener() {
            // With saveOnChange, every value change saves the holder at once; otherwise the
            // adapter's default listener is kept.
            if (source.getDisplayOptions().saveOnChange) {
                return (e) -> refreshHolder(e);
            }

            return super.getValueListener();
        }

        private void refreshHolder(BaseElement element) {
            source.getHolder().update();
        }

        @Override
        public boolean isReadOnly() {
            return source.getDisplayOptions().readOnly;
        }

        @Override
        public ElementIndexProvider getDragSource() {
            // No drag source is provided for these elements.
            return null;
        }
    }

    /**
     * Bleed in scaled units; for example, bleed.left 30 at scale 0.5 gives 15.0.
     */
    public float getLeftOffset() {
        return (float) (source.getFirstPage().bleed.left * source.getScale());
    }

    public float getTopOffset() {
        return (float) (source.getFirstPage().bleed.top * source.getScale());
    }
}
