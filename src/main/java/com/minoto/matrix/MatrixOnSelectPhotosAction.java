/*
 * Turns selected photos into a new saved matrix project and opens it. The base action runs first.
 * A holder is then created for the product type, initialized with the current session and the
 * cached spec's version, and given the options map as its summary setting. It is filled with the
 * images and one page block per image, saved, and shown in the main activity under the holder's
 * id.
 */
package com.minoto.matrix;

import android.app.Activity;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.project.Image;
import com.minoto.common.spec.AsSpec;
import com.minoto.matrix.activity.MatrixMainActivity;
import com.minoto.matrix.model.MatrixProject;
import com.minoto.matrix.model.MatrixProjectHolder;
import com.minoto.productbase.model.project.BaseProductSelectPhotosAction;
import com.minoto.productbase.model.project.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;

import java.util.ArrayList;
import java.util.HashMap;

public class MatrixOnSelectPhotosAction extends BaseProductSelectPhotosAction {

    private static final long serialVersionUID = 2941928271782685812L;
    /**
     * Options passed at construction; they become the project's summary setting and are separate
     * from the spec argument of onSelectPhotos.
     */
    private HashMap<String, String> options;

    public MatrixOnSelectPhotosAction(ProductType productType, HashMap<String, String> options) {
        super(productType);
        this.options = options;
    }

    @Override
    protected void onSelectPhotos(ArrayList<String> imageUrls, HashMap<String, String> spec) {
        super.onSelectPhotos(imageUrls, spec);

        AsSpec fullSpec = SpecCache.getSpec(productType());
        MatrixProjectHolder projectHolder = (MatrixProjectHolder) ProjectHolderFactory.createProjectHolder(productType());
        projectHolder.project().initBaseValue(UserSession.current(), fullSpec.getVersion());

        projectHolder.setSummarySetting(options);

        ((MatrixProject) projectHolder.project()).addImages(imageUrls);

        // Walks the project's whole image list after the add, so each image in it gets one page
        // block.
        for (Image image : ((MatrixProject) projectHolder.project()).images) {
            projectHolder.addImagePageBlock(fullSpec, image);
        }

        projectHolder.update();
        Activity activity = AppContext.getActivity();
        activity.startActivity(MatrixMainActivity.createIntent(activity, productType(), projectHolder.uidpk));
    }

}
