/*
 * Image menu handler for wall-art pages that routes image replacement through the project holder
 * and opens cropping with a shape matching the page.
 */
package com.minoto.wallart.widget;

import android.text.TextUtils;

import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.types.AsShapeType;
import com.minoto.productbase.ui.ImageMenuHandler;
import com.minoto.productbase.ui.model.CropLauncher;
import com.minoto.uilib.widget.crop.CropShapeType;
import com.minoto.uilib.widget.element.ElementView;
import com.minoto.wallart.model.ArtsProjectHolder;
import com.minoto.wallart.model.Page;
import com.minoto.wallart.model.Project;

public class PhotoCropShapeUpdater extends ImageMenuHandler<Project> {

    private AsSpec spec;
    private ArtsProjectHolder holder;

    public PhotoCropShapeUpdater(AsSpec spec, ArtsProjectHolder holder) {
        super(holder);
        this.spec = spec;
        this.holder = holder;
    }

    @Override
    protected void bindImage(PhotoElement photoElement, Image image) {
        holder.replaceImage(spec, holder.page(), photoElement, image);
    }

    @Override
    public void onCrop(ElementView elementView) {
        // Kept in the inherited element field before either branch runs.
        element = elementView.getPhotoElement();
        // An element with no image goes to image selection instead of cropping.
        if(!element.isExistImage()) {
            onSelect(elementView);
        } else {
            Page page = holder.project().findPage(element);
            String shapeInfo = page.spec.get("shape");
            // Round cropping is used only when the page's "shape" value equals the round sheet
            // type for the product's service id; any other value, including a missing one, crops
            // as a rectangle.
            if(TextUtils.equals(shapeInfo, AsShapeType.getRoundSheetType(holder.productType.getServiceId()).toString())) {
                CropLauncher.launch(element, CropShapeType.ROUND);
            } else {
                CropLauncher.launch(element, CropShapeType.RECT);
            }

        }
    }
}
