/*
 * Runs a Facebook photo import for a view and reports whether the images came from the local cache
 * or from a fresh download. startImport first drops expired cached images for the current account.
 * It then either reports the cached images at once or calls fetchMedia, which loads posts through
 * FacebookFetcher off the main thread and answers the view on the main thread. The subscription
 * goes into one CompositeDisposable, so stop() must be called when the view goes away to cancel a
 * fetch still in flight.
 */
package com.minoto.timeline.facebook.presenter;

import com.minoto.productbase.model.storage.ProjectRepository;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.timeline.facebook.FacebookFetcher;
import com.minoto.timeline.model.ImageEntry;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.model.albums.ImageRepository;
import com.minoto.timeline.ui.widget.PreparingProgressListener;
import com.facebook.AccessToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FacebookImportPresenter {

    private FacebookImportView view;
    private TimelineUser timelineUser;
    private CompositeDisposable disposables;

    public interface FacebookImportView {
        PreparingProgressListener getProgressView();
        void showError(String message);
        void onImportFinished(TimelineUser timelineUser, boolean imagesExist);
        void hideProgress();
    }

    public FacebookImportPresenter(TimelineUser timelineUser, FacebookImportView view) {
        this.timelineUser = timelineUser;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    public void startImport() {
        if (AccessToken.getCurrentAccessToken() != null) {
            // Expired images are cleared before the hasImages check below, so an expired cache
            // counts as empty and leads to a new fetch rather than being reported as existing.
            new ImageRepository(AccessToken.getCurrentAccessToken().getUserId()).clearIfExpired();
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A missing token also leads to fetchMedia, which then passes the null token on to
        // loadPosts.
        if (token == null ||
                !new ImageRepository(token.getUserId()).hasImages()) {
            fetchMedia();
        } else {
            // Both branches report cached images with the flag true, but progress is hidden only
            // when no saved project of this product type exists.
            if (ProjectRepository.listIdsByProductType(timelineUser.productType().getId()).isEmpty()) {
                view.onImportFinished(timelineUser, true);
                view.hideProgress();
            } else {
                view.onImportFinished(timelineUser, true);
            }
        }
    }

    public void stop() {
        disposables.clear();
    }

    private void fetchMedia() {
        FacebookFetcher fetcher = new FacebookFetcher();
        // subscribeOn runs the network work on the IO scheduler, and observeOn delivers the
        // callbacks on the Android main thread so the view can be touched.
        disposables.add(fetcher.loadPosts(AccessToken.getCurrentAccessToken(), view.getProgressView())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LoggingObserver<List<ImageEntry>>() {
                    @Override
                    public void onNext(List<ImageEntry> images) {
                        // The flag false marks a fresh download; the loaded list itself is not
                        // handed to the view.
                        view.onImportFinished(timelineUser, false);
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        view.hideProgress();
                        // A null throwable gives an empty message; otherwise the throwable's own
                        // message is shown.
                        view.showError(t == null? "" : t.getMessage());
                    }
                }));
    }
}
