/*
 * Runs a sign-in: signIn checks connectivity, lets the subclass collect input errors through
 * validateInput, then shows a loading indicator and subscribes an observer to the subclass's
 * createSignInObservable. The request runs on the IO scheduler, and results come back on the main
 * thread. The default SignInObserver hides the indicator. On a result that carries a user id, it
 * saves the user, moves unowned projects to that user, records crash and analytics data and calls
 * onSignedIn; otherwise it reports the result's error. Offline, validation, network and server
 * failures all reach the Callback's onErrors as ValidationError code and message pairs.
 */
package com.minoto.productbase.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.model.Prefs;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.StringResources;
import com.minoto.network.exception.BaseServiceApiException;
import com.minoto.network.exception.ResponseNotSuccessfulException;
import com.minoto.network.service.AsUserVo;
import com.minoto.network.service.NativeLogin;
import com.minoto.network.util.NetworkUtils;
import com.minoto.productbase.CrashReporter;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.R;
import com.minoto.productbase.model.LoggingObserver;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AbstractSignIn {
    private Callback callback;
    private final Pattern emailPattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
    private final Pattern passwordPattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
    /**
     * Set when the first result is handled, and never reset, so later results are ignored and one
     * instance saves a user and notifies the callback at most once.
     */
    private boolean signInCompleted = false;

    public AbstractSignIn(Callback callback) {
        this.callback = callback;
    }

    public void signIn(Context context) {
        // Uses the default SignInObserver, which handles results through handleResult and failures
        // through onError.
        signIn(context, new SignInObserver());
    }

    public void signIn(Context context, Observer<NativeLogin.Result> observer) {
        List<ValidationError> errors = new ArrayList<>();
        // Connectivity is checked before validation, so an offline user gets only the "-2" error
        // even when the input is also invalid.
        if (!NetworkUtils.isConnected(context)) {
            Analytics.logEvent("SignInFailure", context.getString(R.string.offline_error_message), System.currentTimeMillis() + "");
            notifyError("-2", context.getString(R.string.offline_error_message));
            return;
        }
        // Subclasses append to the list; any entry stops the sign-in before the loading indicator
        // appears, so this path needs no hideLoading.
        validateInput(context, errors);
        if (!errors.isEmpty()) {
            callback.onErrors(errors);
            return;
        }
        ProductBase.getInstance().getUiHelper().showLoading();
        createSignInObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    protected abstract void validateInput(Context context, List<ValidationError> errors);

    protected abstract Observable<? extends NativeLogin.Result> createSignInObservable();

    /**
     * Adds at most one error: code "1" when the email is null or empty, otherwise code "2" when
     * isValidEmail finds no match.
     */
    protected void validateEmail(Context context, String email, List<ValidationError> errors) {
        if (TextUtils.isEmpty(email)) {
            errors.add(new ValidationError("1", context.getString(R.string.email_is_required)));
        } else if (!isValidEmail(email)) {
            errors.add(new ValidationError("2", context.getString(R.string.invalid_email_address)));
        }
    }

    /**
     * Packs the server user into the Layout2 record that UserSession.saveUser stores: user id to
     * name, auth token to tag, email to title, phone to description, and pro and trial to enabled
     * and locked. Sort order is fixed at 0 and version at 1.
     */
    protected Layout2 toUserModel(AsUserVo user) {
        Layout2 userEntity = new Layout2();
        userEntity.setName(user.getUserId());
        userEntity.setTag(user.getAuthToken());
        userEntity.setTitle(user.getEmail());
        userEntity.setDescription(user.getPhone());
        userEntity.setEnabled(user.isPro());
        userEntity.setLocked(user.isTrial());
        userEntity.setSortOrder(0);
        userEntity.setNote(user.getTimestamp());
        userEntity.setPaper(user.getToken());
        userEntity.setSize(user.getSecurityToken());
        userEntity.setVersion(1);
        return userEntity;
    }

    private boolean isValidEmail(String email) {
        return emailPattern.matcher(email).find();
    }

    /**
     * Adds at most one error: code "4" for a null or empty password, code "5" for 1 to 3
     * characters; "abc" has length 3 and gets "5", while "abcd" passes.
     */
    protected void validatePassword(Context context, String password, List<ValidationError> errors) {
        if (TextUtils.isEmpty(password)) {
            errors.add(new ValidationError("4", context.getString(R.string.password_is_required)));
        } else if (password.length() < 4) {
            errors.add(new ValidationError("5",
                    context.getString(R.string.password_is_too_short)));
        }
    }

    /**
     * Runs after the user is saved and projects are reassigned; overrides should call super so the
     * callback's onSuccess and the refresh still happen.
     */
    protected void onSignedIn(NativeLogin.Result result) {
        callback.onSuccess();
        ProductBase.getInstance().getRefreshable().refresh();
    }

    private void notifyError(String errorCode, String message) {
        List<ValidationError> errors = new ArrayList<>();
        errors.add(new ValidationError(errorCode, message));
        callback.onErrors(errors);
    }

    public interface Callback {
        void onSuccess();

        void onErrors(List<ValidationError> errors);
    }

    /**
     * Codes produced here are "1", "2", "4" and "5" for input, "-2" for offline, "-1" for a
     * failure with no usable code, or a code taken from a server exception or result.
     */
    public static class ValidationError {
        public String code;
        public String message;

        public ValidationError(String code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    protected class SignInObserver<T extends NativeLogin.Result> extends LoggingObserver {
        @Override
        public void onNext(Object result) {
            handleResult((T) result);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            ProductBase.getInstance().getUiHelper().hideLoading();
            Analytics.logEvent("SignInFailure", Log.getStackTraceString(e), System.currentTimeMillis() + "");
            String errorCode = "-1";
            String message = StringResources.getString2(R.string.connect_to_server_failed_message);
            // API exceptions keep their own code and message, except
            // ResponseNotSuccessfulException, which falls back like any other error to code "-1"
            // and the generic connect-to-server message.
            if (e instanceof BaseServiceApiException && !(e instanceof ResponseNotSuccessfulException)) {
                BaseServiceApiException exception = (BaseServiceApiException) e;
                errorCode = exception.getCode() + "";
                message = exception.getMessage();
            }
            notifyError(errorCode, message);
        }

        public void handleResult(T result) {
            super.onNext(result);
            ProductBase.getInstance().getUiHelper().hideLoading();
            // The indicator is hidden before this check, so a repeated result still clears it.
            if (signInCompleted) {
                return;
            }
            signInCompleted = true;
            AsUserVo user = result.getUser();
            // A result with no user or no user id is treated as a failure and reported with the
            // result's own error code and message.
            if (user != null && user.getUserId() != null) {
                Prefs.CommonPrefs.setPhone(AppContext.getApplication(), result.getUser().getPhone());
                String permanentId = user.getUserId();
                // saveUser returns the local id of the stored user, which becomes the new owner in
                // assignProjects.
                long userId = UserSession.saveUser(toUserModel(user));
                assignProjects(userId);
                CrashReporter.setUser(permanentId, user.getPhone(), user.isPro(), user.isTrial());
                onSignedIn(result);
                Analytics.disableForTester(user.getEmail());
                Analytics.logEvent("SignInSuccess", permanentId, System.currentTimeMillis() + "");
            } else {
                Analytics.logEvent("SignInFailure", result.getMessage(), System.currentTimeMillis() + "");
                notifyError(result.getErrorCode() + "", result.getMessage());
            }
        }

        /**
         * Reassigns every project listed under user id -1 to the signed-in user; a null or empty
         * list changes nothing.
         */
        private void assignProjects(long userId) {
            long userEntityId = userId;
            List<Long> noUserProjectIds = ImageRepository.listIdsOfUser(-1L);
            if (noUserProjectIds != null && noUserProjectIds.size() > 0) {
                for (Long itemId : noUserProjectIds) {
                    ImageRepository.setUserId(itemId, userEntityId);
                }
            }
        }
    }
}
