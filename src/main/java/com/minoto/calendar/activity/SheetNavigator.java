/*
 * Tracks the selected sheet of a multi-sheet calendar and keeps a SheetView in step with it. The
 * constructor reads the project and spec from the activity's intent and builds a
 * CalendarPhotoReplacer from them. bindView must come before any other call, because the label and
 * sheet updates write to the view. currentSheet, set by showSheet, chooses the sheet used for the
 * label, the bottom bar and both photo actions.
 */
package com.minoto.calendar.activity;

import android.app.Activity;
import android.content.Intent;

import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.calendar.model.CalendarSheet;
import com.minoto.calendar.widget.CalendarPhotoReplacer;
import com.minoto.calendar.widget.PageRenderContext;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ProjectRef;

import java.util.List;

public class SheetNavigator {
    private SheetView view;
    private int currentSheet;
    public ProjectRef<BaseCalendarProjectHolder> projectRef;
    public BaseCalendarProjectHolder holder;

    public CalendarPhotoReplacer photoReplacer;
    private AsSpec spec;

    public SheetNavigator(Activity activity) {
        projectRef = new ProjectRef<BaseCalendarProjectHolder>(activity.getIntent());
        holder = projectRef.getProject();
        spec = projectRef.getSpec();

        photoReplacer = new CalendarPhotoReplacer(holder, spec);
    }

    public void bindView(SheetView view, int sheetIndex) {
        this.view = view;
        refreshSheets();
        this.view.setCurrentIndex(sheetIndex);
        showSheet(sheetIndex);
    }

    public PageRenderContext createSheetFrame(int position) {
        CalendarSheet sheet = holder.project().sheets().get(position);
        // Projects in the cart get the overlay context, and the others get the default one.
        if (projectRef.isInCart()) {
            return new PageRenderContext.OverlayRenderContext(holder, spec, sheet,
                    1);
        } else {
            return new PageRenderContext.DefaultRenderContext(holder, spec, sheet,
                    1);
        }
    }

    /**
     * Hands the current sheet's first photo element to the replacer's replacePhoto; nothing
     * happens when that sheet's photo page has no photo elements.
     */
    public void removePhoto() {
        PhotoElement photoElement = findCurrentPhoto();
        if (photoElement != null) {
            photoReplacer.replacePhoto(photoElement);
        }
    }

    public void editPhoto() {
        PhotoElement photoElement = findCurrentPhoto();
        // Cropping starts only when the element already holds an image.
        if (photoElement != null && photoElement.isExistImage()) {
            photoReplacer.cropPhoto(photoElement);
        }
    }

    public void showSheet(int sheetIndex) {
        currentSheet = sheetIndex;
        refreshSheetLabel();
    }

    private void refreshSheetLabel() {
        // The addition happens before the string concatenation, so index 2 on a 12-sheet project
        // reads 3 / 12.
        String text = currentSheet + 1 + " / " + holder.project().sheets().size();
        this.view.setSheetLabel(text);
        CalendarSheet sheet = holder.project().sheets().get(currentSheet);
        // Sheets with a cover page hide the bottom bar; all other sheets show it.
        if (sheet.hasCoverPage()) {
            view.hideBottomBar();
        } else {
            view.showBottomBar();
        }
    }


    public void onPhotoResult(int requestCode, int resultCode, Intent data) {
        photoReplacer.handleCropResult(requestCode, resultCode, data);
        // The whole sheet list is sent again, so the view redraws with the changed photo.
        refreshSheets();
    }

    private void refreshSheets() {
        view.setSheets(holder.project().sheets());
    }

    private PhotoElement findCurrentPhoto() {
        CalendarSheet sheet = holder.project().sheets().get(currentSheet);
        List<PhotoElement> photoElements = sheet.findPhotoPage().findPhotoElements();
        if (!photoElements.isEmpty()) {
            return photoElements.get(0);
        }
        return null;
    }

    interface SheetView {
        void setCurrentIndex(int index);

        void setSheetLabel(String text);

        void setSheets(List<CalendarSheet> sheets);

        void showBottomBar();

        void hideBottomBar();
    }

}
