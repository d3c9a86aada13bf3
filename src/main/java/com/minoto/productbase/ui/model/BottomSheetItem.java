/*
 * Holds a serializable bottom-sheet entry: a title, an IASController kept as its action, and an
 * icon resource id that stays -1 unless a caller assigns it.
 */
package com.minoto.productbase.ui.model;

import com.minoto.productbase.model.IASController;

import java.io.Serializable;

public class BottomSheetItem implements Serializable{
    private static final long serialVersionUID = 2078008862453882311L;

    public int iconRes = -1;

    public String title;

    public IASController onClickAction;

    public BottomSheetItem(final String title, final IASController onClickAction) {
        this.title = title;
        this.onClickAction = onClickAction;
    }
}
