/*
 * Handles image picks from the shared image menu for a gift project, passing each chosen image to
 * the holder to replace on its current page under the given spec.
 */
package com.minoto.appbase.gift.preview;

import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.model.Project;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.ui.ImageMenuHandler;

public class GiftEditorController extends ImageMenuHandler<Project> {

    private AsSpec spec;
    private GiftProjectHolder holder;

    public GiftEditorController(AsSpec spec, GiftProjectHolder holder) {
        super(holder);
        this.spec = spec;
        this.holder = holder;
    }

    @Override
    protected void bindImage(PhotoElement e, Image i) {
        // The page is read from holder.page() at call time, so the image lands on whichever page
        // the holder has then.
        holder.replaceImage(spec, holder.page(), i);
    }
}
