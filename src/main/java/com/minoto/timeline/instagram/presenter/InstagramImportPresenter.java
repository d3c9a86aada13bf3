/*
 * Runs the Instagram import for a view. startImport clears expired cached images for the session
 * user, then tells the view it is not logged in, reports the cached images, or fetches fresh ones
 * through InsImageGetter on the IO scheduler. Results return on the main thread. An invalid-token
 * error clears the stored session and passes the product type to the view; other errors are shown
 * as messages. stop() cancels pending subscriptions.
 */
package com.minoto.timeline.instagram.presenter;

import android.content.Context;

import com.minoto.common.ProductType;
import com.minoto.network.exception.InstagramTokenInvalidException;
import com.minoto.network.util.NetworkUtils;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.timeline.AppNavigator;
import com.minoto.timeline.R;
import com.minoto.timeline.instagram.model.InsImageGetter;
import com.minoto.timeline.instagram.model.InsSession;
import com.minoto.timeline.model.ImageEntry;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.model.albums.ImageRepository;
import com.minoto.timeline.ui.widget.PreparingProgressListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Presenter that drives the Instagram import for its view.
 */
public class InstagramImportPresenter {

    private InstagramImportView view;
    private TimelineUser timelineUser;
    private CompositeDisposable disposables;

    public InstagramImportPresenter(TimelineUser timelineUser, InstagramImportView view) {
        this.timelineUser = timelineUser;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    public interface InstagramImportView {
        Context getContext();
        PreparingProgressListener getProgressView();
        void showError(String message);
        void onImportFinished(TimelineUser user, boolean bg);
        void hideProgress();
        void onTokenInvalid(ProductType productType);
        void onNotLoggedIn();
    }

    public void startImport() {
        // Each new InsSession().get() reads the session again. Clearing expired images before
        // hasImages means an expired cache leads to a new fetch.
        if (new InsSession().get() != null) {
            new ImageRepository(new InsSession().get().id).clearIfExpired();
        }
        if (new InsSession().get() == null) {
            view.onNotLoggedIn();
        } else if (!new ImageRepository(new InsSession().get().id)
                .hasImages()) {
            fetchImages();
        } else {
            // Unlike the Facebook flow, a cached result always hides the progress.
            view.onImportFinished(timelineUser, true);
            view.hideProgress();
        }
    }

    public void stop() {
        disposables.clear();
    }

    private void fetchImages() {
        // When there is no connection, only the offline message is shown and no request is made.
        if (!NetworkUtils.isConnected(view.getContext())) {
            view.showError(view.getContext().getString(R.string.offline_error_message));
            return;
        }

        InsImageGetter imageGetter = new InsImageGetter();
        // setImagesProgress returns the getter, so the progress view is attached before the
        // observable is built.
        disposables.add(imageGetter.setImagesProgress(view.getProgressView())
            .imageDataObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LoggingObserver<List<ImageEntry>>() {

                @Override
                public void onNext(List<ImageEntry> images) {
                    view.onImportFinished(timelineUser, false);
                    view.hideProgress();
                    // onImportEnded is sent on both success and failure, so the UI helper hears of
                    // every finished import.
                    AppNavigator.getInstance().getUiHelper().onImportEnded();
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    view.hideProgress();
                    AppNavigator.getInstance().getUiHelper().onImportEnded();
                    // An invalid token clears the stored session with the view's context and lets
                    // the view handle it for this product type, instead of showing a message.
                    if (t instanceof InstagramTokenInvalidException) {
                        new InsSession().clear(view.getContext());
                        view.onTokenInvalid(timelineUser.productType());
                    } else {
                        // A null throwable gives an empty message.
                        view.showError(t == null? "" : t.getMessage());
                    }
                }
            }));
    }
}
