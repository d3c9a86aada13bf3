/*
 * Implements LoadingHost by forwarding each show and dismiss call to the static LoadingDialogs
 * helper. The bridge keeps no state, so all instances act through the same static methods.
 */
package com.minoto.photobooks.bridge;

import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.uilib.LoadingHost;
import com.minoto.uilib.model.common.ASLoadingDialogManager;

/**
 * UI辅助类桥接器
 *
 */
public class LoadingDialogBridge implements LoadingHost {
    @Override
    public void showLoading() {
        LoadingDialogs.showLoading();
    }

    @Override
    public void showLoading(ASLoadingDialogManager.OnLoadingCancelListener listener) {
        LoadingDialogs.showLoading(listener);
    }

    @Override
    public void dismissLoading() {
        LoadingDialogs.dismissLoading();
    }
}
