/*
 * Signs the user out, but first makes sure that no cached photo project has a paid order. signOut
 * gathers the order ids; with none it shows the confirmation at once, when offline it shows an
 * error, and otherwise it checks each order's status in turn from a shared queue. A paid order
 * stops the chain and refuses sign-out. If every order is unpaid, the confirmation shows, and
 * confirming clears the session and then either reports to the callback or opens sign-in.
 */
package com.minoto.appbase.common.account.session;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
import com.minoto.common.project.ImageRepository;
import com.minoto.network.util.NetworkUtils;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.uilib.R;
import com.minoto.uilib.model.common.OrderStatusLoader;
import com.minoto.uilib.model.common.OrderStatusLoader.OrderStatus;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SignOutHandler {

    /**
     * Read only by finishSignOut; when null, the sign-in screen is opened instead.
     */
    private SignOutCallback callback;

    public void signOut(Context context) {
        Set<String> projectCodes = collectCachedProjectIds();
        // The empty check comes first, so a user with nothing to check can sign out even while
        // offline.
        if (projectCodes.isEmpty()) {
            showSignOutWarning();
        } else if (!NetworkUtils.isConnected(context)) {
            showOfflineError(context);
        } else {
            checkOrderStatuses(projectCodes);
        }
    }

    private void showOfflineError(Context context) {
        if (context == null) return;
        new AlertDialogs.AlertDialogBuilder(context)
                .setMessage(context.getString(com.minoto.appbase.R.string.offline_error_message))
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    private void showSignOutWarning() {
        new AlertDialogs.AlertDialogBuilder(AppContext.getActivity())
                .setFormattedMessage(com.minoto.appbase.R.string.sign_out_warning_message)
                .setPositiveButton(com.minoto.appbase.R.string.str_continue, this::onSignOutConfirmed)
                .setNegativeButton(com.minoto.appbase.R.string.cancel, null)
                .create();
    }

    private void onSignOutConfirmed(View v) {
        Analytics.logEvent("SignOutWithDataInCache");

        finishSignOut();
    }

    private void checkOrderStatuses(Set<String> projectCodes) {
        // signOut calls this only with a non-empty set, so the first pop always has an element;
        // the order of checks follows the set's iteration order.
        LinkedList<String> queue = new LinkedList<>(projectCodes);
        String projectCode = queue.pop();
        // The loading dialog stays up across the whole chain. The observer dismisses it on a paid
        // order, after the last unpaid order, or on an error.
        LoadingDialogs.showLoading();
        subscribeProject(projectCode, new ProjectUploadObserver(queue));
    }

    private void subscribeProject(String projectCode, DisposableObserver<OrderStatus> observer) {
        OrderStatusLoader.loadStatus(projectCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void showSignOutDisallowed(String projectCode) {
        Analytics.logEvent("SignOutDisallowed", UserSession.getCustomerId(), projectCode);
        new AlertDialogs.AlertDialogBuilder(AppContext.getActivity())
                .setTitle(com.minoto.appbase.R.string.sign_out_disallowed_title)
                .setFormattedMessage(com.minoto.appbase.R.string.sign_out_disallowed_message)
                .setPositiveButton(com.minoto.appbase.R.string.ok, null)
                .create();
    }

    private void finishSignOut() {
        SignOutHelper helper = new SignOutHelper();
        // The session is cleared before the callback or the navigation runs.
        helper.clearSessionData(AppContext.getActivity());
        if (callback != null) {
            callback.onFinished();
        } else {
            Intent intent = AppRouter.getComponent().getIntentFactory().createSignInIntent(AppContext.getActivity(), false);
            AppContext.getActivity().startActivity(intent);
            // Finishing the current activity after starting sign-in takes it off the back stack.
            AppContext.getActivity().finish();
        }
    }

    /**
     * Collects the order ids of the user's projects that hold photo elements. Only these get their
     * order status checked.
     */
    private Set<String> collectCachedProjectIds() {
        Set<String> projectCodes = new HashSet<>();
        long userId = UserSession.getUserId();
        // -1 means nobody is signed in.
        if (userId == -1) return projectCodes;
        List<Long> cachedProjects = ImageRepository.listIdsOfUser(userId);

        if (cachedProjects == null || cachedProjects.isEmpty()) return projectCodes;

        for (long id : cachedProjects) {
            String projectCode = ImageRepository.getOrderId(id);
            if (ImageRepository.hasPhotoElements(id) && !TextUtils.isEmpty(projectCode)) {
                // The set drops duplicate order ids, so each order is checked once.
                projectCodes.add(projectCode);
            }
        }
        return projectCodes;
    }

    public interface SignOutCallback {
        void onFinished();
    }

    private class ProjectUploadObserver extends LoggingObserver<OrderStatus> {
        /**
         * Shared by every observer in the chain; each unpaid result pops the next code from this
         * same list.
         */
        LinkedList<String> pendingProjects;

        private ProjectUploadObserver(LinkedList<String> pendingProjects) {
            this.pendingProjects = pendingProjects;
        }

        @Override
        public void onNext(OrderStatus orderStatus) {
            handleResult(orderStatus);
        }

        public void handleResult(OrderStatus orderStatus) {
            // A paid order ends the chain at once, and the remaining codes go unchecked.
            if (orderStatus.paid) {
                LoadingDialogs.dismissLoading();
                // project have been paid. not allows to logout.
                showSignOutDisallowed(orderStatus.projectCode);
            } else {
                // Example: with codes A and B, A is popped first; if A is unpaid, B is popped into
                // a new observer, and if B is unpaid too, the queue is empty and the warning
                // shows.
                if (!pendingProjects.isEmpty()) {
                    subscribeProject(pendingProjects.pop(), new ProjectUploadObserver(pendingProjects));
                } else {
                    LoadingDialogs.dismissLoading();
                    showSignOutWarning();
                }
            }
            super.onNext(orderStatus);
        }

        @Override
        public void onError(Throwable e) {
            // After an error, the chain stops with the loading dialog dismissed and no dialog from
            // this class.
            super.onError(e);
            LoadingDialogs.dismissLoading();
        }
    }
}
