/*
 * Lists the volumes of a timeline series book and lets the user tick complete volumes to order
 * them together. Each resume starts an import through the Facebook or Instagram presenter. When
 * the import finishes, the update service may start, and then SeriesBookPresenter loads the books
 * back through onBooksReady and setBooks. selectedVolumeIds is shared by the row checkboxes, the
 * add-to-cart button state and the order request, and it persists across refreshes. Update
 * broadcasts arrive in onUpdate, which clears the inline progress and then either sends the user
 * to login or reloads.
 */
package com.minoto.timeline.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.common.ProductType;
import com.minoto.timeline.AppNavigator;
import com.minoto.timeline.R;
import com.minoto.timeline.facebook.presenter.FacebookImportPresenter;
import com.minoto.timeline.instagram.presenter.InstagramImportPresenter;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.ui.fragment.PreparingImagesFragment;
import com.minoto.timeline.ui.presenter.SeriesBookPresenter;
import com.minoto.timeline.ui.service.TimelineUpdateService;
import com.minoto.timeline.ui.volumes.VolumeItem;
import com.minoto.timeline.ui.widget.PreparingProgressListener;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoCheckBox;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;
import com.minoto.uilib.widget.dialog.ToastBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class VolumeListActivity extends TimelineBaseActivity implements FacebookImportPresenter.FacebookImportView,
        InstagramImportPresenter.InstagramImportView, SeriesBookPresenter.SeriesBookView {

  public static void start(Context context, TimelineUser timelineUser) {
    Intent intent = new Intent(context, VolumeListActivity.class);
    intent.putExtra("EXTRA_TIMELINE_USER", timelineUser);
    context.startActivity(intent);
  }

  RecyclerView recyclerView;
  View emptyView;
  TextView emptyTipView;
  ProgressView progressView;
  PreparingImagesFragment preparingImagesFragment;

  private ToolbarButton optionsButton;
  private ToolbarButton addToCartButton;
  private VolumeAdapter volumeAdapter;
  private ProductType productType;
  private TimelineUser timelineUser;
  private FacebookImportPresenter facebookBookManager;
  private InstagramImportPresenter instagramBookManager;
  /**
   * Holds volume numbers, not list positions, and selectVolume keeps it free of duplicates.
   * setVolumes uses it to restore ticks, and a successful order clears it.
   */
  private List<Integer> selectedVolumeIds = new ArrayList<>();
  private SeriesBookPresenter volumePresenter;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_time_line_volume_list);

    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    emptyView = findViewById(R.id.empty_view);
    emptyTipView = (TextView) findViewById(R.id.empty_tip);
    progressView = (ProgressView) findViewById(R.id.pvUpdateTimeline);

    ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
    addToCartButton = toolbar.addButton(5);
    addToCartButton.setTextResource(R.string.add_to_cart);
    addToCartButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Sends the current selection; the button is enabled only while the selection is
        // non-empty.
        volumePresenter.orderSeries(selectedVolumeIds);
      }
    });
    optionsButton = toolbar.addButton(3);
    optionsButton.setIconResource(R.drawable.ic_options);
    optionsButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Uses the first listed volume's number, or -1 when the list is empty.
        int volumeId = volumeAdapter.getFirstVolumeId();
        OptionsActivity.start(VolumeListActivity.this, getTimelineUser(), volumeId);
      }
    });

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    volumeAdapter = new VolumeAdapter();
    recyclerView.setAdapter(volumeAdapter);

    timelineUser = getTimelineUser();
    productType = timelineUser.productType();

    volumePresenter = new SeriesBookPresenter(productType, timelineUser, this);

    // Only these two product types get an import presenter, and refreshVolumes and onDestroy make
    // the same type checks before using them.
    if (productType == ProductType.FB_BOOK) {
      facebookBookManager = new FacebookImportPresenter(timelineUser, this);
    } else if (productType == ProductType.INS_BOOK) {
      instagramBookManager = new InstagramImportPresenter(timelineUser, this);
    }
  }

  @Override protected void onResume() {
    super.onResume();

    // Runs on every resume, so returning from a volume's page list imports again.
    refreshVolumes();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (facebookBookManager != null) {
      facebookBookManager.stop();
    }

    if (instagramBookManager != null) {
      instagramBookManager.stop();
    }
  }

  private class VolumeAdapter extends RecyclerView.Adapter<VolumeViewHolder> {

    private List<VolumeItem> volumes = new ArrayList<>();

    @Override public VolumeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.item_time_line_book_volume, parent, false);
      return new VolumeViewHolder(view);
    }

    @Override public void onBindViewHolder(VolumeViewHolder holder, int position) {
      holder.bind(volumes.get(position));
    }

    @Override public int getItemCount() {
      return volumes.size();
    }

    /**
     * The hidden flag doubles as the tick state. With selection [2] and volumes 1 to 3, only
     * volume 2 comes back ticked, so a selection survives a fresh list.
     */
    private void setVolumes(List<VolumeItem> volumes) {
      for (VolumeItem volumeItem : volumes) {
        volumeItem.hidden = selectedVolumeIds.contains(volumeItem.volumeNumber);
      }
      this.volumes = volumes;
      notifyDataSetChanged();
    }

    private int getFirstVolumeId() {
      // Returns -1 when the list is empty, and the options screen receives that -1.
      if (volumes == null || volumes.isEmpty()) {
        return -1;
      } else {
        return this.volumes.get(0).volumeNumber;
      }
    }
  }

  class VolumeViewHolder extends RecyclerView.ViewHolder {
    private ZnoTextView titleView;
    private ImageView screenshotView;
    private ZnoTextView subtitleView;
    private ZnoTextView photosCountView;
    private ZnoCheckBox checkBox;
    private View checkBoxLayout;
    private View incompleteView;

    private VolumeViewHolder(View itemView) {
      super(itemView);
      titleView = (ZnoTextView) itemView.findViewById(R.id.titleTextView);
      subtitleView = (ZnoTextView) itemView.findViewById(R.id.subtitleTextView);
      photosCountView = (ZnoTextView) itemView.findViewById(R.id.photosCountTextView);
      checkBox = (ZnoCheckBox) itemView.findViewById(R.id.checkBox);
      checkBoxLayout = itemView.findViewById(R.id.checkBoxLayout);
      screenshotView = (ImageView) itemView.findViewById(R.id.screenshotImageView);
      incompleteView = itemView.findViewById(R.id.incompleteTextView);
    }

    private void bind(final VolumeItem item) {
      // Recycled rows drop the previous image before Glide loads the new icon.
      screenshotView.setImageResource(0);
      RequestOptions options = GlideOptionPresets.defaultOptions();

      Glide.with(VolumeListActivity.this)
          .load(item.iconResId)
          .apply(options)
          .into(screenshotView);

      // Each text is cleared first, so a recycled row does not keep the old text when the new
      // item's field is empty.
      titleView.setText("");
      if (!TextUtils.isEmpty(item.title)) {
        titleView.setText(item.title);
      }

      subtitleView.setText("");
      if (!TextUtils.isEmpty(item.dateRange)) {
        subtitleView.setText(item.dateRange);
      }

      photosCountView.setText("");
      if (!TextUtils.isEmpty(item.progressLabel)) {
        photosCountView.setText(item.progressLabel);
      }

      // The checkbox itself takes no input; ticks go through checkBoxLayout, which gets a listener
      // only in full rows.
      checkBox.setEnabled(false);
      // Only complete volumes can be selected for ordering
      if (item.full) {
        checkBox.setAlpha(1f);
        checkBox.setChecked(item.hidden);
        checkBoxLayout.setOnClickListener(v -> onCheckClicked(item, v));
        checkBox.setClickable(false);
      } else {
        checkBox.setChecked(false);
        checkBox.setAlpha(.5f);
        checkBoxLayout.setOnClickListener(null);
      }

      // Tapping the row opens the page list for that volume, whether or not it is complete.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          PageListActivity.start(VolumeListActivity.this, timelineUser, item.volumeNumber);
        }
      });

      if (item.full) {
        incompleteView.setVisibility(View.GONE);
      } else {
        incompleteView.setVisibility(View.VISIBLE);
      }
    }

    /**
     * Flips the tick and updates the shared selection. For example, tapping an unticked volume 3
     * sets hidden, adds 3 and enables add-to-cart.
     */
    private void onCheckClicked(VolumeItem item, View v) {
      item.hidden = !item.hidden;
      checkBox.setChecked(item.hidden);
      if (item.hidden) {
        selectVolume(item.volumeNumber);
      } else {
        deselectVolume(item.volumeNumber);
      }
    }
  }

  private void refreshVolumes() {
    if (productType == ProductType.FB_BOOK) {
      facebookBookManager.startImport();
    } else if (productType == ProductType.INS_BOOK) {
      instagramBookManager.startImport();
    }
    // Refreshes the button state for whatever selection survived from before the resume.
    updateAddToCartState();
  }

  @Override public void showError(String message) {
    new AlertDialogBuilder(this)
        .setMessage(message)
        .setPositiveButton(R.string.ok, (View.OnClickListener) null)
        .create();
  }

  @Override public void onTokenInvalid(ProductType productType) {
    // Opens the login screen for the same product type without finishing this one; onUpdate
    // finishes it separately.
    startActivity(TimelineLoginActivity.createIntent(this, productType));
  }

  @Override public void onNotLoggedIn() {
    ToastBuilder toastBuilder = new ToastBuilder(this);
    toastBuilder
        .setGravity(Gravity.CENTER, 0, 0)
        .showText("You may not login Instagram, please try again later!");
    // Closes the list after the toast, since no import can run without a login.
    finish();
  }

  @Override public void onBooksReady(List<VolumeItem> items) {
    recyclerView.setVisibility(View.VISIBLE);
    // setVolumes re-applies the current selection to the new items before they are shown.
    volumeAdapter.setVolumes(items);
  }

  @Override public void showEmptyState() {
    recyclerView.setVisibility(View.GONE);
  }

  @Override public void showEmptyMessage(String field) {
    emptyView.setVisibility(View.VISIBLE);
    // The field fills both placeholders of the format string.
    String message = getResources().getString(R.string.time_line_book_empty_message, field, field);
    emptyTipView.setText(message);
  }

  @Override public void showContent() {
    emptyView.setVisibility(View.GONE);
  }

  @Override public void showLoading() {
    AppNavigator.getInstance().getUiHelper().showProgress();
  }

  @Override public void hideLoading() {
    AppNavigator.getInstance().getUiHelper().hideProgress();
  }

  public void showProgress() {
    progressView.setVisibility(View.VISIBLE);
  }

  @Override
  public void clearState() {
    progressView.setVisibility(View.GONE);
  }

  /**
   * With new photos, the update service starts and the inline progress stays until onUpdate clears
   * it. Either way the books load now.
   */
  @Override public void onImportFinished(TimelineUser user, boolean hasNewPhotos) {
    if (hasNewPhotos) {
      startUpdateService(user);
      showProgress();
    } else {
      clearState();
    }

    // The event carries the current time, the product id and the new-photos flag as strings.
    Analytics.logEvent("series_books_show_volumes", "" + System.currentTimeMillis(), productType.getId(), "" + hasNewPhotos);
    volumePresenter.loadBooks();
  }

  @Override public PreparingProgressListener getProgressView() {
    // Any visible preparing dialog is dismissed before a new one is shown, so only one stays on
    // screen.
    if (preparingImagesFragment != null && preparingImagesFragment.isVisible()) {
      preparingImagesFragment.dismiss();
    }

    preparingImagesFragment = PreparingImagesFragment.newInstance(timelineUser.productType());
    // The dialog is not cancelable, so it closes only through hideProgress or the next
    // getProgressView.
    preparingImagesFragment.setCancelable(false);
    preparingImagesFragment.show(getFragmentManager(), "Preparing Images");
    return preparingImagesFragment;
  }

  @Override public void hideProgress() {
    if (preparingImagesFragment == null) return;
    // Dismissing with state loss allowed avoids an exception when it runs after the activity state
    // is saved.
    preparingImagesFragment.dismissAllowingStateLoss();
  }

  public void startUpdateService(TimelineUser timelineUser) {
    TimelineUpdateService.start(this, timelineUser.socialType, timelineUser.id);
  }

  @Override public void onOrderSucceeded() {
    // The selection is cleared before the cart opens, so coming back starts with no volumes picked
    // for ordering.
    selectedVolumeIds.clear();
    volumeAdapter.notifyDataSetChanged();
    Intent intent = AppNavigator.getInstance().getIntentFactory().createCartIntent(this, true);
    startActivity(intent);
  }

  /**
   * Drops selected numbers larger than the new volume count. With selection [2, 5] and three
   * volumes, 5 is dropped and [2] is kept.
   */
  @Override public void setBooks(List<VolumeItem> volumes) {
    // Drop selections that point past the current number of volumes
    List<Integer> notExistVolumes = new ArrayList<>();
    for (int volume : selectedVolumeIds) {
      if (volume > volumes.size()) {
        notExistVolumes.add(volume);
      }
    }

    // Removing after the loop avoids a ConcurrentModificationException from changing the list
    // while iterating over it.
    selectedVolumeIds.removeAll(notExistVolumes);
  }

  private void updateAddToCartState() {
    addToCartButton.setEnabled(!selectedVolumeIds.isEmpty());
  }

  private void selectVolume(Integer volumeNumber) {
    if (!selectedVolumeIds.contains(volumeNumber)) {
      selectedVolumeIds.add(volumeNumber);
    }
    updateAddToCartState();
  }

  private void deselectVolume(Integer volumeNumber) {
    if (selectedVolumeIds.contains(volumeNumber)) {
      // The parameter is an Integer, so this calls remove(Object) and removes the value, not the
      // element at that index.
      selectedVolumeIds.remove(volumeNumber);
    }
    updateAddToCartState();
  }

  /**
   * finished is handled like an invalid token: the login opens and this screen closes. An
   * unhandled error reloads the books, and when both flags are false only the progress is cleared.
   */
  @Override public void onUpdate(boolean finished, boolean unhandledError) {
    clearState();
    if (finished) {
      onTokenInvalid(productType);
      finish();
      return;
    }
    if (unhandledError) {
      volumePresenter.reload();
    }
  }

  @Override public Context getContext() {
    return this;
  }
}
