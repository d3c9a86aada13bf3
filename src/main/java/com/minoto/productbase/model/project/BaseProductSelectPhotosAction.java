/*
 * Bridges photo selection to analytics for a product type. The selected images are reduced to
 * their local paths, then a photo-selection event is recorded: with the single path when one photo
 * is chosen, and with the count otherwise. Subclasses read the product type and an optional cover
 * design id through protected getters.
 */
package com.minoto.productbase.model.project;

import com.minoto.analytics.tracking.events.PhotoEvents;
import com.minoto.common.ProductType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseProductSelectPhotosAction
        implements ProjectOnSelectPhotosAction {

    private static final long serialVersionUID = -4101834269977645246L;

    private ProductType productType;
    private String coverDesignId;

    public BaseProductSelectPhotosAction(ProductType productType) {
        this.productType = productType;
    }

    @Override
    public void onSelectPhotos(List<AlbumImageVO> vos, HashMap<String, String> exInfo) {
        ArrayList<String> paths = new ArrayList<>();
        for (AlbumImageVO vo : vos) {
            paths.add(vo.path);
        }
        // Hands the paths to the overridable overload.
        onSelectPhotos(paths, exInfo);
    }

    protected void onSelectPhotos(ArrayList<String> ims, HashMap<String, String> exInfo) {
        if (ims.size() == 1) {
            PhotoEvents.photoSelectComplete(productType().getId(), ims.get(0));
        } else {
            // Also taken for an empty selection, which records a count of zero.
            PhotoEvents.photoSelectComplete(productType().getId(), ims.size());
        }
    }

    protected ProductType productType() {
        return productType;
    }

    public void setCoverDesignId(String coverDesignId) {
        this.coverDesignId = coverDesignId;
    }

    protected String getCoverDesignId() {
        return coverDesignId;
    }
}
