/*
 * Shows a book sheet made of an optional front and back page. render builds a BookPagePresenter
 * and BookPageRenderer for each page the source returns and adds the renderers to the sheet
 * renderer. It then sets the placeholder indicator, a white background and the sheet click
 * listener. Each presenter gets a SheetDataProxy that hands it its own page and the sheet's flags,
 * while every other query passes through to the shared source. getSheetSize reads the presenters,
 * so it gives a real size only after render; before that it returns 0 by 0.
 */
package com.minoto.productbase.book.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.ui.model.Callback;
import com.minoto.productbase.ui.model.TextElementClickListener;
import com.minoto.productbase.ui.model.ViewClickListener;
import com.minoto.uilib.model.common.Size;
import com.minoto.uilib.widget.element.ElementActionListener;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnDeleteElementListener;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.PhotoElementListener;

public class BookSheetController {

    private BookSpreadSource dataSource;
    private BookSheetRenderer renderer;

    public BookSheetController(BookSpreadSource dataSource, BookSheetRenderer renderer) {
        this.dataSource = dataSource;
        this.renderer = renderer;
    }

    /**
     * Each stays null when the source has no such page; getSheetSize relies on this to tell which
     * pages exist.
     */
    private BookPagePresenter frontPresenter;
    private BookPagePresenter backPresenter;

    public void render() {
        final Activity activity = AppContext.getActivity();

        // The front page is added before the back, so it comes first in the renderer's content.
        if (dataSource.getFrontPage() != null) {
            BookPageRenderer pageRenderer = new BookPageRenderer(activity);
            frontPresenter = new BookPagePresenter(new SheetDataProxy(dataSource.getFrontPage(), dataSource.getSheetState()), pageRenderer);
            frontPresenter.render();
            renderer.addContent(pageRenderer);
        }

        if (dataSource.getBackPage() != null) {
            BookPageRenderer pageRenderer = new BookPageRenderer(activity);
            backPresenter = new BookPagePresenter(new SheetDataProxy(dataSource.getBackPage(), dataSource.getSheetState()), pageRenderer);
            backPresenter.render();
            renderer.addContent(pageRenderer);
        }

        // A page counts as having elements only when its list is non-null and non-empty; the back
        // page is checked only when the front has none.
        boolean hasElements = false;
        if (dataSource.getFrontPage() != null
                && dataSource.getFrontPage().elements != null
                && !dataSource.getFrontPage().elements.isEmpty()) {
            hasElements = true;
        } else if (dataSource.getBackPage() != null
                && dataSource.getBackPage().elements != null
                && !dataSource.getBackPage().elements.isEmpty()) {
            hasElements = true;
        }

        // shown only when neither page has any elements
        renderer.setIndicatorVisible(!hasElements && dataSource.getSheetState().placeholderVisible);

        renderer.setBackgroundColor(Color.WHITE);

        // With no view click listener, null is set, which clears any earlier click handling on the
        // sheet.
        renderer.setOnClickListener(dataSource.getViewClickListener() != null ?
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The source's listener is fetched again at click time, not captured when
                        // render ran.
                        dataSource.getViewClickListener().onViewClick(v);
                    }
                } : null);
    }

    /**
     * The pages sit side by side. Width is the sum of the content widths of the pages that exist,
     * and height comes from the front page or, if there is none, from the back. Front and back of
     * 300×400 each give 600×400; a back page alone of 300×400 gives 300×400.
     */
    Size getSheetSize() {
        double width = 0;
        if (frontPresenter == null) {
            width = backPresenter == null ? 0 : backPresenter.getContentSize().getWidth();
        } else {
            width = backPresenter == null ? frontPresenter.getContentSize().getWidth() :
                    frontPresenter.getContentSize().getWidth() + backPresenter.getContentSize().getWidth();
        }
        BookPagePresenter presenter = frontPresenter;
        // The assignment inside the condition falls back to backPresenter only when frontPresenter
        // is null.
        double height = presenter != null || (presenter = backPresenter) != null ?
                presenter.getContentSize().getHeight() : 0;

        return new Size(width, height);
    }

    /**
     * Per-page view of the source: the page and the flags are fixed at construction, and
     * everything else is forwarded to dataSource at call time.
     */
    private class SheetDataProxy implements BookPageHost {

        private Page page;
        private RenderFlags sheetState;

        private SheetDataProxy(Page page, RenderFlags sheetState) {
            this.page = page;
            this.sheetState = sheetState;
        }

        @Override
        public BaseBookHolder getHolder() {
            return dataSource.getHolder();
        }

        @Override
        public AsSpec getSpec() {
            return dataSource.getSpec();
        }

        @Override
        public double getZoom() {
            return dataSource.getZoom();
        }

        @Override
        public RenderFlags getState() {
            // Returns the flags taken from getSheetState when render built this proxy.
            return sheetState;
        }

        @Override
        public ElementIndexProvider getElementIndexProvider() {
            return dataSource.getElementIndexProvider();
        }

        @Override
        public ElementActionListener getElementActionListener() {
            return dataSource.getElementActionListener();
        }

        @Override
        public TextElementClickListener getTextElementClickListener() {
            return dataSource.getTextElementClickListener();
        }

        @Override
        public Page getPage() {
            return page;
        }

        @Override
        public PhotoElementListener getPhotoElementListener() {
            return dataSource.getPhotoElementListener();
        }

        @Override
        public OnElementClickListener getElementClickListener() {
            return dataSource.getElementClickListener();
        }

        @Override
        public boolean isLocked() {
            return dataSource.isLocked();
        }

        @Override
        public OnDeleteElementListener getDeleteElementListener() {
            return dataSource.getDeleteElementListener();
        }

        /**
         * Page presenters get no view click listener and no callback. Sheet clicks go only through
         * the listener set in render().
         */
        @Override
        public ViewClickListener getViewClickListener() {
            return null;
        }

        @Override
        public Callback getSpineClickCallback() {
            return null;
        }
    }
}
