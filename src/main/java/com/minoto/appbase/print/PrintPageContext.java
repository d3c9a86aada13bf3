/*
 * Gives a page view what it needs to draw one page: the project holder, the page, its display
 * options, its aspect ratio and a listener for photo elements.
 */
package com.minoto.appbase.print;

import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.common.project.BasePage;
import com.minoto.productbase.ui.model.PageDisplayOptions;
import com.minoto.uilib.widget.element.PhotoElementListener;

public interface PrintPageContext {

    public BasePrintProjectHolder getHolder();

    public BasePage getPage();

    public PageDisplayOptions getPageOptions();

    public double getPageRatio();

    public PhotoElementListener getPhotoElementListener();
}
