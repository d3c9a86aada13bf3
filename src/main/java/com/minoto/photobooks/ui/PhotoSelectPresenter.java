/*
 * Drives a photo-picking screen that loads albums from four sources (device, Facebook, Instagram,
 * Google), shows them through a PhotoSelectView, and tracks the user's picks in selectedImages.
 * init must run first because it sets the view and the min/max limits that every other method
 * reads. switchSource or onResume then chooses a source. Each source loads asynchronously and
 * reports back through observers that drop their result if sourceType has changed in the meantime.
 * onConfirm downloads any selected image not yet stored locally on an io thread, then
 * finishSelection sorts the images, logs counts and hands their paths back to the view. onPause
 * disposes the subscriptions held in disposables.
 */
package com.minoto.photobooks.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.analytics.tracking.events.InstagramEvents;
import com.minoto.analytics.tracking.events.PhotoEvents;
import com.minoto.analytics.tracking.events.limit.LimitEvents;
import com.minoto.appbase.common.LocalAlbumLoader;
import com.minoto.appbase.common.SimilarImageSelector;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.appbase.common.ui.activity.ASSelectAlbumActivity;
import com.minoto.appbase.common.ui.activity.ASSelectedPhotosActivity;
import com.minoto.appbase.common.ui.activity.AutoSelectedImagesActivity;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.model.Prefs.AlbumPrefs;
import com.minoto.common.utils.StringResources;
import com.minoto.network.exception.InstagramTokenInvalidException;
import com.minoto.network.util.NetworkUtils;
import com.minoto.photobooks.R;
import com.minoto.productbase.album.AlbumDirectory;
import com.minoto.productbase.album.AlbumSourceChecks;
import com.minoto.productbase.album.AlbumVO;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.productbase.model.project.ProjectOnSelectPhotosAction;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.productbase.ui.model.SelectPhotosOrderBy;
import com.minoto.resources.loader.WebFileDownloader;
import com.minoto.timeline.facebook.FacebookFetcher;
import com.minoto.timeline.facebook.FacebookLoginHelper;
import com.minoto.timeline.instagram.model.InsAccessToken;
import com.minoto.timeline.instagram.model.InsImageGetter;
import com.minoto.timeline.instagram.model.InsSession;
import com.minoto.timeline.model.ImageEntry;
import com.minoto.timeline.model.albums.AlbumRepository;
import com.minoto.timeline.model.albums.ImageRepository;
import com.minoto.timeline.ui.activity.InstagramSignInActivity;
import com.minoto.timeline.ui.service.TimelineUpdateReceiver;
import com.minoto.timeline.ui.service.TimelineUpdateService;
import com.minoto.uilib.activity.BaseActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Presents the photo select activity.
 */
public class PhotoSelectPresenter
{
    /**
     * Everything the presenter asks of the screen: visibility of content, sign-in, error and empty
     * states, the grid and per-tile refreshes, and launching activities for results. getActivity
     * supplies the context for intents, prefs and network checks, and isDestroyed is checked
     * before late asynchronous results are applied.
     */
    public interface PhotoSelectView
    {
        void showSignIn(int sourceType);

        void showErrorRes(int errorTitle, int errorSubtitle);

        void setupPhotoGrid(int spanCount, boolean selectable);

        void showFacebookError(FacebookException error);

        void setTitle(String title);

        void setAlbumHeader(String prefix, String name, int count, boolean showAction, boolean showSecondAction);

        void returnSelectedPaths(ArrayList<String> paths, String replaceKey, boolean finish);

        void showImages(List<AlbumImageVO> images, boolean showDate, boolean multiSelect);

        void setNeededCountVisible(boolean visible);

        Activity getActivity();

        void refreshItem(int position);

        void setCountText(String countText);

        void setSelectedDescVisible(boolean visible);

        void setSourceSelected(int sourceType);

        void showToast(String message);

        void setAutoSelectVisible(boolean visible);

        void setSelectedCount(String selected);

        void setSelectionComplete(boolean selectionComplete);

        void showAlbumPicker();

        void setNextButtonText(String text);

        void setTabsVisible(boolean visible);

        void trackFacebookLinkStart();

        void showErrorText(String error);

        void setRefreshEnabled(boolean enabled);

        void trackFacebookLinkSuccess();

        void showContent();

        void hideContent();

        boolean isDestroyed();

        void hideSignIn();

        void hideAlbumHeader();

        void scrollToTop();

        void showEmptyView();

        void hideAlbumImages();

        void hideError();

        void hideEmptyView();

        void showAlbumImages();

        void showAlreadySelected();

        void stopDragging();

        void startActivityForResult(Intent intent, int code);

        void showLoadMore();

        void showLoading();

        void showEndOfList();

        void hideLoading();
    }

    /**
     * Log tag passed to ErrorLogger calls.
     */
    private static final String TAG = PhotoSelectPresenter.class.getSimpleName();

    /**
     * The Facebook and Google album observers and the download observer are added here. onPause
     * clears it, which disposes them, so results arriving after a pause are not delivered.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Album list of the current source. It feeds the album picker and autoSelectPhotos, and each
     * source's loader replaces it.
     */
    private ArrayList<AlbumVO> albums;
    /**
     * Album whose images back every grid position. togglePhoto, selectRange, drag selection and
     * the count lookups all index into currentAlbum.images.
     */
    private AlbumVO currentAlbum;
    private PhotoSelectView view;
    /**
     * Observers compare this with their own source number and ignore results once the user has
     * switched sources.
     */
    private int sourceType = 0;     // 0 device, 1 Facebook, 2 Instagram, 3 Google

    /**
     * Insertion-ordered selection. Membership follows AlbumImageVO equality, and addSelected or
     * removeSelected change it so that the count text stays current.
     */
    private LinkedHashSet<AlbumImageVO> selectedImages = new LinkedHashSet<>();
    /**
     * Paths of images in use elsewhere. The set is synchronized and is only ever added to, in
     * init.
     */
    private Set<String> disabledPaths = Collections.synchronizedSet(new LinkedHashSet<String>());

    private boolean singlePhoto;     // Only one photo allowed, single select mode
    /**
     * Usage count per image path from the caller. It may be null, and getCountForPosition then
     * reports 0.
     */
    private HashMap<String, Integer> counts;
    /**
     * Number of images the auto-select feature is asked to find.
     */
    private int targetCount;
    /**
     * Upper limit for multi-select. Integer.MAX_VALUE is treated as no maximum when init builds
     * the header.
     */
    private int maxCount;
    private boolean closeRightNow;

    /**
     * Set by selectRange and onSelectStart. onSelectDragged builds each range from here to the
     * current drag position.
     */
    private int anchorIndex;    // Index of first image for range start
    /**
     * Chosen at drag start from the anchor's state. When true, the whole drag removes images
     * instead of adding them.
     */
    private boolean deselecting; // Range action
    private Map<AlbumImageVO, Boolean> selectionCache = new HashMap<>();
    /**
     * Drag position seen by the previous onSelectDragged call. It widens the refresh window so
     * tiles that left the range are redrawn.
     */
    private int lastEnd;
    /**
     * Copy of the selection at drag start. Images that leave the dragged range are put back if
     * they were in it.
     */
    private LinkedHashSet<AlbumImageVO> snapshot;
    private int requiredCount;
    /**
     * Selection state last pushed to each grid position during a drag. A null map means no drag is
     * in progress, and onSelectDragged then returns early.
     */
    private Map<Integer, Boolean> selectionStates;
    /**
     * Images covered by the previous drag step. It is compared with the new range to undo
     * positions the drag has moved away from.
     */
    private List<AlbumImageVO> lastRange;
    private boolean selectionEmpty;

    private FacebookLoginHelper facebookHelper;
    private AlbumRepository googleAlbumRepository;
    private FacebookFetcher facebookFetcher;
    private TimelineUpdateReceiver updateReceiver;
    private ProjectOnSelectPhotosAction selectAction;
    private String replaceKeyId;
    private SelectPhotosOrderBy orderBy;
    private HashMap<String, String> metadata;

    /**
     * Key passed to every analytics event and to the Instagram sign-in intent.
     */
    private String getSourceKey()
    {
        return "";
    }

    /**
     * Only the device source is reloaded on resume. switchSource(0) reads the albums again and
     * reselects the saved album.
     */
    public void onResume()
    {
        if (sourceType == 0) {
            switchSource(0);
        }
    }

    /**
     * The receiver is unregistered and set to null so that startTimelineUpdate registers a fresh
     * one on the next Instagram load.
     */
    public void onPause()
    {
        disposables.clear();
        if (updateReceiver != null) {
            updateReceiver.unregister(view.getActivity());
            updateReceiver = null;
        }
    }

    /**
     * Each request-code block below is checked on its own. facebookHelper then receives every
     * result last, so its login flow can finish whichever code arrived.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Album picked
        if (requestCode == 1 && resultCode == 1) {
            AlbumVO album = (AlbumVO) data.getParcelableExtra("INTENT_EXTRA_ALBUM");
            if (album != null) {
                view.scrollToTop();
                // On the device source the album id is saved and the list is reloaded; setAlbums
                // then prefers the album with the saved id. Instagram has no branch here because
                // showAlbumContent hides the header actions for that source.
                if (sourceType == 0) {
                    saveAccount(album.id);
                    switchSource(sourceType);
                } else if (sourceType == 1) {
                    loadFacebookAlbum(album, true);
                } else if (sourceType == 3) {
                    loadGoogleAlbum(album, true);
                }
            }
        }
        // Selected photos reviewed
        if (requestCode == 2 && resultCode == 1) {
            // The review screen returns the images the user kept. Every other selected image is
            // deselected.
            LinkedHashSet<AlbumImageVO> retained = ASSelectedPhotosActivity.getSelectedImages(data);
            retainSelection(retained);
        }

        // Auto selection accepted
        if (requestCode == 5 && resultCode == 1) {
            LinkedHashSet<AlbumImageVO> retained = AutoSelectedImagesActivity.getSelectedImages(data);
            finishSelection(retained);
        }

        // Instagram sign in
        if (requestCode == 3 && (new InsSession().get()) != null) {
            InstagramEvents.successToInstagram(getSourceKey());
            fetchInstagramImages();
        }
        // Google account picked
        if (requestCode == 4 && data != null) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            AlbumPrefs.setLastGoogleAccount(view.getActivity(), accountName);
            loadGoogleAlbums();
        }
        // Google permission granted or denied
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                loadGoogleAlbums();
            } else {
                view.showAlbumImages();
                view.showSignIn(3);
            }
        }
        // facebookHelper is created only by signInFacebook, so results are forwarded only after a
        // Facebook login has begun.
        if (facebookHelper != null) {
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Must be called once, before any other method, because view, the limits and the preselected
     * images are all set here.
     */
    public void init(PhotoSelectView view, PhotoSelector.SelectPhotosArgs args)
    {
        this.view = view;

        targetCount = args.getAutoSelectImageCount();
        orderBy = args.getOrderBy();
        selectAction = args.getNextAction();
        replaceKeyId = args.getReplaceImageKeyId();
        closeRightNow = args.isCloseActivityRightNow();

        // Add disabled paths
        ArrayList<String> disabled = args.getDisabledImages();
        if (disabled != null) {
            // Disabled paths go into disabledPaths, which isPositionDisabled and isPathDisabled
            // treat as in use elsewhere. These images can never be toggled or drag-selected here.
            disabledPaths.addAll(disabled);
        }

        // Selected files, before the actual images are retrieved
        selectedImages.clear();
        AlbumImageVO image;
        // Each preselected path is wrapped as a "local" image before any album loads. The count
        // and the confirm check therefore include these paths from the start.
        for (String path :  args.getSelectedImages()) {
            image = new AlbumImageVO("local", new File(path));
            selectedImages.add(image);
        }
        // Usage counts per image path
        counts = args.getUsedImages();
        selectionEmpty = (selectedImages == null || selectedImages.isEmpty())
                && (disabledPaths == null || disabledPaths.isEmpty());
        this.requiredCount = args.getMinSelectSize();
        this.maxCount = args.getMaxSelectSize();
        metadata = args.getOptions();
        // Single-select mode is derived only from a maximum of 1. togglePhoto then replaces the
        // previous pick instead of adding.
        singlePhoto = (maxCount == 1);

        // Show header
        String headerTitle;
        // Examples: max 1 gives the one-photo title; min 3 and max 10 give the range title with 3
        // and 10; min 5 and max 5 give the n-photos title with 5; no maximum with min 1 gives the
        // plain title; no maximum with min 4 gives the n-photos title with 4.
        if (maxCount == 1) {
            headerTitle = StringResources.getString(R.string.select_1_photo);
        } else if (maxCount != Integer.MAX_VALUE) {
            if (requiredCount == maxCount) {
                headerTitle = StringResources.getFormattedString(R.string.select_n_photos, requiredCount);
            } else {
                headerTitle = StringResources.getFormattedString(R.string.select_a_range_of_photos, requiredCount, maxCount);
            }
        } else { // No maximum
            if (requiredCount == 1) {
                headerTitle = StringResources.getString(R.string.select_photos);
            } else {
                headerTitle = StringResources.getFormattedString(R.string.select_n_photos, requiredCount);
            }
        }
        view.setTitle(headerTitle);
        String doneTitle = StringResources.getString(args.getDoneTitleText());
        view.setNextButtonText(doneTitle);

        // Show that more photos must be selected
        view.setCountText(StringResources.getFormattedString(R.string.n_photos_needed, requiredCount));
        // The needed-count text is shown only in multi-select mode and only when more than one photo is
        // required.
        boolean neededCountVisible = !singlePhoto && requiredCount > 1 && args.isShowSelectNeededDesc();
        view.setNeededCountVisible(neededCountVisible);

        // The selected-count text is allowed only when more than one image can be picked.
        boolean selectedDescVisible = maxCount > 1 && args.isShowSelectedDesc();
        view.setSelectedDescVisible(selectedDescVisible);
        view.setSelectionComplete(false);
        // The grid has four columns and is marked selectable only in multi-select mode.
        view.setupPhotoGrid(4, !singlePhoto);

        // Shows the count of preselected images and sets tab visibility from it.
        updateCount();
    }

    /**
     * Receives one page of a Google album's images. The page's images are appended to
     * currentAlbum, and an empty page token from the repository marks the last page.
     */
    private final class GoogleAlbumObserver extends LoggingObserver<AlbumVO>
    {
        @Override
        public void onNext(AlbumVO result)
        {
            onAlbumLoaded(result);
        }

        public void onAlbumLoaded(AlbumVO album)
        {
            // Stale result: the user has switched away from Google since this load started.
            if (sourceType != 3) {
                return;
            }
            hideLoadingIndicator();
            if (!view.isDestroyed()) {
                if (album != null) {
                    // fetchGoogleAlbum loads into a copy, so the loaded album's fields are copied
                    // into the displayed album and the page's images are appended to its list.
                    // loadGoogleAlbum cleared that list beforehand for a fresh load.
                    currentAlbum.copyFrom(album);
                    if (album.images != null) {
                        currentAlbum.images.addAll(album.images);
                    }
                    showAlbumContent();
                }
                // An empty page token means no further page exists. Otherwise nothing more is
                // shown here; reloadAlbum shows load-more and fetches the next page.
                if (TextUtils.isEmpty(getGoogleAlbumRepository().getPageToken())) {
                    view.showEndOfList();
                }
            }
        }

        @Override
        public void onComplete()
        {
            hideLoadingIndicator();
        }

        @Override
        public void onError(Throwable e)
        {
            hideLoadingIndicator();
            showNetworkError();
        }
    }

    /**
     * Receives the Google album list, opens the first album and keeps the access token so that it
     * can be invalidated if the load fails.
     */
    private final class GoogleAlbumListObserver extends LoggingObserver<ArrayList<AlbumVO>>
    {
        private String accessToken;

        @Override
        public void onNext(ArrayList<AlbumVO> result)
        {
            onAlbumListLoaded(result);
        }

        /**
         * The token given here may still be null; loadGoogleAlbums overwrites it inside map with
         * the token actually fetched.
         */
        GoogleAlbumListObserver(String accessToken1)
        {
            this.accessToken = accessToken1;
        }

        @Override
        protected void onStart()
        {
            showLoadingIndicator();
        }

        /**
         * The first album in the list becomes current. An empty list shows the no-album message
         * with a subtitle of 0.
         */
        public void onAlbumListLoaded(ArrayList<AlbumVO> albums1)
        {
            if (sourceType != 3) {
                return;
            }
            albums = albums1;
            currentAlbum = null;
            // If the view is already destroyed, currentAlbum stays null and the no-album branch
            // below runs.
            if (!view.isDestroyed() && albums != null && !albums.isEmpty()) {
                currentAlbum = albums.get(0);
            }
            if (currentAlbum != null) {
                loadGoogleAlbum(currentAlbum, false);
            } else {
                hideLoadingIndicator();
                showMessage(R.string.no_album, 0);
            }
        }

        /**
         * The token is removed from AccountManager's cache so that the next getToken call does not
         * return the same one. Any failure in doing so is swallowed so that the network error
         * still appears.
         */
        @Override
        public void onError(Throwable e)
        {
            try {
                AccountManager.get(PhotoSelectPresenter.this.view.getActivity()).invalidateAuthToken("com.google", accessToken);
                ErrorLogger.error(TAG, "invalidateAuthToken", e);
            } catch (Throwable ex) {
            }

            hideLoadingIndicator();
            showNetworkError();
        }

        @Override
        public void onComplete()
        {
        }
    }

    /**
     * Receives one page of a Facebook album and appends it to currentAlbum. It decides between
     * load-more and end-of-list by comparing the loaded count with the album's imageCount.
     */
    private final class FacebookAlbumObserver extends LoggingObserver<AlbumVO>
    {
        @Override
        public void onNext(AlbumVO result)
        {
            onAlbumLoaded(result);
        }

        public void onAlbumLoaded(AlbumVO album)
        {
            if (sourceType != 1) {
                return;
            }
            if (!view.isDestroyed()) {
                if (album != null) {
                    currentAlbum.copyFrom(album);
                    if (album.images != null) {
                        currentAlbum.images.addAll(album.images);
                    }
                    showAlbumContent();
                }
                // Example: imageCount 120 with 80 images loaded shows load-more; once 120 are
                // loaded, or a page comes back empty, end-of-list is shown.
                if (album == null || album.images == null || album.images.isEmpty()
                    || currentAlbum.images.size() >= currentAlbum.imageCount) {
                    view.showEndOfList();
                } else {
                    view.showLoadMore();
                }
            }
        }

        @Override
        public void onComplete()
        {
            hideLoadingIndicator();
        }

        @Override
        public void onError(Throwable e)
        {
            hideLoadingIndicator();
            showNetworkError();
        }
    }

    /**
     * Receives the Facebook album list and opens the album whose type contains "timeline" in any
     * letter case, falling back to the first album.
     */
    private final class FacebookTimelineObserver extends LoggingObserver<ArrayList<AlbumVO>>
    {
        @Override
        public void onNext(ArrayList<AlbumVO> result)
        {
            onAlbumListLoaded(result);
        }

        @Override
        protected void onStart()
        {
            showLoadingIndicator();
        }

        public void onAlbumListLoaded(ArrayList<AlbumVO> albums1)
        {
            if (sourceType != 1) {
                return;
            }
            albums = albums1;
            currentAlbum = null;
            if (!view.isDestroyed() && albums != null && !albums.isEmpty()) {
                // Default to the timeline album
                for (AlbumVO album : albums) {
                    if (!TextUtils.isEmpty(album.type) && album.type.toLowerCase().contains("timeline")) {
                        currentAlbum = album;
                        break;
                    }
                }
                // Fallback to first
                if (currentAlbum == null) {
                    currentAlbum = albums.get(0);
                }
            }
            if (currentAlbum != null) {
                loadFacebookAlbum(currentAlbum, false);
            } else {
                hideLoadingIndicator();
                showMessage(R.string.no_album, 0);
            }
        }

        @Override
        public void onError(Throwable e)
        {
            hideLoadingIndicator();
            showNetworkError();
        }
    }

    /**
     * Hides content and sign-in but keeps the image area visible. Facebook and Google use this
     * while a fresh album loads.
     */
    private void clearContent()
    {
        view.hideContent();
        view.hideSignIn();
        view.showAlbumImages();
    }

    /**
     * Normal state: content shown, sign-in hidden, images visible.
     */
    private void showAlbumContainer()
    {
        view.showContent();
        view.hideSignIn();
        view.showAlbumImages();
    }

    /**
     * Not-signed-in state for the given source: content hidden and that source's sign-in prompt
     * shown.
     */
    private void showSourceState(int sourceType)
    {
        view.hideContent();
        view.showSignIn(sourceType);
        view.showAlbumImages();
    }

    private void showNetworkError()
    {
        showMessage(R.string.network_error_title, R.string.network_error_subtitle);
    }

    private void showDefaultMessage()
    {
        showMessage(0, 0);
    }

    /** Shows a title and subtitle message in place of the content. */
    private void showMessage(int title, int subtitle)
    {
        view.hideContent();
        view.hideSignIn();
        view.showErrorRes(title, subtitle);
    }

    /**
     * Header prefix by source: 0 Device, 1 Facebook, 2 Instagram, 3 Google. Header actions are
     * hidden for Instagram, which has one built album. Device and Instagram are never paged by
     * reloadAlbum, so their end-of-list is shown at once. Dates are hidden for Google images.
     */
    private void showAlbumContent()
    {
        showAlbumContainer();
        String localPrefix = "";
        if (sourceType == 0) {
            localPrefix = "Device > ";
        } else if (sourceType == 1) {
            localPrefix = "Facebook > ";
        } else if (sourceType == 2) {
            localPrefix = "Instagram > ";
        } else if (sourceType == 3) {
            localPrefix = "Google > ";
        }
        boolean showActions = sourceType != 2;
        view.setAlbumHeader(localPrefix, currentAlbum.name, currentAlbum.imageCount, showActions, showActions);
        if (sourceType == 0 || sourceType == 2) {
            view.showEndOfList();
        }
        if (currentAlbum.images == null || currentAlbum.images.isEmpty()) {
            view.hideAlbumImages();
            view.hideError();
        } else {
            boolean showDate = sourceType != 3;
            view.showImages(currentAlbum.images, showDate, !singlePhoto);
            view.showEmptyView();
            view.hideEmptyView();
        }
    }

    public ArrayList<AlbumVO> getAlbums()
    {
        return albums;
    }

    /** Keep the given selection. */
    public void retainSelection(LinkedHashSet<AlbumImageVO> retained)
    {
        List<AlbumImageVO> unselected = new ArrayList<>();
        for (AlbumImageVO image : selectedImages) {
            if (!retained.contains(image)) {
                unselected.add(image);
            }
        }
        for (AlbumImageVO image : unselected) {
            deselectImage(image);
        }
    }

    /**
     * True only for an in-range position whose path is in disabledPaths. An empty album or a
     * position out of range gives false.
     */
    public boolean isPositionDisabled(int position)
    {
        if (!hasAlbumPhotos()) {
            return false;
        }
        if (position >= 0 && position < currentAlbum.images.size()) {
            AlbumImageVO image1 = currentAlbum.images.get(position);
            return disabledPaths.contains(image1.path);
        } else {
            return false;
        }
    }

    /**
     * Example: with counts {a: 2} and the image at the position having path a, the result is 2; an
     * unknown path, a null map or an out-of-range position gives 0.
     */
    public int getCountForPosition(int position)
    {
        if (!hasAlbumPhotos()) {
            return 0;
        }
        if (counts == null) {
            return 0;
        }
        if (position >= 0 && position < currentAlbum.images.size()) {
            AlbumImageVO image1 = currentAlbum.images.get(position);
            return !counts.containsKey(image1.path) ? 0 : counts.get(image1.path);
        } else {
            return 0;
        }
    }

    private boolean hasAlbumPhotos()
    {
        return currentAlbum != null && currentAlbum.images != null && !currentAlbum.images.isEmpty();
    }

    private boolean isPathDisabled(String path)
    {
        return disabledPaths.contains(path);
    }

    /**
     * @param position Index of image in list
     * @return True if position is selected
     */
    public boolean refreshSelection(int position)
    {
        if (!hasAlbumPhotos()) {
            return false;
        }
        if (position >= 0 && position < currentAlbum.images.size()) {
            AlbumImageVO image = currentAlbum.images.get(position);
            boolean selected = isImageSelected(image);
            selectionCache.put(image, selected);
            return selected;
        } else {
            return false;
        }
    }

    /**
     * An out-of-range position gives a null image, and contains(null) on the set is false, so such
     * positions read as unselected.
     */
    private boolean isSelectedAtIndex(int position)
    {
        AlbumImageVO image = getImageAt(position);
        return isImageSelected(image);
    }

    private boolean isImageSelected(AlbumImageVO image)
    {
        return selectedImages.contains(image);
    }

    private AlbumImageVO getImageAt(int position)
    {
        if (!hasAlbumPhotos()) {
            return null;
        }
        if (position >= 0 && position < currentAlbum.images.size()) {
            return currentAlbum.images.get(position);
        } else {
            return null;
        }
    }

    /**
     * Every selection change goes through this method or removeSelected, so the count text and tab
     * visibility follow each change.
     */
    private void addSelected(AlbumImageVO image)
    {
        selectedImages.add(image);
        updateCount();
    }

    private void removeSelected(AlbumImageVO image)
    {
        selectedImages.remove(image);
        updateCount();
    }

    /**
     * Removes the image and redraws its tile if it is in the current album.
     */
    private void deselectImage(AlbumImageVO image)
    {
        removeSelected(image);
        notifyItemChanged(image);
    }

    /**
     * Maps an image back to its grid position.
     */
    private void notifyItemChanged(AlbumImageVO image)
    {
        if (!hasAlbumPhotos()) {
            return;
        }
        // indexOf returns -1 for an image that is not in the current album, e.g. one picked from
        // another source; nothing is refreshed then.
        int changed = currentAlbum.images.indexOf(image);
        if (changed != -1) {
            view.refreshItem(changed);
        }
    }

    /**
     * Shows the selected count and toggles the source tabs against requiredCount.
     */
    protected void updateCount()
    {
        int count = selectedImages.size();
        view.setSelectedCount(StringResources.getFormattedString(R.string.n_photos_selected, count));
        // The source tabs stay visible while the count is at least requiredCount; a requiredCount of 0
        // keeps them always visible.
        view.setTabsVisible(count >= requiredCount);
    }

    /**
     * True once at least requiredCount images are picked. onConfirm proceeds only then; maxCount
     * is not checked here.
     */
    private boolean isSelectionFull()
    {
        return selectedImages.size() >= requiredCount;
    }

    /**
     * Opens the review screen with the live selection. Its result, request code 2, comes back
     * through retainSelection.
     */
    public void openPhotoPicker()
    {
        Intent intent = ASSelectedPhotosActivity.createIntent(view.getActivity(), getSelectedImages());
        view.startActivityForResult(intent, 2);
    }

    /**
     * The device source has no sign-in, so nothing happens for it.
     */
    public void signInForSource()
    {
        if (sourceType == 1) {
            signInFacebook();
        } else if (sourceType == 2) {
            launchInstagramSignIn();
        } else if (sourceType == 3) {
            launchGoogleAccountPicker();
        }
    }

    /**
     * Selects or deselects given position, depending on its current state
     */
    public void togglePhoto(int position)
    {
        if (!hasAlbumPhotos()) {
            return;
        }
        if (position >= 0 && position < currentAlbum.images.size()) {
            // A path held in disabledPaths blocks the tap entirely; only images outside that set
            // can change state.
            if (isPositionDisabled(position)) { // In use elsewhere
                view.showAlreadySelected();
            } else {
                AlbumImageVO image = currentAlbum.images.get(position);
                if (isImageSelected(image)) {
                    removeSelected(image);
                } else if (singlePhoto) {
                    // Only the first image in insertion order is deselected before the new one is
                    // added.
                    if (!selectedImages.isEmpty()) {
                        AlbumImageVO previousImage = selectedImages.iterator().next();
                        deselectImage(previousImage);
                    }
                    addSelected(image);
                } else {
                    if (selectedImages.size() >= maxCount) {
                        showLimitMessage();
                    } else {
                        addSelected(image);
                    }
                }
                // The tapped tile is redrawn even when the limit blocked the change.
                notifyItemChanged(image);
            }
        }
    }

    private void showLoadingIndicator()
    {
        view.showLoading();
    }

    private void hideLoadingIndicator()
    {
        view.hideLoading();
    }

    /** Notifies the user that the maximum number of selected images has been reached. */
    private void showLimitMessage()
    {
        LimitEvents.limitReached(getSourceKey(), maxCount);
        view.showToast(StringResources.getFormattedString(R.string.select_photo_have_more_than_n, maxCount));
    }

    /**
     * Example: start 2, end 5, selected true, maxCount 4 with 2 already picked. Positions 2 and 3
     * are added, then at position 4 the size is 4, so the limit toast appears and the loop stops.
     * Each change goes through togglePhoto, which flips state; that matches the target here
     * because only positions whose state differs are touched.
     */
    public void selectRange(int start, int end, boolean selected)
    {
        if (!hasAlbumPhotos()) {
            return;
        }
        anchorIndex = start;
        // Runs from start to end inclusive, but never past the last image. At the first position
        // that would exceed maxCount it stops, and later positions stay unchanged. Positions whose
        // path is in disabledPaths are skipped.
        for (int position = start; position <= end && position < currentAlbum.images.size(); position++) {
            if (isSelectedAtIndex(position) != selected) {
                if (!isPositionDisabled(position)) {
                    // Select or deselect position
                    if (selected && selectedImages.size() >= maxCount) {
                        showLimitMessage();
                        break;
                    } else {
                        togglePhoto(position);
                    }
                }
            } // Else already in use
        }
    }

    /**
     * Begins drag selection range by setting anchor.
     * Creates a snapshot of current selected images in order to be able to restore it
     * if range hovers back over old selection.
     */
    public void onSelectStart(int position)
    {
        anchorIndex = position;
        // View at anchor index is selected
        deselecting = isSelectedAtIndex(position);
        // Or position is in use by another slot
        if (deselecting || !isPositionDisabled(position)) {
            snapshot = new LinkedHashSet<>(selectedImages);
            selectionStates = new HashMap<>();
            lastRange = null;
        } else {
            view.showAlreadySelected();
            view.stopDragging();
        }
    }

    /**
     * Selects or deselects range, deselecting all if anchor already selected.
     */
    public void onSelectDragged(int position)
    {
        if (!hasAlbumPhotos()) {
            return;
        }
        if (anchorIndex < 0 || anchorIndex >= currentAlbum.images.size()) {
            return;     // Invalid
        }
        if (selectionStates == null) {
            return;     // No drag in progress
        }
        // Select the new range only
        List<AlbumImageVO> range = getImagesInRange(anchorIndex, position);
        if (lastRange != null && !lastRange.isEmpty()) {
            for (AlbumImageVO image : lastRange) {
                if (!range.contains(image)) { // Outside range this time
                    if (snapshot.contains(image)) { // was previously selected
                        // A snapshot image is restored only if its path is not in disabledPaths,
                        // so an image held by another slot is never added back.
                        if (!isPathDisabled(image.path)) { // not in use by another slot
                            addSelected(image);
                        }
                    } else {
                        removeSelected(image);
                    }
                }
            }
        }
        // In deselecting mode, images inside the range are removed even if they were in the
        // snapshot. They return only once the drag leaves them.
        for (AlbumImageVO image : range) {
            if (deselecting) { // Currently being deselected
                removeSelected(image);
            } else {    // Currently being selected
                // Skip images in use by another slot
                if (!isPathDisabled(image.path)) {
                    addSelected(image);
                }
            }
        }
        // If the range pushed the selection over maxCount, images are removed from the high-index
        // end of the range, the drag stops and the limit toast appears.
        if (trimSelection(range)) {
            view.stopDragging();
            showLimitMessage();
        }

        // Refresh positions whose state changed
        int start = Math.min(anchorIndex, position);
        int end = Math.max(anchorIndex, position);
        if (lastRange != null) {
            start = Math.min(start, lastEnd);
            end = Math.max(end, lastEnd);
        }
        // Only positions whose state differs from the last state pushed are redrawn. A position
        // seen for the first time is always redrawn.
        for (int i = start; i <= end; i++) {
            Boolean lastState = selectionStates.get(i);
            boolean newState = isSelectedAtIndex(i);
            if (lastState == null || newState != lastState) {
                view.refreshItem(i);
                selectionStates.put(i, newState);
            }
        }
        lastRange = range;
        lastEnd = position;
    }

    /**
     * Removes from list end until size <= max
     * @return True if selection was trimmed
     */
    private boolean trimSelection(List<AlbumImageVO> range)
    {
        boolean trimmed = false;
        for (int i = range.size()-1; i >= 0; i--) {
            if (selectedImages.size() > maxCount) {
                removeSelected(range.get(i));
                trimmed = true;
            } else {
                break;
            }
        }
        return trimmed;
    }

    /**
     * Bounds are inclusive and may come in either order. Example: (6, 2) yields the images at
     * positions 2 through 6 in ascending order.
     */
    private List<AlbumImageVO> getImagesInRange(int first, int last)
    {
        List<AlbumImageVO> range = new ArrayList<>();
        int reversed;
        if (first > last) {
            reversed = last;
            last = first;
            first = reversed;
        }
        for (int i = first; i <= last; i++) {
            range.add(currentAlbum.images.get(i));
        }
        return range;
    }

    /** Returns all images, whether or not downloaded. */
    public LinkedHashSet<AlbumImageVO> getSelectedImages()
    {
        return selectedImages;
    }

    public boolean isSingleSelect()
    {
        return singlePhoto;
    }

    /**
     * Example: requiredCount 3 with 2 picked shows the at-least toast with 3; at 3 or more picked
     * the download starts.
     */
    public void onConfirm()
    {
        if (isSelectionFull()) {
            downloadSelectedImages();
        } else if (requiredCount == 1) {
            view.showToast(StringResources.getFormattedString(R.string.select_photo_at_least_n, 1));
        } else {
            view.showToast(StringResources.getFormattedString(R.string.select_photo_at_least_n, requiredCount));
        }
    }

    /**
     * defer postpones downloadMissing until subscription, so it runs on the io scheduler rather
     * than the calling thread. A thrown exception is re-wrapped keeping only its message.
     */
    private void downloadSelectedImages()
    {
        showLoadingIndicator();
        // Must use defer for subscription time not creation time
        Observable<Void> result = Observable.defer(new Callable<ObservableSource<? extends Void>>()
        {
            @Override
            public Observable<? extends Void> call() throws Exception
            {
                return copySelection();
            }

            private Observable<? extends Void> copySelection() throws Exception
            {
                try {
                    downloadMissing(selectedImages);
                    return Observable.empty();
                } catch (Exception e) {
                    return Observable.error(new Throwable(e.getMessage()));
                }
            }
        });
        LoggingObserver<Void> rep = new LoggingObserver<Void>()
        {
            @Override
            public void onComplete()
            {
                // downloadMissing does not report failures, so completion checks again that every
                // image is local before finishing.
                hideLoadingIndicator();
                if (allImagesLocal()) {
                    finishSelection(PhotoSelectPresenter.this.selectedImages);
                } else {
                    showDownloadError();
                }
            }

            @Override
            public void onError(Throwable e)
            {
                hideLoadingIndicator();
                showDownloadError();
            }

            private void showDownloadError()
            {
                if (!NetworkUtils.isConnected(view.getActivity())) {
                    view.showErrorText(StringResources.getString(R.string.offline_error_message));
                } else {
                    view.showErrorText("Download images failed, please try again later.");
                }
            }
        };
        // Added before subscribing so that onPause can dispose the download's callbacks.
        disposables.add(rep);
        result
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rep);
    }

    /**
     * True for an empty selection.
     */
    private boolean allImagesLocal()
    {
        for (AlbumImageVO image : selectedImages) {
            if (!image.localAvailable()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works on a sorted copy, counts Instagram and Facebook images for the analytics event, runs
     * the project's select action, then returns the paths in sorted order with the replace key.
     */
    private void finishSelection(LinkedHashSet<AlbumImageVO> selectedImages2)
    {
        List<AlbumImageVO> selected = new ArrayList<>(selectedImages2);
        sortImages(selected);
        ArrayList<String> result = new ArrayList<>();
        int ins = 0;
        int fb = 0;
        for (AlbumImageVO image : selected) {
            result.add(image.path);
            if (AlbumSourceChecks.isInstagram(image)) {
                ins++;
            }
            if (AlbumSourceChecks.isFacebook(image)) {
                fb++;
            }
        }
        PhotoEvents.numberOfPhotos(getSourceKey(), selected.size(), fb, ins);
        if (selectAction != null) {
            selectAction.onSelectPhotos(selected, metadata);
        }
        // closeRightNow comes from isCloseActivityRightNow and is passed on as finish.
        view.returnSelectedPaths(result, replaceKeyId, closeRightNow);
    }

    /**
     * Each missing image gets up to five download attempts, stopping at the first success. An
     * image still missing after five attempts is left for allImagesLocal to detect.
     */
    private void downloadMissing(LinkedHashSet<AlbumImageVO> selectedFiles)
    {
        for (AlbumImageVO image : selectedFiles) {
            if (!image.localAvailable()) {
                // Try the download up to five times
                WebFileDownloader loader = new WebFileDownloader(image.url, image.path);
                for (int count = 0; count < 5; count++) {
                    if (loader.download()) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads the stored album id that setAlbums prefers when choosing the album to open.
     */
    private String getSavedAccount()
    {
        return AlbumPrefs.getLastAlbum(view.getActivity());
    }

    /**
     * Stores the album id so that later device loads reopen the same album.
     */
    private void saveAccount(String account)
    {
        AlbumPrefs.setLastAlbum(view.getActivity(), account);
    }

    /**
     * Reloads within the current source without the sign-in checks that switchSource performs.
     * Facebook and Google reload currentAlbum from its first page.
     */
    public void loadSource()
    {
        if (sourceType == 0) {
            loadDeviceAlbums();
        } else if (sourceType == 1) {
            reloadFacebookAlbum();
        } else if (sourceType == 2) {
            reloadInstagram();
        } else if (sourceType == 3) {
            reloadGoogleAlbum();
        }
    }

    public void refresh()
    {
        switchSource(sourceType);
    }

    /**
     * sourceType is set first so that observers from the previous source discard their results.
     * Auto-select is offered only on the device source.
     */
    public void switchSource(int sourceType1)
    {
        sourceType = sourceType1;
        view.setSourceSelected(sourceType1);
        view.scrollToTop();
        // Pull-to-refresh is disabled while Facebook is the selected source.
        view.setRefreshEnabled(sourceType != 1);
        if (sourceType == 0) {
            loadDeviceAlbums();
        } else if (sourceType == 1) {
            loadFacebookAlbumsIfSigned();
        } else if (sourceType == 2) {
            loadInstagram();
        } else if (sourceType == 3) {
            loadGoogle();
        }
        view.setAutoSelectVisible(sourceType == 0);
    }

    /** Stops pending work; on Facebook also resets the message. */
    public void onBack()
    {
        onPause();
        if (sourceType == 1) {
            showDefaultMessage();
        }
    }

    /** Loads the current album again without resetting it. */
    public void reloadAlbum()
    {
        if (sourceType == 1) {
            view.showLoadMore();
            loadAlbumPhotos(currentAlbum, false);
        } else if (sourceType == 3) {
            view.showLoadMore();
            fetchGoogleAlbum(currentAlbum, false);
        }
    }

    /**
     * Opens the album list. The chosen album comes back under request code 1.
     */
    public void openAlbumPicker()
    {
        Intent intent = ASSelectAlbumActivity.createIntent(view.getActivity(), getAlbums());
        view.startActivityForResult(intent, 1);
    }

    /**
     * Dated images are sorted by orderBy; undated ones follow in their original order. Example: [A
     * undated, B dated, C dated] becomes [B and C in orderBy order, then A]. With a null orderBy,
     * the dated images keep their input order.
     */
    private void sortImages(List<AlbumImageVO> images)
    {
        List<AlbumImageVO> dated = new ArrayList<>();
        List<AlbumImageVO> undated = new ArrayList<>();
        for (AlbumImageVO image : images) {
            if (image.date == null) {
                undated.add(image);
            } else {
                dated.add(image);
            }
        }
        if (orderBy != null && !dated.isEmpty()) {
            Collections.sort(dated, orderBy);
        }
        images.clear();
        images.addAll(dated);
        images.addAll(undated);
    }

    private void loadDeviceAlbums()
    {
        // The loader's result is handled here. The view may be gone by the time it arrives, which
        // is checked before any albums are shown.
        new LocalAlbumLoader().loadAlbums(new LoggingObserver()
        {
            @Override
            public void onNext(Object value)
            {
                onAlbumsLoaded((ArrayList<AlbumVO>) value);
            }

            public void onAlbumsLoaded(ArrayList<AlbumVO> value)
            {
                String albumCounts = "";
                for (AlbumVO album : value) {
                    albumCounts = String.format("%s%s", albumCounts, ":" + album.imageCount);
                }
                super.onNext(value);
                if (view.isDestroyed()) {
                    return;
                }
                setAlbums(value);
            }
        });
    }

    /**
     * An empty or null list hides the header and images. Otherwise the album with the saved id is
     * chosen, or the first album; the loop has no break, so the last matching album wins.
     */
    private void setAlbums(ArrayList<AlbumVO> albums1)
    {
        albums = albums1;
        if (albums == null || albums.isEmpty()) {
            showAlbumContainer();
            view.hideAlbumHeader();
            view.hideAlbumImages();
            view.hideError();
        } else {
            String savedAccount = getSavedAccount();
            AlbumVO selected = albums.get(0);
            // Prefer currently set
            for (AlbumVO album : albums) {
                if (TextUtils.equals(savedAccount, album.id)) {
                    selected = album;
                }
            }
            setCurrentAlbum(selected);
        }
    }

    /**
     * Showing the album also saves its id, so the next device load reopens it.
     */
    private void setCurrentAlbum(AlbumVO album)
    {
        if (album == null) {
            return;
        }
        currentAlbum = album;
        showAlbumContent();
        saveAccount(album.id);
    }

    /**
     * Without all three permissions that hasFacebookPermissions checks, the Facebook sign-in
     * prompt is shown instead of loading.
     */
    private void loadFacebookAlbumsIfSigned()
    {
        if (!hasFacebookPermissions()) {
            showSourceState(1);
        } else {
            loadFacebookTimeline();
        }
    }

    /**
     * The helper is created once and reused, so onActivityResult can forward results to it.
     * Cancelling the login shows the album picker.
     */
    private void signInFacebook()
    {
        if (facebookHelper == null) {
            facebookHelper = new FacebookLoginHelper((BaseActivity) view.getActivity());
        }
        view.trackFacebookLinkStart();
        facebookHelper.login(false, new FacebookLoginHelper.LoginCallback()
        {
            @Override
            public void onSuccess()
            {
                view.trackFacebookLinkSuccess();
                loadFacebookTimeline();
            }

            @Override
            public void onCancel()
            {
                view.showAlbumPicker();
            }

            @Override
            public void onError(FacebookException error)
            {
                view.showFacebookError(error);
            }
        });
    }

    private void reloadFacebookAlbum()
    {
        loadFacebookAlbum(currentAlbum, true);
    }

    /** Clears the given album and loads its images from the start. */
    private void loadFacebookAlbum(AlbumVO album, boolean showLoading)
    {
        if (album == null) {
            return;
        }
        if (showLoading) {
            showLoadingIndicator();
        }
        currentAlbum = album;
        clearContent();
        currentAlbum.images.clear();
        currentAlbum.imageCount = 0;
        loadAlbumPhotos(album, true);
    }

    /**
     * The fetcher receives a copy, so the displayed album changes only when FacebookAlbumObserver
     * merges the result on the main thread.
     */
    private void loadAlbumPhotos(AlbumVO album, boolean reset)
    {
        FacebookAlbumObserver sba = new FacebookAlbumObserver();
        disposables.add(sba);
        // Load into a copy of the album
        AlbumVO albumToLoad = new AlbumVO(album.name, album.type);
        albumToLoad.copyFrom(album);
        getFacebookFetcher().loadAlbumPhotos(albumToLoad, reset, sba);
    }

    /**
     * All three permissions must be present on the current access token; a missing token or
     * permission set gives false.
     */
    private boolean hasFacebookPermissions()
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            Set<String> permissions = token.getPermissions();
            if (permissions != null) {
                if (permissions.contains("public_profile") && permissions.contains("user_photos")
                        && permissions.contains("user_posts")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void loadFacebookTimeline()
    {
        FacebookTimelineObserver lsb = new FacebookTimelineObserver();
        disposables.add(lsb);
        getFacebookFetcher().loadAlbums(lsb);
    }

    private FacebookFetcher getFacebookFetcher()
    {
        if (facebookFetcher == null) {
            facebookFetcher = new FacebookFetcher();
        }
        return facebookFetcher;
    }

    /**
     * Not signed in: the network error is shown when offline, otherwise the sign-in prompt. Signed
     * in: saved images are shown at once and a background update starts; with nothing saved,
     * images are fetched directly.
     */
    private void loadInstagram()
    {
        InsAccessToken.InsUser results = new InsSession().get();
        if (results == null) { // Not signed in
            if (!NetworkUtils.isConnected(view.getActivity())) {
                showNetworkError();
            } else {
                showSourceState(2);
            }
        } else { // Signed in
            ImageRepository repo = new ImageRepository(results.id);
            if (repo.hasImages()) {
                // Show saved images, then start an update
                showInstagramPhotos(repo.getImages());
                startTimelineUpdate(results.id);
            } else {
                fetchInstagramImages();
            }
        }
    }

    /**
     * The receiver is registered once and stays until onPause. The update service is started on
     * every call. When the last query arrives, update true sends the user to sign in again;
     * otherwise the repository's images are shown again.
     */
    private void startTimelineUpdate(String id)
    {
        if (updateReceiver == null) {
            updateReceiver = new TimelineUpdateReceiver(id);
            updateReceiver.setListener(new TimelineUpdateReceiver.UpdateListener()
            {
                @Override
                public void onUpdate(boolean update, boolean lastQuery)
                {
                    if (lastQuery && sourceType == 2) {
                        if (update) {
                            // Show sign in if update indicates this should happen
                            launchInstagramSignIn();
                            return;
                        }
                        List<ImageEntry> images = new ImageRepository(id).getImages();
                        showInstagramPhotos(images);
                    }
                }
            });
            updateReceiver.register(view.getActivity());
        }
        TimelineUpdateService.start(view.getActivity(), 2, id);
    }

    private void reloadInstagram()
    {
        fetchInstagramImages();
    }

    /** Shows recently fetched Instagram images. */
    private void showInstagramPhotos(List<ImageEntry> images)
    {
        if (images == null) {
            return;
        }
        InsAccessToken.InsUser results = new InsSession().get();
        if (results == null) { // Not yet logged in
            return;
        }
        String dir = new AlbumDirectory().getPath();
        LinkedList<AlbumImageVO> imageList = new LinkedList<>();
        String nameStr = "Instagram Photos";
        AlbumVO album = new AlbumVO(nameStr, nameStr);
        album.imageCount = images.size();
        for (ImageEntry entry : images) {
            imageList.addFirst(new AlbumImageVO("instagram", entry.filename, entry.image.url, entry.shotDate, dir));
        }
        album.images = new ArrayList<>(imageList);
        currentAlbum = album;
        showAlbumContent();
    }

    private void fetchInstagramImages()
    {
        if (!NetworkUtils.isConnected(view.getActivity())) {
            showNetworkError();
            return;
        }
        showLoadingIndicator();

        InsImageGetter loader = new InsImageGetter();
        Observable<List<ImageEntry>> observable = loader.imageDataObservable();
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver<List<ImageEntry>>()
                {
                    @Override
                    public void onNext(List<ImageEntry> value)
                    {
                        onImagesLoaded(value);
                    }

                    public void onImagesLoaded(List<ImageEntry> value)
                    {
                        super.onNext(value);
                        hideLoadingIndicator();
                        showInstagramPhotos(value);
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        super.onError(t);
                        hideLoadingIndicator();
                        showNetworkError();
                        // An invalid token clears the stored session before sign-in starts, so
                        // loadInstagram no longer treats the user as signed in.
                        if (t instanceof InstagramTokenInvalidException) {
                            new InsSession().clear(view.getActivity());
                            launchInstagramSignIn();
                        }
                    }
                });
    }

    /**
     * Result code 3 is handled in onActivityResult, which fetches images once a session exists.
     */
    private void launchInstagramSignIn()
    {
        InstagramEvents.linkToInstagram(getSourceKey());
        Intent intent = InstagramSignInActivity.createIntent(view.getActivity(), getSourceKey());
        view.startActivityForResult(intent, 3);
    }

    /**
     * With no stored Google account, the user is shown the network error when offline, otherwise
     * the Google sign-in prompt.
     */
    private void loadGoogle()
    {
        if (TextUtils.isEmpty(AlbumPrefs.getLastGoogleAccount(view.getActivity()))) {
            if (!NetworkUtils.isConnected(view.getActivity())) {
                showNetworkError();
            } else {
                showSourceState(3);
            }
        } else {
            loadGoogleAlbums();
        }
    }

    /**
     * The chooser shows Google accounts only; its result arrives as request code 4. Any failure
     * building it is reported and explained to the user.
     */
    private void launchGoogleAccountPicker()
    {
        try {
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                    true, null, null, null, null);
            view.startActivityForResult(intent, 4);
        } catch (Throwable e) {
            ErrorLogger.report(e);
            view.showErrorText("Please ensure that Google Play Services exists and is up to date.");
        }
    }

    private AlbumRepository getGoogleAlbumRepository()
    {
        if (googleAlbumRepository == null) {
            googleAlbumRepository = new AlbumRepository();
        }
        return googleAlbumRepository;
    }

    /**
     * The token is fetched inside defer, so getToken runs on the io scheduler. On
     * UserRecoverableAuthException the consent screen is started with request code 1003, whose
     * result triggers another loadGoogleAlbums or the sign-in state.
     */
    private void loadGoogleAlbums()
    {
        String accountName = AlbumPrefs.getLastGoogleAccount(view.getActivity());
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        showLoadingIndicator();
        Observable<String> loginObservable = Observable.defer(new Callable<ObservableSource<String>>()
        {
            @Override
            public Observable<String> call() throws Exception
            {
                return fetchToken();
            }

            public Observable<String> fetchToken() throws Exception
            {
                try {
                    accessToken = GoogleAuthUtil.getToken(view.getActivity(), accountName,
                            "oauth2:profile email https://www.googleapis.com/auth/photoslibrary.readonly");
                    ErrorLogger.debug(TAG, "Received token");
                } catch (UserRecoverableAuthException e) {
                    Activity activity = view.getActivity();
                    Intent intent = e.getIntent();
                    activity.startActivityForResult(intent, 1003);
                } catch (Exception e) {
                    return Observable.error(e);
                }
                return Observable.just(accessToken);
            }
        });
        // The token passed here is the field's value at this moment; the map step below replaces
        // it with the token actually fetched, so onError invalidates that one.
        GoogleAlbumListObserver rep = new GoogleAlbumListObserver(accessToken);
        Observable<ArrayList<AlbumVO>> liveData = loginObservable.map(new Function<String, ArrayList<AlbumVO>>()
        {
            @Override
            public ArrayList<AlbumVO> apply(String accessToken1) throws Exception
            {
                rep.accessToken = accessToken1;
                return fetchAlbums(accessToken1);
            }

            public ArrayList<AlbumVO> fetchAlbums(String accessToken) throws Exception
            {
                return getGoogleAlbumRepository().getAlbums(accessToken);
            }
        });

        disposables.add(rep);
        liveData
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rep);
    }

    /**
     * Last Google token fetched. Written from io threads by both token-fetch blocks and read right
     * after to emit it.
     */
    String accessToken = null;

    /**
     * Loads one page of the album into a copy; GoogleAlbumObserver merges the page into
     * currentAlbum. Nothing is loaded when the album is null or no Google account is stored.
     */
    private void fetchGoogleAlbum(AlbumVO album, boolean reset)
    {
        if (album == null) {
            return;
        }
        // Load into a copy of the album
        AlbumVO albumToLoad = new AlbumVO(album.name, album.type);
        albumToLoad.copyFrom(album);

        String accountName = AlbumPrefs.getLastGoogleAccount(view.getActivity());
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        Observable<String> loginObservable = Observable.defer(new Callable<ObservableSource<String>>()
        {
            @Override
            public Observable<String> call() throws Exception
            {
                return fetchToken();
            }

            public Observable<String> fetchToken() throws Exception
            {
                try {
                    accessToken = GoogleAuthUtil.getToken(view.getActivity(), accountName,
                            "oauth2:profile email https://www.googleapis.com/auth/photoslibrary.readonly");
                    ErrorLogger.debug(TAG, "Received token");
                } catch (UserRecoverableAuthException e) {
                    Activity activity = view.getActivity();
                    Intent intent = e.getIntent();
                    activity.startActivityForResult(intent, 1003);
                } catch (Exception e) {
                    return Observable.error(e);
                }
                return Observable.just(accessToken);
            }
        });
        Observable<AlbumVO> liveData = loginObservable.map(new Function<String, AlbumVO>()
        {
            @Override
            public AlbumVO apply(String accessToken1) throws Exception
            {
                return fetchAlbum(accessToken1);
            }

            public AlbumVO fetchAlbum(String accessToken) throws Exception
            {
                return getGoogleAlbumRepository().loadAlbumImages(accessToken, albumToLoad, reset);
            }
        });

        GoogleAlbumObserver rep = new GoogleAlbumObserver();
        disposables.add(rep);
        liveData
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rep);
    }

    private void reloadGoogleAlbum()
    {
        loadGoogleAlbum(currentAlbum, true);
    }

    /** Clears the given album and loads its images from the start. */
    private void loadGoogleAlbum(AlbumVO album, boolean showLoading)
    {
        if (album == null) {
            return;
        }
        if (showLoading) {
            showLoadingIndicator();
        }
        currentAlbum = album;
        clearContent();
        currentAlbum.images.clear();
        fetchGoogleAlbum(album, true);
    }

    /**
     * Auto-selection runs over every album in albums for targetCount images. Success opens the
     * review screen under request code 5, whose accepted set goes straight to finishSelection.
     * Failure shows a toast with the target count. Each stage logs an analytics event stamped with
     * the current time in milliseconds.
     */
    public void autoSelectPhotos()
    {
        LoadingDialogs.showLoading();
        Analytics.logEvent("auto_select_start", System.currentTimeMillis() + "", Analytics.DEFAULT_CHANNEL);
        SimilarImageSelector selector = new SimilarImageSelector();
        selector.findBestImages(albums, targetCount, new SimilarImageSelector.SelectionCallback()
        {
            @Override
            public void onProgress(int progress, int total)
            {
            }

            @Override
            public void onSuccess(List<AlbumImageVO> images)
            {
                // Show auto selection complete screen
                Analytics.logEvent("auto_select_success", System.currentTimeMillis() + "", Analytics.DEFAULT_CHANNEL);
                LoadingDialogs.dismissLoading();
                view.startActivityForResult(AutoSelectedImagesActivity.createIntent(view.getActivity(),
                        new LinkedHashSet<AlbumImageVO>(images)), 5);
            }

            @Override
            public void onError(String error)
            {
                Analytics.logEvent("auto_select_failure", System.currentTimeMillis() + "", Analytics.DEFAULT_CHANNEL);
                LoadingDialogs.dismissLoading();
                view.showToast(String.format(StringResources.getString(R.string.auto_select_error), targetCount));
            }
        });
    }
}
