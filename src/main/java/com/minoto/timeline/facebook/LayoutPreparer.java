package com.minoto.timeline.facebook;

import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Project;

/**
 * Lays out the Facebook book cover: one photo filling the front half of the cover, right of the
 * spine, inside the bleed. The other cover elements are replaced.
 */
public final class LayoutPreparer {

    private BaseBookHolder holder;

    public LayoutPreparer(BaseBookHolder holder) {
        this.holder = holder;
    }

    public void prepare() {
        Project project = holder.project();
        Container full = project.cover.fullContainer();
        Container spine = project.cover.spineContainer();
        double spineWidth = spine == null ? 0 : spine.width - spine.bleed.left - spine.bleed.right;

        PhotoElement element = (PhotoElement) ElementFactory.createElement(PhotoElement.class.getSimpleName());
        element.x = full.width / 2.0 + spineWidth / 2.0;
        element.y = full.bleed.top;
        element.width = full.width - full.bleed.right - element.x;
        element.height = full.height - full.bleed.top - full.bleed.bottom;
        element.dep = 2;
        element.setRelativeParentValue(full.width, full.height);

        project.releaseImage(full.elements);
        full.elements.clear();
        full.elements.add(element);
    }
}
