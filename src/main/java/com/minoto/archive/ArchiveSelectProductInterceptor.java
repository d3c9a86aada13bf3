/*
 * When a product is chosen, starts ArchiveVolumeActivity for it from the activity returned by
 * AppContext.getActivity(), using an intent built by that activity's createIntent.
 */
package com.minoto.archive;

import android.app.Activity;
import android.content.Intent;

import com.minoto.common.AppContext;
import com.minoto.uilib.model.common.SelectProductInterceptor;
import com.minoto.uilib.model.common.UIProduct;

public class ArchiveSelectProductInterceptor implements SelectProductInterceptor {
    private static final long serialVersionUID = 2742318934623047745L;

    @Override
    public void onSelectProduct(UIProduct product) {
        Activity activity = AppContext.getActivity();
        Intent intent = ArchiveVolumeActivity.createIntent(activity, product);
        activity.startActivity(intent);
    }
}
