package com.minoto.uilib;

import com.minoto.uilib.model.common.ASLoadingDialogManager;

/**
 * The app's loading dialog, which every module reaches through its getUiHelper, getUiBridge or
 * getUiHost (photobooks' LoadingDialogBridge implements it).
 */
public interface LoadingHost extends UiHelper {

    @Override
    void showLoading();

    @Override
    void showLoading(ASLoadingDialogManager.OnLoadingCancelListener listener);

    @Override
    void dismissLoading();
}
