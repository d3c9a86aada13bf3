/*
 * Starts the size step for a chosen product with a fixed set of options: client "android", the
 * product type's service id and a hard cover. These are passed to an LbbOnSelectSizeAction
 * together with a default size of 6X6, or 8X8 for LBB_GIFT_PACK.
 */
package com.minoto.lbb.model;

import com.minoto.common.ProductType;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.uilib.model.common.UIProduct;

import java.util.HashMap;

public class LbbProductSelector {
    public void onProductSelected(UIProduct uiProduct) {
        HashMap<String, String> options = new HashMap<String, String>();
        String client = "android";
        options.put("client", client);
        String product = uiProduct.productType.getServiceId();
        options.put("product", product);

        String cover = AsBookCoverType.HARD.toString();
        options.put("cover", cover);


        ASProductSizeVo tmpPsz = new ASProductSizeVo("6X6");
        // The gift pack is the only product type that overrides the 6X6 default size.
        if (uiProduct.productType == ProductType.LBB_GIFT_PACK) {
            tmpPsz = new ASProductSizeVo("8X8");
        }

        LbbOnSelectSizeAction action = new LbbOnSelectSizeAction(uiProduct.productType, options);
        action.onSelectSize(tmpPsz);
    }
}
