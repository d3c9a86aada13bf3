/*
 * Static shortcuts to the shared ASLoadingDialogManager instance; the shorter showLoading
 * overloads fall through to the three-argument form with a null cancel listener and a timeout of
 * 0.
 */
package com.minoto.appbase.common.ui;

import com.minoto.uilib.model.common.ASLoadingDialogManager;

public class LoadingDialogs {
	public static void showLoading() {
		showLoading(null);
	}

	public static void showLoading(ASLoadingDialogManager.OnLoadingCancelListener cancelListener) {
		showLoading(cancelListener, 0);
	}

	public static void showLoading(ASLoadingDialogManager.OnLoadingCancelListener cancelListener, int timeOut) {
		ASLoadingDialogManager.getInstance().showDialog(cancelListener, timeOut);
	}

	public static void dismissLoading() {
		ASLoadingDialogManager.getInstance().dismissDialog();
	}
}
