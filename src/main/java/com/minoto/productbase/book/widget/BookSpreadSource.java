/*
 * Element context for one sheet, adding its front page, back page and render flags.
 */
package com.minoto.productbase.book.widget;

import com.minoto.productbase.book.Page;

public interface BookSpreadSource extends ElementContext {

    Page getFrontPage();
    RenderFlags getSheetState();

    Page getBackPage();

}
