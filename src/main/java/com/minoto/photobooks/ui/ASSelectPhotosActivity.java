/*
 * Runs the photo picker screen as a passive view over a single PhotoSelectPresenter. onCreate
 * looks up the views, wires clicks, swipe-refresh and the grid callbacks to presenter calls, then
 * hands itself and the intent's SelectPhotosArgs to presenter.init. The presenter drives the
 * screen back through the PhotoSelectView methods, which toggle containers, tabs, headers and the
 * grid. It also asks the grid, item by item, whether a photo is selected, disabled or used. The
 * chosen paths come back through returnSelectedPaths as an activity result. A one-time auto-select
 * tip is laid over the decor view, and the back key removes it.
 */
package com.minoto.photobooks.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.minoto.analytics.tracking.events.FacebookEvents;
import com.minoto.analytics.tracking.events.editor.BackAndCancelEvents;
import com.minoto.analytics.tracking.events.editor.BackAndDiscardEvents;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.appbase.common.ui.broadcast.ASActivityFinishBroadcastReceiver;
import com.minoto.common.model.Prefs;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.StringResources;
import com.minoto.photobooks.R;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.productbase.ui.ASSelectPhotosRecyclerView;
import com.minoto.productbase.ui.TipsLinearLayout;
import com.minoto.productbase.ui.model.PhotoSelector.SelectPhotosArgs;
import com.minoto.productbase.ui.model.PhotoSelector.SelectPhotosIntentBuilder;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ASLoadingDialogManager;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.ASUnderLineView;
import com.minoto.uilib.widget.ZnoButton;
import com.minoto.uilib.widget.ZnoLinearLayout;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.ToastBuilder;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker screen. It forwards every user action to PhotoSelectPresenter and implements that
 * presenter's view callbacks. Source ids in this class: 0 is local, 1 is Facebook, 3 is Google,
 * and showSignIn also maps 2 to the Instagram image.
 */
public class ASSelectPhotosActivity extends BaseActivity
        implements PhotoSelectPresenter.PhotoSelectView {

    /**
     * View references are looked up once in onCreate, so every click handler and view callback
     * below assumes onCreate has already run.
     */
    ZnoToolbar toolbar;
    ImageView albumTypeImage;
    View albumContainer;
    View signedInContainer;
    View errorContainer;
    View loginButton;
    View neverPostText;
    View albumHeader;
    ASSelectPhotosRecyclerView photosRecyclerView;
    View albumImagesContainer;
    TextView countText;
    View selectedDescLayout;
    TextView albumTypeText;
    TextView currentAlbumInfo;
    View changeAlbumButton;
    ASUnderLineView localTab;
    ASUnderLineView facebookTab;
    ASUnderLineView googleTab;
    SwipeRefreshLayout swipeRefreshLayout;
    View emptyView;
    TextView errorTitleText;
    TextView errorSubtitleText;
    Button nextButton;
    TextView countNeedText;
    ZnoButton autoSelectButton;
    ZnoLinearLayout bottomToolbarContainer;
    View tabLayout;

    /**
     * The single source of selection state; confirmExit, the grid's selection policy and the
     * loading-cancel callback all read or drive it.
     */
    private PhotoSelectPresenter presenter = new PhotoSelectPresenter();

    /**
     * Parsed from the launching intent in onCreate; it decides the done-button text and whether
     * the selected-description and auto-select controls appear.
     */
    private SelectPhotosArgs params;
    private ToastBuilder messageToast;
    private ASActivityFinishBroadcastReceiver finishReceiver;
    /**
     * Non-null only while the auto-select tip is attached to the decor view; onKeyDown and
     * onWindowFocusChanged use it as the "tip is showing" flag.
     */
    private TipsLinearLayout tipsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photos);
        toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        albumTypeImage = (ImageView) findViewById(R.id.image_album_type);
        albumContainer = findViewById(R.id.container_album);
        signedInContainer = findViewById(R.id.container_signed_in);
        errorContainer = findViewById(R.id.container_error);
        loginButton = findViewById(R.id.btn_log_in);
        loginButton.setOnClickListener(v -> onLoginClicked(v));
        neverPostText = findViewById(R.id.tv_select_photos_never_post_on_your_behalf);
        albumHeader = findViewById(R.id.select_photos_album_header);
        photosRecyclerView = (ASSelectPhotosRecyclerView) findViewById(R.id.select_photos_recycler_view);
        albumImagesContainer = findViewById(R.id.select_photos_album_images_container);
        countText = (TextView) findViewById(R.id.select_photos_count);
        selectedDescLayout = findViewById(R.id.selectedDescLayout);
        selectedDescLayout.setOnClickListener(v -> onSelectedDescClicked(v));
        albumTypeText = (TextView) findViewById(R.id.select_photos_album_type);
        albumTypeText.setOnClickListener(v -> onAlbumTypeClicked(v));
        currentAlbumInfo = (TextView) findViewById(R.id.select_photos_current_album_info);
        changeAlbumButton = findViewById(R.id.select_photos_change_album);
        changeAlbumButton.setOnClickListener(v -> onChangeAlbumClicked(v));
        localTab = (ASUnderLineView) findViewById(R.id.tab_album_local);
        localTab.setOnClickListener(v -> onLocalTabClicked(v));
        facebookTab = (ASUnderLineView) findViewById(R.id.tab_album_facebook);
        facebookTab.setOnClickListener(v -> onFacebookTabClicked(v));
        googleTab = (ASUnderLineView) findViewById(R.id.tab_album_google);
        googleTab.setOnClickListener(v -> onGoogleTabClicked(v));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        emptyView = findViewById(R.id.empty_view);
        errorTitleText = (TextView) findViewById(R.id.error_text_title);
        errorSubtitleText = (TextView) findViewById(R.id.error_text_subtitle);
        nextButton = (Button) findViewById(R.id.select_photos_next);
        countNeedText = (TextView) findViewById(R.id.select_photos_count_need);
        autoSelectButton = (ZnoButton) findViewById(R.id.auto_select);
        autoSelectButton.setOnClickListener(v -> onAutoSelectClicked(v));
        bottomToolbarContainer = (ZnoLinearLayout) findViewById(R.id.container_bottom_toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        findViewById(R.id.btn_try_again).setOnClickListener(v -> onTryAgainClicked(v));

        // Built before presenter.init below, which needs these arguments.
        params = new SelectPhotosArgs(getIntent());
        if (presenter == null) {
            presenter = new PhotoSelectPresenter();
        }

        toolbar.setNavigationOnClickListener(v -> onNavigationClicked(v));

        nextButton.setOnClickListener(v -> onNextClicked(v));
        // Gives the next button its starting label; setNextButtonText can replace it later.
        nextButton.setText(StringResources.getString(params.getDoneTitleText()));

        selectedDescLayout.setVisibility(params.isShowSelectedDesc() ? View.VISIBLE : View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the button's space in the bottom toolbar, so the layout
        // does not shift when support for auto-select is off.
        findViewById(R.id.auto_select).setVisibility(params.isSupportAutoSelect() ?
                View.VISIBLE : View.INVISIBLE);

        // Each time the privacy note is laid out, onLayoutChanged copies its width onto the login
        // button.
        neverPostText.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
                -> onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

        swipeRefreshLayout.setOnRefreshListener(() -> onRefresh());

        // Called after every view field and listener is set, since the presenter can call back
        // into any view method from here on.
        presenter.init(this, params);

        // Registered here and unregistered in onDestroy, so the two must stay paired.
        finishReceiver = new ASActivityFinishBroadcastReceiver(this);
        finishReceiver.register();

        messageToast = new ToastBuilder(this);
    }

    void onLoginClicked(View v) {
        presenter.signInForSource();
    }

    void onSelectedDescClicked(View v) {
        presenter.openPhotoPicker();
    }

    void onAlbumTypeClicked(View v) {
        presenter.openAlbumPicker();

    }

    void onChangeAlbumClicked(View v) {
        presenter.openAlbumPicker();
    }


    void onLocalTabClicked(View v) {
        // Source ids passed here match setSourceSelected: 0 local, 1 Facebook, 3 Google.
        presenter.switchSource(0);
    }

    void onFacebookTabClicked(View v) {
        presenter.switchSource(1);
    }

    void onGoogleTabClicked(View v) {
        presenter.switchSource(3);
    }

    void onAutoSelectClicked(View v) {
        presenter.autoSelectPhotos();
    }

    void onTryAgainClicked(View v) {
        presenter.refresh();
    }

    void onNavigationClicked(View v) {
        confirmExit();
    }

    void onNextClicked(View v) {
        presenter.onConfirm();
    }

    void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Forces the login button to the same pixel width as the note above it; requestLayout is
        // needed because only the params object was changed.
        loginButton.getLayoutParams().width = neverPostText.getWidth();
        loginButton.requestLayout();
    }

    void onRefresh() {
        // A reload is skipped while a drag-select is in progress, so the list under the finger is
        // not replaced mid-gesture.
        if (!photosRecyclerView.isDragSelecting()) {
            presenter.loadSource();
        }
        // Always cleared, even when no reload ran, so the spinner never stays visible.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees the result before the base class does.
        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Shows a discard dialog only for multi-select screens with at least one photo chosen;
     * single-select screens, or an empty selection, exit at once.
     */
    private void confirmExit() {
        // Read once and captured by both dialog callbacks, so the tracked count is the count when
        // back was pressed.
        int selectedCount = presenter.getSelectedImages().size();
        if (!presenter.isSingleSelect() && selectedCount > 0) {
            new AlertDialogBuilder(this).setTitle(R.string.discard_selection_title)
                    .setFormattedMessage(R.string.discard_selection_message)
                    .setPositiveButton(R.string.yes, v -> onDiscardConfirmed(selectedCount, v))
                    .setNegativeButton(R.string.no, v -> onDiscardCancelled(selectedCount, v))
                    .create();
        } else {
            finish();
        }
    }

    void onDiscardConfirmed(int selectedCount, View v) {
        // finish only schedules teardown, so the analytics call on the next line still runs.
        finish();
        BackAndDiscardEvents.tapBackAndDiscard(getAnalyticsSource(), selectedCount);
    }

    void onDiscardCancelled(int selectedCount, View v) {
        BackAndCancelEvents.tapBackAndCancel(getAnalyticsSource(), selectedCount);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the tip overlay is up, back only removes it, and returning true consumes the key
        // instead of passing it on to the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && tipsLayout != null) {
            ((ViewGroup) getWindow()
                    .getDecorView())
                    .removeView(tipsLayout);
            tipsLayout = null;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus gain without an overlay tries the prompt; showAutoSelectPrompt itself limits
        // it to screens that support auto-select and a preference not yet set.
        if (hasFocus && tipsLayout == null)
            showAutoSelectPrompt();
    }

    public void showAutoSelectPrompt() {
        // Shows only while the preference is false and sets it to true once shown, so a later
        // focus change does not show it again.
        if (!Prefs.LbbPrefs.isShowAutoSelectTip(this) && params.isSupportAutoSelect()) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

            tipsLayout = new TipsLinearLayout(this, R.layout.layout_album_auto_select_prompt);
            tipsLayout.setTipViewId(R.id.iv_cover);
            tipsLayout.setChildClickListener(R.id.tv_gotItBtn, new View.OnClickListener() {
                public void onClick(View v) {
                    decorView.removeView(tipsLayout);
                    tipsLayout = null;
                }
            });

            ViewGroup.MarginLayoutParams layoutParams = tipsLayout.getTipLayoutParams();
            // Sizes the highlight 20dp wider than the auto-select button and 10dp further left, so
            // it overhangs 10dp on each side; e.g. a 120px button with a left edge at 300px on a
            // density-2 screen gives width 160 and leftMargin 280.
            layoutParams.width = autoSelectButton.getWidth() + DimensionUtils.dpToPx(this, 20.0F);
            layoutParams.height = bottomToolbarContainer.getHeight();
            layoutParams.leftMargin = autoSelectButton.getLeft() - DimensionUtils.dpToPx(this, 10.0F);
            // Lifts the tip above the navigation bar when one is shown, since the overlay sits in
            // the decor view, which also covers the bar area.
            layoutParams.bottomMargin = DeviceUtils.isNavigationBarShown(this, (getWindow())) ? DeviceUtils.getNavigationBarHeight(this) : 0;
            decorView.addView(tipsLayout);
            Prefs.LbbPrefs.setShowAutoSelectTip(this, true);
        }
    }

    /**
     * Returns a fixed string, so every back, discard and Facebook event from this screen reports
     * the same source.
     */
    private String getAnalyticsSource() {
        return "unknown";
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy: cancels any pending toast, drops the finish
        // broadcast receiver and releases the grid's subscriptions.
        if (messageToast != null) {
            messageToast.cancel();
        }
        if (finishReceiver != null) {
            finishReceiver.unregister();
        }

        photosRecyclerView.clearDisposables();
        if (presenter != null) {
            // The presenter receives onPause here, at destroy time; the only other lifecycle call
            // it gets from this class is onResume.
            presenter.onPause();
        }
        super.onDestroy();
    }

    @Override
    public void setTitle(String text) {
        toolbar.setTitle(text);
    }

    @Override
    public void setupPhotoGrid(int spanCount, boolean selectable) {
        photosRecyclerView.setSpanCount(spanCount);
        photosRecyclerView.setDragSelectEnabled(selectable);
        photosRecyclerView.setSelectionListener(new ASSelectPhotosRecyclerView.SelectionListener() {
            @Override
            public void onItemClick(int position) {
                presenter.togglePhoto(position);
            }

            @Override
            public void onDragStart(int position) {
                presenter.onSelectStart(position);
            }

            @Override
            public void onDragMove(int position) {
                presenter.onSelectDragged(position);
            }

            @Override
            public void onGroupSelected(int start, int end, boolean selected) {
                presenter.selectRange(start, end, selected);
            }

            @Override
            public void onLoadMore() {
                presenter.reloadAlbum();
            }
        });
        photosRecyclerView.setSelectionPolicy(new ASSelectPhotosRecyclerView.SelectionPolicy() {
            @Override
            public boolean isSelected(int position) {
                return presenter.refreshSelection(position);
            }

            @Override
            public boolean isDisabled(int position) {
                return presenter.isPositionDisabled(position);
            }

            @Override
            public int getUseCount(int position) {
                return presenter.getCountForPosition(position);
            }

            @Override
            public boolean isSelectionMode() {
                // Always true, so the grid treats every item as selectable content.
                return true;
            }
        });
    }

    @Override
    public void setCountText(String text) {
        countNeedText.setText(text);
    }

    @Override
    public void setNeededCountVisible(boolean visible) {
        countNeedText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectedDescVisible(boolean visible) {
        selectedDescLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void returnSelectedPaths(ArrayList<String> paths, String replaceKey, boolean finish) {
        Intent intent = new SelectPhotosIntentBuilder(this)
                .setSelectedImages(paths)
                .setReplaceImageKeyId(replaceKey).build();
        setResult(1, intent);
        if (finish) {
            finish();
        }
    }

    @Override
    public void trackFacebookLinkStart() {
        FacebookEvents.linkToFacebook(getAnalyticsSource());
    }

    @Override
    public void trackFacebookLinkSuccess() {
        FacebookEvents.successToFacebook(getAnalyticsSource());
    }

    @Override
    public void showFacebookError(FacebookException facebookException) {

    }

    @Override
    public void showToast(String text) {
        messageToast.setGravity(Gravity.CENTER, 0, 0).showText(text);
    }

    @Override
    public void setAutoSelectVisible(boolean visible) {
        // The button shows only when the launch arguments allow auto-select and the presenter asks
        // for it; either false makes it INVISIBLE.
        findViewById(R.id.auto_select).setVisibility(params.isSupportAutoSelect() && visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setTabsVisible(boolean visible) {
        tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectedCount(String text) {
        countText.setText(text);
    }

    @Override
    public void setNextButtonText(String text) {
        nextButton.setText(text);
    }

    @Override
    public void setSelectionComplete(boolean complete) {
        // An incomplete selection only dims the next button to 40% opacity; it stays clickable and
        // onConfirm is still called.
        if (complete) {
            nextButton.setAlpha(1.0F);
        } else {
            nextButton.setAlpha(0.4F);
        }
    }

    @Override
    public void showContent() {
        albumContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        albumContainer.setVisibility(View.GONE);
    }

    @Override
    public void showSignIn(int source) {
        signedInContainer.setVisibility(View.VISIBLE);
        if (source == 1) {
            albumTypeImage.setImageResource(R.drawable.img_select_photos_facebook);
        } else if (source == 2) {
            albumTypeImage.setImageResource(R.drawable.img_select_photos_instagram);
        } else if (source == 3) {
            albumTypeImage.setImageResource(R.drawable.img_select_photos_google);
        }
    }

    @Override
    public void hideSignIn() {
        signedInContainer.setVisibility(View.GONE);
    }

    @Override
    public void setAlbumHeader(String typeName, String info, int count, boolean changeVisible, boolean albumListVisible) {
        albumHeader.setVisibility(View.VISIBLE);
        albumTypeText.setVisibility(changeVisible ? View.VISIBLE : View.GONE);
        albumTypeText.setText(typeName);
        // A negative count means no count suffix; otherwise "Camera" with 42 becomes "Camera
        // (42)".
        if (count < 0) {
            currentAlbumInfo.setText(info);
        } else {
            currentAlbumInfo.setText(new StringBuilder().append(info).append(" (").append(count).append(")").toString());
        }
        changeAlbumButton.setVisibility(albumListVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideAlbumHeader() {
        albumHeader.setVisibility(View.GONE);
    }

    @Override
    public void scrollToTop() {
        photosRecyclerView.scrollToPosition(0);
    }

    @Override
    public void showImages(List<AlbumImageVO> images, boolean showDate, boolean selectable) {
        photosRecyclerView.setAlbumImages(images, showDate, selectable);
    }

    @Override
    public void showAlbumImages() {
        albumImagesContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAlbumImages() {
        albumImagesContainer.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorRes(int title, int subtitle) {
        // A resource id of 0 hides that line instead of setting text, so the caller can show a
        // title alone, a subtitle alone, or both.
        if (title == 0) {
            errorTitleText.setVisibility(View.GONE);
        } else {
            errorTitleText.setVisibility(View.VISIBLE);
            errorTitleText.setText(title);
        }
        if (subtitle == 0) {
            errorSubtitleText.setVisibility(View.GONE);
        } else {
            errorSubtitleText.setVisibility(View.VISIBLE);
            errorSubtitleText.setText(subtitle);
        }
        errorContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideError() {
        errorContainer.setVisibility(View.GONE);
    }

    @Override
    public void refreshItem(int position) {
        photosRecyclerView.toggleItem(position);
    }

    @Override
    public void setSourceSelected(int type) {
        localTab.setSelected(type == 0);
        facebookTab.setSelected(type == 1);
        googleTab.setSelected(type == 3);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    @Override
    public void showAlbumPicker() {

    }

    @Override
    public void showErrorText(String text) {
        new AlertDialogBuilder(this).setMessage(text).setPositiveButton(R.string.ok, null).create();
    }

    @Override
    public void showAlreadySelected() {
        Toast toast = Toast.makeText(this, R.string.photo_in_use_message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void stopDragging() {
        photosRecyclerView.stopDragging();
    }

    @Override
    public void showLoadMore() {
        photosRecyclerView.showLoadMore();
    }

    @Override
    public void showLoading() {
        // Cancelling the loading dialog is treated as backing out and goes to presenter.onBack.
        LoadingDialogs.showLoading(new ASLoadingDialogManager.OnLoadingCancelListener() {
            @Override
            public void onCancelled() {
                presenter.onBack();
            }
        });
    }

    @Override
    public void showEndOfList() {
        // Reaching the end of the list only hides the load-more footer; showLoadMore brings it
        // back.
        photosRecyclerView.hideLoadMore();
    }

    @Override
    public void hideLoading() {
        LoadingDialogs.dismissLoading();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
