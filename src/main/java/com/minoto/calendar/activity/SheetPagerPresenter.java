/*
 * Pages through the sheets of the calendar project carried by the activity's intent. It keeps a
 * SheetPageView's sheet list, current index and page label in step. bindView must be called first,
 * because the label and list updates write to the view. Every sheet frame uses the overlay
 * context, whether or not the project is in the cart.
 */
package com.minoto.calendar.activity;

import android.app.Activity;

import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.calendar.model.CalendarSheet;
import com.minoto.calendar.widget.PageRenderContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ProjectRef;

import java.util.List;

public class SheetPagerPresenter {
    public BaseCalendarProjectHolder holder;
    public ProjectRef<BaseCalendarProjectHolder> session;
    private SheetPageView listener;
    private int currentPage;

    private AsSpec spec;

    public SheetPagerPresenter(Activity activity) {
        session = new ProjectRef<BaseCalendarProjectHolder>(activity.getIntent());
        holder = session.getProject();
        spec = session.getSpec();
    }

    public void bindView(SheetPageView view, int sheetIndex) {
        this.listener = view;
        updateSheets();
        this.listener.setCurrentIndex(sheetIndex);
        showSheet(sheetIndex);
    }

    public PageRenderContext createSheetFrame(int position) {
        CalendarSheet sheet = holder.project().sheets().get(position);
        return new PageRenderContext.OverlayRenderContext(holder, spec, sheet,
                1);
    }

    public void showSheet(int sheetIndex) {
        currentPage = sheetIndex;
        updatePageLabel();
    }

    private void updatePageLabel() {
        // The label is one-based: index 0 on a 12-sheet project reads 1 / 12.
        String text = currentPage + 1 + " / " + holder.project().sheets().size();
        this.listener.setPageLabel(text);
    }

    private void updateSheets() {
        listener.setSheets(holder.project().sheets());
    }


    interface SheetPageView {
        void setCurrentIndex(int index);

        void setPageLabel(String text);

        void setSheets(List<CalendarSheet> sheets);
    }

}
