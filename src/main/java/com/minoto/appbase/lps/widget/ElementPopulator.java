/*
 * Fills a PageCanvas with the elements of one page. The constructor derives layout metrics from
 * the render parameters. render then builds the canvas layers, sizes the clip area to the page in
 * pixels, shifts it by the asset offset and adds each element. Photo elements become ElementHost
 * adapters whose editing flags and change callback come from the render settings, and text
 * elements go to the canvas with the page scale.
 */
package com.minoto.appbase.lps.widget;

import com.minoto.appbase.lps.model.LpsSettings;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.uilib.widget.element.ElementHostAdapter;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnElementValueChangedListener;

import java.util.List;

class ElementPopulator {

    private PageCanvas canvas;

    private PageRenderParams params;
    private PageLayoutMetrics metrics;

    ElementPopulator(PageCanvas canvas, PageRenderParams params)
    {
        this.canvas = canvas;
        this.params = params;
        // A null view is passed because only numeric page and asset measurements are used here;
        // PageViewBuilder makes a second metrics object that holds the rendered view.
        this.metrics = LpsSettings.getInstance().newLayoutMetrics(params, null);
    }

    public void render()
    {
        // build has to run first, since setSize and setOffset set layout params on the layers it
        // creates.
        canvas.build();
        canvas.setSize(toPx(metrics.getPageWidthPx()), toPx(metrics.getPageHeightPx()));
        // Example: with view scale 0.5, asset x1 of 100, page scale 0.5 and a left bleed of 10 (5
        // px), the clip layer starts at 0.5 * 100 - 5 = 45 px.
        canvas.setOffset(toPx(metrics.getAssetLeft()), toPx(metrics.getAssetTop()));
        addElements(params.getPage().elements);
    }

    private int toPx(double d) {
        // Rounds to the nearest pixel, with halves going up: 45.5 gives 46 and 45.4 gives 45.
        return (int) Math.round(d);
    }

    private void addElements(List<BaseElement> elements)
    {
        // The two checks are separate ifs, and an element of neither kind is skipped.
        for (BaseElement element : elements) {
            if (element.isPhotoElement()) {
                PhotoElement photoElement = (PhotoElement) element;
                canvas.addElement(new PhotoElementItem(photoElement));
            }
            if (element.isTextElement()) {
                TextElement textElement = (TextElement) element;
                canvas.addText(textElement, params.getPageScale());
            }
        }
    }


    private class PhotoElementItem extends ElementHostAdapter
    {
        PhotoElement element;

        PhotoElementItem(PhotoElement element)
        {
            this.element = element;
        }

        @Override
        public PhotoElement getElement()
        {
            return element;
        }

        @Override
        public double getRatio() {
            // The host ratio is the page scale, the same factor that sets the page size and the
            // text boxes.
            return params.getPageScale();
        }

        @Override
        public boolean isEditable()
        {
            return params.getRenderSettings().editable;
        }

        @Override
        public boolean isSelectable()
        {
            return params.getRenderSettings().selectable;
        }

        @Override
        public boolean isDeletable() {
            return params.getRenderSettings().deletable;
        }

        @Override public OnElementValueChangedListener getValueListener() {
            if (params.getRenderSettings().hasChangeListener) {
                // The callback ignores which element changed and only asks the project holder to
                // update.
                return element -> onElementChanged(element);
            }
            else {
                return super.getValueListener();
            }
        }

        private void onElementChanged(BaseElement element) {
            params.getHolder().update();
        }

        @Override
        public boolean isReadOnly()
        {
            return params.getRenderSettings().readOnly;
        }

        @Override
        public ElementIndexProvider getDragSource()
        {
            return null;
        }

    }




}
