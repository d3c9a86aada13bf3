/*
 * Builds and shows a PopupMenu anchored on an element's view, with entries that depend on whether
 * the element's photo element already has an image. With an image the menu offers crop, rotate and
 * replace in that order; without one it offers only select. Each entry wraps an IASController
 * whose onExecute forwards the same ElementView to the matching ImageMenuListener callback.
 * ImageMenuHandler implements that listener.
 */
package com.minoto.productbase.ui;

import android.content.Context;

import com.minoto.productbase.R;
import com.minoto.productbase.model.IASController;
import com.minoto.uilib.widget.element.ElementView;

import java.util.ArrayList;
import java.util.List;

public class ImageMenuBuilder {

    public interface ImageMenuListener {
        void onCrop(ElementView render);

        void onReplace(ElementView render);

        void onSelect(ElementView render);

        void onRotate(ElementView render);
    }

    private Context context;
    private ImageMenuListener listener;

    public ImageMenuBuilder(Context context, ImageMenuListener listener){
        this.context = context;
        this.listener = listener;
    }

    public void showMenu(final ElementView render){
        List<PopupMenu.MenuItem> items = new ArrayList<>();
        // The branch is chosen once, when the menu opens, so the entries reflect the image state
        // at that moment.
        if(render.getPhotoElement().isExistImage()) {
            items.add(new PopupMenu.MenuItem(R.string.crop_image, new IASController() {
                private static final long serialVersionUID = 7352589556092686022L;

                @Override
                public void onExecute() {
                    listener.onCrop(render);
                }
            }));
            items.add(new PopupMenu.MenuItem(R.string.rotate_image, new IASController() {
                private static final long serialVersionUID = -5503663523325445411L;

                @Override
                public void onExecute() {
                    listener.onRotate(render);
                }
            }));
            items.add(new PopupMenu.MenuItem(R.string.replace_image, new IASController() {
                private static final long serialVersionUID = 6498088643647229221L;

                @Override
                public void onExecute() {
                    listener.onReplace(render);
                }
            }));
        }
        else{
            items.add(new PopupMenu.MenuItem(R.string.select_image, new IASController() {
                private static final long serialVersionUID = -7075723519912180129L;

                @Override
                public void onExecute() {
                    listener.onSelect(render);
                }
            }));
        }
        // A new PopupMenu is made on every call; showFromAnchor dismisses any menu shown before
        // it.
        PopupMenu popup = new PopupMenu(context);
        popup.setMenuItems(items);
        popup.showFromAnchor(render.getView());
    }
}
