/*
 * Adds three public flags to page display options; only defaultEnabled starts true.
 */
package com.minoto.productbase.book.widget;

import com.minoto.productbase.ui.model.PageDisplayOptions;

public class RenderFlags extends PageDisplayOptions {

    public boolean shadowDisabled = false;

    public boolean repelEnabled = false;

    public boolean defaultEnabled = true;
}
