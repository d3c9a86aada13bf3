package com.minoto.timeline.ui;

import android.app.Activity;

import com.minoto.common.AppContext;
import com.minoto.timeline.ui.activity.TimelineLoginActivity;
import com.minoto.uilib.model.common.SelectProductInterceptor;
import com.minoto.uilib.model.common.UIProduct;

/**
 * Starts an Instagram or Facebook book: the sign-in to the source comes first
 * (TimelineLoginActivity), which then opens the volume list.
 */
public class TimelineSelectProductInterceptor implements SelectProductInterceptor {
    private static final long serialVersionUID = 1L;

    @Override
    public void onSelectProduct(UIProduct product) {
        Activity activity = AppContext.getActivity();
        activity.startActivity(TimelineLoginActivity.createIntent(activity, product.productType));
    }
}
