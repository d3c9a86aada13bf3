/*
 * Starts calendar editing from the product list. getMainClass picks the editor activity for the
 * product type. recoverOldProject reopens a saved holder by its key. createNewProject builds the
 * size list from the cached spec and passes a CalendarSelectSizeAction either straight to the
 * first size or to a size picker screen. The same params map is later filled with the chosen size
 * and carried on to photo selection.
 */
package com.minoto.calendar.model;

import android.content.Context;
import android.content.Intent;

import com.minoto.calendar.CalendarBridge;
import com.minoto.calendar.activity.CalendarMainActivity;
import com.minoto.calendar.activity.PosterCalendarMainActivity;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.SizeListBuilder;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarMakeMediator extends ZnoProductMakeMediator {

    public static Class getMainClass(ProductType productType) {
        Class mainClass = CalendarMainActivity.class;
        // Only PC opens PosterCalendarMainActivity. Every other type uses CalendarMainActivity.
        if (productType==ProductType.PC) {
            mainClass = PosterCalendarMainActivity.class;
        }
        return mainClass;
    }

    @Override
    public void recoverOldProject(UIProduct product, long holderPk) {
        ProductLaunchParams params = new ProductLaunchParams(product.productType, holderPk);
        Context activity = AppContext.getActivity();
        activity.startActivity(params.createIntent(activity, getMainClass(product.productType)));
    }

    @Override
    public void createNewProject(UIProduct product) {
        Context activity = AppContext.getActivity();
        HashMap<String, String> defaultParams = new HashMap<>();
        // The map starts with only the product id. CalendarSelectSizeAction adds "size" to this
        // same map later.
        defaultParams.put("product", product.productType.getId());
        AsSpec spec = SpecCache.getSpec(product.productType);
        ArrayList<ASProductSizeVo> productSizes = new SizeListBuilder().getSizes(spec, defaultParams);

        ProjectOnSelectSizeAction nextAction = new CalendarSelectSizeAction(defaultParams, product.productType, getMainClass(product.productType));

        // The size screen is skipped when there is exactly one size, and always for LC,
        // LC_GIFT_PACK and PC_LITTLE_MOMENTS. In those cases the first size is used, which needs
        // at least one size in the list.
        if (productSizes.size() == 1||ProductType.LC == product.productType||ProductType.LC_GIFT_PACK == product.productType || ProductType.PC_LITTLE_MOMENTS == product.productType) {
            nextAction.onSelectSize(productSizes.get(0));
        } else {
            Intent intent = CalendarBridge.getInstance()
                    .createActions()
                    .createSizeIntent(activity, product.webProductCode, productSizes, nextAction);
            activity.startActivity(intent);
        }
    }
}
