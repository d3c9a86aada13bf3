/*
 * Holds the data a widget page is built from. ElementImageView reads the holder's product type and
 * passes the whole model to LscPageLayout.
 */
package com.minoto.appbase.lsc.ui.widget;

import com.minoto.appbase.lsc.model.LscProjectHolder;
import com.minoto.common.project.BasePage;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.ui.model.PageDisplayOptions;

public interface LscWidgetModel {
    BasePage getFirstPage();
    PageDisplayOptions getDisplayOptions();
    AsSpec getSpec();
    LscProjectHolder getHolder();
    double getScale();
}
