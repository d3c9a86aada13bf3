/*
 * Starts book projects. A gift-pack product skips cover selection: createLfpProject builds a fixed
 * option set, picks the size the spec's configuration marks as default, and hands it to
 * BookOnSelectSizeAction, which opens the photo picker. Other products open
 * BookSelectCoverActivity. An existing project is reopened in BookMainActivity by its id.
 */
package com.minoto.book;

import android.content.Context;
import android.content.Intent;

import com.minoto.book.activity.BookMainActivity;
import com.minoto.book.activity.BookSelectCoverActivity;
import com.minoto.book.model.SizeListBuilder;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.book.model.spec.type.AsBookHardCoverStyle;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

import java.util.ArrayList;
import java.util.HashMap;

public class BookMakeMediator extends ZnoProductMakeMediator {
    @Override
    public void createNewProject(UIProduct theProduct) {
        if (ProductType.PB_LF_GIFT_PACK == theProduct.productType) {
            createLfpProject(theProduct);
        } else {
            // AppContext.getActivity() supplies the current activity as the launch context and
            // must not be null here.
            Context context = AppContext.getActivity();
            context.startActivity(BookSelectCoverActivity.createIntent(context, theProduct));
        }
    }

    @Override
    public void recoverOldProject(UIProduct theProduct, long project) {
        ProductLaunchParams launchParams = new ProductLaunchParams(theProduct.productType, project);
        Intent intent = launchParams.createIntent(AppContext.getActivity(), BookMainActivity.class);
        AppContext.getActivity().startActivity(intent);
    }

    private void createLfpProject(UIProduct theProduct) {
        AsSpec spec = SpecCache.getSpec(theProduct.productType);
        HashMap<String, String> options = new HashMap<>();
        options.put("product", theProduct.productType.getServiceId());
        options.put("client", "android");
        // Products with remote spec support use the HC cover type and others use LFHC. Both get
        // the flat hard cover style.
        if (ProductType.isSupportRemoteSpec(theProduct.productType)) {
            options.put("cover", AsBookCoverType.HC.toString());
        } else {
            options.put("cover", AsBookCoverType.LFHC.toString());
        }
        options.put("hardCoverStyle", AsBookHardCoverStyle.Flat.id);
        // The same options map builds the size list and is then passed to BookOnSelectSizeAction,
        // which adds the chosen size to it.
        ArrayList<ASProductSizeVo> sizeVoList = SizeListBuilder.buildSizeList(spec, options);
        //get select book size by the config file
        String size = spec.getDefaultConfigurableOptionValue("size", options);
        BookOnSelectSizeAction action;
        // Only the size whose id equals the configured default is acted on. If none matches, or
        // the default is null, nothing is launched.
        for (ASProductSizeVo sizeVo : sizeVoList) {
            if (sizeVo.getId().equals(size)) {
                action = new BookOnSelectSizeAction(options, theProduct.productType);
                action.onSelectSize(sizeVo);
                break;
            }
        }
    }
}
