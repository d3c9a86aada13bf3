/*
 * Handles the photo picker's result for an existing print project. It reloads the holder by id and
 * adds one image and one new page per chosen path, in selection order. It then saves the holder
 * once and closes the current activity.
 */
package com.minoto.appbase.print;

import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.project.BaseProductSelectPhotosAction;
import com.minoto.productbase.model.spec.SpecCache;

import java.util.ArrayList;
import java.util.HashMap;

public class PrintAddPhotosAction extends BaseProductSelectPhotosAction {
    private static final long serialVersionUID = -1448697959719969242L;
    /**
     * Only the project id is kept; the holder is reloaded when photos arrive.
     */
    private long uidpk;

    public PrintAddPhotosAction(ProductType productType, long uidpk) {
        super(productType);
        this.uidpk = uidpk;
    }

    @Override
    public void onSelectPhotos(ArrayList<String> photos, HashMap<String, String> extras) {
        super.onSelectPhotos(photos, extras);
        BasePrintProjectHolder projectHolder = PrintProjectLoader.loadHolderById(uidpk);
        AsSpec productSpec = SpecCache.getSpec(projectHolder.productType);
        for (String imagePath : photos) {
            Image image = projectHolder.project().addImage(imagePath);
            // Pages are appended in the order the paths arrive.
            projectHolder.addNewPage(productSpec, image);
        }
        // Runs once after the loop, and also runs when the list is empty.
        projectHolder.update();
        AppContext.getActivity().finish();
    }
}
