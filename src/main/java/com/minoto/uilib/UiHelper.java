package com.minoto.uilib;

import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.uilib.model.common.ASLoadingDialogManager;

/**
 * The loading indicator as the product modules drive it (ProductBase, LbbAppContext,
 * AppNavigator: getUiHelper). An implementation gives showLoading, its cancellable form and
 * dismissLoading; the other calls are those under the names the modules use.
 */
public interface UiHelper extends UiBridge {

    void showLoading(ASLoadingDialogManager.OnLoadingCancelListener listener);

    void dismissLoading();

    @Override
    default void hideLoading() {
        dismissLoading();
    }

    default void showProgress() {
        showLoading();
    }

    default void hideProgress() {
        dismissLoading();
    }

    default void showLoadingDialog(ASLoadingDialogManager.OnLoadingCancelListener listener) {
        showLoading(listener);
    }

    default void hideLoadingDialog() {
        dismissLoading();
    }

    /**
     * An import has ended, with or without success: the indicator goes.
     */
    default void onImportEnded() {
        dismissLoading();
    }

    /**
     * Ends the session the server no longer accepts: its security token is dropped, while the
     * account's record stays, so that the re-sign screen shows whose session it was.
     */
    default void clearSession() {
        Layout2 user = UserSession.getCurrent();
        if (user != null) {
            user.setSize(null);
            UserSession.saveUser(user);
        }
    }
}
