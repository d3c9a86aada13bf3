/*
 * Supplies a book cover, its holder and its spec to cover rendering, with no interaction: every
 * listener and callback getter returns null and isLocked returns false. The holder and spec are
 * fixed at construction and returned as given. getCover reads the cover from the holder's project
 * on each call. The class is abstract, so a concrete subclass supplies any interface members not
 * implemented here.
 */
package com.minoto.productbase.book.widget;

import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.ui.model.Callback;
import com.minoto.productbase.ui.model.TextElementClickListener;
import com.minoto.productbase.ui.model.ViewClickListener;
import com.minoto.uilib.widget.element.ElementActionListener;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.OnDeleteElementListener;
import com.minoto.uilib.widget.element.OnElementClickListener;
import com.minoto.uilib.widget.element.PhotoElementListener;

public abstract class BaseBookElementContext implements CoverHost {

    private BaseBookHolder holder;
    private AsSpec spec;

    public BaseBookElementContext(AsSpec spec, BaseBookHolder holder) {
        this.spec = spec;
        this.holder = holder;
    }
    @Override
    public Cover getCover() {
        // The project is cast to Project, so a holder whose project is another type throws
        // ClassCastException. Because the cover is read on every call, a cover replaced on the
        // project shows up at once.
        return ((Project) holder.project()).cover;
    }

    @Override
    public BaseBookHolder getHolder() {
        return holder;
    }

    @Override
    public AsSpec getSpec() {
        return spec;
    }

    @Override
    public ViewClickListener getViewClickListener() {
        return null;
    }

    @Override
    public TextElementClickListener getTextElementClickListener() {
        return null;
    }

    @Override
    public OnElementClickListener getElementClickListener() {
        return null;
    }

    @Override
    public PhotoElementListener getPhotoElementListener() {
        return null;
    }

    @Override
    public ElementIndexProvider getElementIndexProvider() {
        return null;
    }

    @Override
    public Callback getSpineClickCallback() {
        return null;
    }

    @Override
    public ElementActionListener getElementActionListener() {
        return null;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public OnDeleteElementListener getDeleteElementListener() {
        return null;
    }

}
