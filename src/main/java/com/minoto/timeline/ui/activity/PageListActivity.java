/*
 * Shows the pages of one timeline volume and opens a page editor or a preview for it. onCreate
 * reads the volume id and user from the intent, resolves the spec and wires the toolbar, list and
 * exclude area. Each onResume resets selectedProjectId to -1 and starts the volume upload off the
 * main thread. Each project id the upload emits is stored and passed to bindBook, which finishes
 * the screen, opens the preview or fills the adapter. onPause disposes the subscription, so no
 * callback runs while the screen is paused.
 */
package com.minoto.timeline.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.Image;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.timeline.AppNavigator;
import com.minoto.timeline.R;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.model.albums.VolumeRepository;
import com.minoto.timeline.ui.adapter.PageListAdapter;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * T is the holder type that bindBook casts the factory result to; the cast is unchecked, so a
 * mismatch shows up only where bookHolder is used as a T.
 */
public class PageListActivity<T extends BaseBookHolder> extends TimelineBaseActivity {

  private PageListAdapter adapter;
  private ProductType productType;

  /**
   * Stays null until bindBook binds a draft project, and the exclude-area click does nothing while
   * it is null.
   */
  protected T bookHolder;
  private TimelineUser timelineUser;
  /**
   * -1 means no project id has arrived yet; onResume resets it before every upload.
   */
  private long selectedProjectId;
  protected AsSpec spec;
  private int volumeId;
  private Disposable uploadDisposable;

  /**
   * The extra keys must match what onCreate and getTimelineUser read back.
   */
  public static void start(Context context, TimelineUser timelineUser, int volumeId) {
    Intent intent = new Intent(context, PageListActivity.class);
    intent.putExtra("INTENT_EXTRA_VOLUME_ID", volumeId);
    intent.putExtra("EXTRA_TIMELINE_USER", timelineUser);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_timeline_page_list);

    // Falls back to -1 when the extra is missing.
    volumeId = getIntent().getIntExtra("INTENT_EXTRA_VOLUME_ID", -1);
    // super.onCreate has already read this same extra to register the update receiver, so a
    // missing user fails there first.
    timelineUser = (TimelineUser) getIntent().getSerializableExtra("EXTRA_TIMELINE_USER");
    productType = timelineUser.productType();
    spec = SpecCache.getSpec(productType);

    ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
    // Preview uses selectedProjectId as it stands, which is -1 if the upload has not emitted yet.
    toolbar.addButton(5)
        .setTextResource(R.string.preview)
        .setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            openPreview();
          }
        });
    toolbar.addButton(3)
        .setIconResource(R.drawable.ic_options)
        .setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            OptionsActivity.start(PageListActivity.this, getTimelineUser(), volumeId);
          }
        });

    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));

    PageClickListener pageClickListener = new PageClickListener();
    adapter = new PageListAdapter(this, pageClickListener);
    recyclerView.setAdapter(adapter);

    View excludeLayout = findViewById(R.id.exclude_layout);
    excludeLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (bookHolder == null) {
          return;
        }
        Project project = bookHolder.project();
        // Uses the project's first image, so a project with no images makes get(0) throw
        // IndexOutOfBoundsException.
        Image image = project.images.get(0);
        ManagePhotosActivity.start(PageListActivity.this, getTimelineUser(), image.id);
      }
    });
  }

  private class PageClickListener implements PageListAdapter.OnPageClickListener {
    @Override public void onPageClick(int pageIndex) {
      openPage(pageIndex);
    }
  }

  /**
   * selectedProjectId is -1 until the upload emits an id on this resume.
   */
  protected void openPage(int pageIndex) {
    // The adapter supplies the page index, and the project is passed as a ProductLaunchParams of
    // productType and the current id.
    Intent intent = PageDetailActivity.createIntent(this,
        new ProductLaunchParams(productType, selectedProjectId),
        pageIndex,
        volumeId,
        getTimelineUser());
    startActivity(intent);
  }

  @Override protected void onResume() {
    super.onResume();

    // The progress shown here is hidden again in onComplete, onError or onPause, whichever comes
    // first.
    AppNavigator.getInstance().getUiHelper().showProgress();
    selectedProjectId = -1L;

    VolumeRepository volumeRepository = new VolumeRepository(timelineUser.id);
    // The upload runs on the io scheduler; callbacks arrive on the main thread, where they touch
    // views and selectedProjectId.
    uploadDisposable = volumeRepository.uploadVolume(timelineUser, volumeId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new LoggingObserver() {
          @Override public void onComplete() {
            AppNavigator.getInstance().getUiHelper().hideProgress();
            // No project id arrived, so there is nothing to show
            if (selectedProjectId == -1L) {
              PageListActivity.this.finish();
            }
          }

          // The error leaves selectedProjectId unchanged and keeps the screen open, unlike
          // onComplete with no id.
          @Override public void onError(Throwable e) {
            ErrorLogger.log(e);

            new AlertDialogBuilder(PageListActivity.this)
                .setMessage(e.getMessage())
                .setPositiveButton(R.string.ok, (View.OnClickListener) null).create();
            AppNavigator.getInstance().getUiHelper().hideProgress();
          }

          // The emitted item is cast to Long, so any other type throws ClassCastException here;
          // each emission rebinds the book.
          @Override public void onNext(Object projectId) {
            setSelectedProjectId((Long) projectId);
          }

          public void setSelectedProjectId(Long projectId) {
            selectedProjectId = projectId;
            bindBook();
          }
        });
  }

  @Override protected void onPause() {
    // Progress is hidden only when a subscription was live, which keeps a show from onResume
    // paired with this hide.
    if (uploadDisposable != null) {
      uploadDisposable.dispose();
      uploadDisposable = null;
      AppNavigator.getInstance().getUiHelper().hideProgress();
    }
    super.onPause();
  }

  /**
   * Picks one of three outcomes for the stored id: no record finishes the screen, a non-draft
   * record opens the preview and finishes, and a draft loads the holder and hands it to the
   * adapter with the spec.
   */
  private void bindBook() {
    if (!ImageRepository.recordExists(selectedProjectId)) {
      finish();
    } else if (!ImageRepository.isDraft(selectedProjectId)) {
      openPreview();
      finish();
    } else {
      T bookHolder = (T) ProjectHolderFactory.getProjectHolder(selectedProjectId, productType);
      PageListActivity.this.bookHolder = bookHolder;
      adapter.setBook(bookHolder, spec);
    }
  }

  private void openPreview() {
    // The intent factory maps the product type and project id to the preview screen.
    startActivity(AppNavigator
        .getInstance()
        .getIntentFactory()
        .createIntent(this, productType, selectedProjectId));
  }
}
