package com.minoto.calendar.widget;

import android.app.Activity;
import android.view.View;

import com.minoto.calendar.model.CalendarLayoutFactory;
import com.minoto.common.AppContext;

/**
 * Builds one page into a container. A CalendarWidgetViewImpl bound through CalendarWidgetBinder is
 * added first. Then a geometry object from the product's layout is created, along with the
 * foreground view built from it, which is added afterwards and so sits above the widget. The click
 * listener is set last.
 */
public class PageElementPresenter {
    private View view;
    private PageContainer container;
    private PageRenderContext renderContext;

    public PageElementPresenter(PageContainer container, PageRenderContext renderContext) {
        this.container = container;
        this.renderContext = renderContext;
    }

    public void render(View.OnClickListener onClick) {
        // Views are created with the current activity from AppContext, not with the container's
        // context.
        Activity context = AppContext.getActivity();
        CalendarWidgetViewImpl widgetView = new CalendarWidgetViewImpl(context);
        new CalendarWidgetBinder(widgetView, renderContext).bindView();

        this.view = widgetView.getView();
        container.addView(view);
        final ElementGeometry elementMetrics = CalendarLayoutFactory.getLayout(renderContext.getHolder().productType)
                .createItem(renderContext, this.view);
        final View foregroundAssetView = new ForegroundAssetViewFactory(elementMetrics).createView(context);
        container.addView(foregroundAssetView);

        container.setOnClickListener(onClick);
    }
}
