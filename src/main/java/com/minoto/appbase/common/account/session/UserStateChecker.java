/*
 * Asks the server for the signed-in user's state and applies it to the current layout: the trial
 * flag sets its lock and the pro flag its enabled state, and the layout is then saved back to the
 * session. Nothing happens when no one is signed in. Each failure, whether a parse error, an
 * unsuccessful reply, a network error or a timeout, is only logged.
 */
package com.minoto.appbase.common.account.session;

import android.content.Context;

import com.minoto.appbase.R;
import com.minoto.appbase.common.AppUrls;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.data.UserSession;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.JsonMapper;
import com.minoto.network.util.UrlFormatter;
import com.minoto.productbase.user.AsCheckUserStateJsonVo;
import com.minoto.uilib.widget.web.WebLoader;

public class UserStateChecker {

    public void checkSignInState(Context context) {
        if (!UserSession.isSignedIn()) return;

        WebLoader loader = WebLoader.create(context,
                UrlFormatter.format(AppUrls.getInstance().checkUserStateUrl +
                        "?userId=" + UserSession.getCustomerId()), new WebLoader.LoaderCallback() {
                    @Override
                    public void onSuccess(String result) {
                        AsCheckUserStateJsonVo asCheckUserState;

                        try {
                            asCheckUserState = JsonMapper.fromJson(result, AsCheckUserStateJsonVo.class);
                        } catch (Throwable e) {
                            ErrorLogger.logError(e);
                            asCheckUserState = null;
                        }

                        if (asCheckUserState == null || !asCheckUserState.isSuccessful()) {
                            showError("response result error: " + result);
                            return;
                        }

                        // A successful reply that says the user is not signed in leaves the layout
                        // unchanged, and so does a session with no current layout.
                        if (asCheckUserState.isSignIn()) {
                            Layout2 layout2 = UserSession.getCurrentLayout();
                            if (layout2 != null) {
                                layout2.locked(asCheckUserState.isTrial());
                                layout2.setEnabled(asCheckUserState.isPro());
                                UserSession.saveLayout(layout2);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        // Network errors and timeouts log the same offline message text.
                        showError(context.getString(R.string.offline_error_message));
                    }

                    @Override
                    public void onTimeout() {
                        showError(context.getString(R.string.offline_error_message));
                    }

                    private void showError(String message) {
                        ErrorLogger.logMessage(message);
                    }
                });
        loader.load();
    }
}
