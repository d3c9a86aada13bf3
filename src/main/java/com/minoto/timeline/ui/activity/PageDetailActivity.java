/*
 * Shows the pages of one timeline book in a swipeable pager, with a bottom menu that offers cover
 * actions on the first page and layout actions on inner pages. The project is loaded by uploading
 * the volume through VolumeRepository and fetching the holder for the emitted id, and it is
 * reloaded after edits. onExclude puts an inner page into a ready state; while in it, replacement
 * images and crop results are queued in pendingElements and pendingCropValues. Confirm writes the
 * queued images, syncs and re-uploads, then reloads; cancel or the pager coming to rest drops the
 * images and reapplies the crops. All subscriptions share one CompositeDisposable, disposed in
 * onDestroy.
 */
package com.minoto.timeline.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.PageEmptyState;
import com.minoto.productbase.model.EditTitleResult;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.timeline.AppNavigator;
import com.minoto.timeline.R;
import com.minoto.timeline.model.ImageEntry;
import com.minoto.timeline.model.PageImageAssigner;
import com.minoto.timeline.model.TimelineProjectHolder;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.model.albums.ImageRepository;
import com.minoto.timeline.model.albums.VolumeRepository;
import com.minoto.timeline.ui.adapter.DetailPageViewPagerAdapter;
import com.minoto.timeline.ui.widget.CoverMenuWidget;
import com.minoto.timeline.ui.widget.InnerMenuWidget;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ASViewPager;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class PageDetailActivity extends TimelineBaseActivity {

    private DetailPageViewPagerAdapter pagerAdapter;
    private ASViewPager viewPager;
    private FrameLayout bottomContainer;
    private ImageRepository imageRepository;
    /**
     * Images queued by onImageReplace and flagged favorite; written out only when onConfirm runs,
     * and cleared by reset or after a successful save.
     */
    private List<ImageEntry> pendingElements = new ArrayList<>();
    /**
     * Crop results received while the remembered entry is ready; applyPendingCrops reapplies them
     * to a freshly fetched holder.
     */
    private List<CropImageValue> pendingCropValues = new ArrayList<>();
    private TimelineUser timelineUser;

    /**
     * Entry put into ready mode by onExclude; unlike currentEntry(), it keeps pointing at that
     * page after the pager moves, which is how the scroll listener knows to leave ready mode.
     */
    private PageEmptyState currentEntry;
    private int volumeId;
    /**
     * Id from the last upload; -1 until one arrives.
     */
    private long projectId;

    private ProductType productType;

    private CompositeDisposable disposables;

    protected AsSpec spec;
    /**
     * Replaced on each load and in applyPendingCrops; menu actions edit it in place, then call
     * update().
     */
    protected TimelineProjectHolder projectHolder;

    /**
     * Position and volume id are read back in onCreate under these same keys.
     */
    public static Intent createIntent(Context context, ProductLaunchParams launchParams, int position, int volumeId, TimelineUser timelineUser) {
        Intent intent = launchParams.createIntent(context, PageDetailActivity.class);
        intent.putExtra("INTENT_POSITION", position);
        intent.putExtra("INTENT_EXTRA_VOLUME_ID", volumeId);
        intent.putExtra("EXTRA_TIMELINE_USER", timelineUser);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thirty_page_detail);

        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.applyStyle();

        viewPager = (ASViewPager) findViewById(R.id.viewPager);
        disposables = new CompositeDisposable();

        volumeId = getIntent().getIntExtra("INTENT_EXTRA_VOLUME_ID", -1);
        timelineUser = getTimelineUser();
        productType = timelineUser.productType();
        spec = SpecCache.getSpec(productType);

        // Runs after viewPager is found, because it edits that view's layout params.
        updateViewPagerHeight();

        bottomContainer = (FrameLayout) findViewById(R.id.bottomContainer);

        viewPager.addOnPageChangeListener(new PageChangeListener());
        // This first call comes before setAdapter below; the posted repeat runs after onCreate
        // returns, so the requested position is applied with the adapter in place.
        viewPager.setCurrentItem(getIntent().getIntExtra("INTENT_POSITION", 0), true);
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(getIntent().getIntExtra("INTENT_POSITION", 0), true);
            }
        });

        pagerAdapter = new DetailPageViewPagerAdapter(PageDetailActivity.this);
        imageRepository = new ImageRepository(timelineUser.id);

        pagerAdapter.setListener(new DetailPageViewPagerAdapter.DetailPageEditListener() {
            @Override
            public void onTextClick(TextElement element) {
            }

            // Replacing an image queues every image of its group, flagged favorite, for the next
            // confirm; a null group queues nothing.
            @Override
            public void onImageReplace(String imageId) {
                List<ImageEntry> images = imageRepository.getImagesByGroup(imageId);
                if (images != null) {
                    for (ImageEntry entry : images) {
                        entry.favorite = true;
                    }
                    pendingElements.addAll(images);
                }
            }
        });

        viewPager.setAdapter(pagerAdapter);

        // Only this first load passes refresh as true; reloads after confirm or reset pass false.
        loadProject(true);
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A crop result is applied at once to the in-memory project, so the pager can show it
        // right away.
        CropImageValue cropImageValue = AppNavigator.getInstance().getIntentFactory().parseCropResult(requestCode, resultCode, data);
        if (cropImageValue != null) {

            applyCrop(cropImageValue);

            // while a page is being edited, crops are kept until the edit is confirmed
            if (currentEntry != null && currentEntry.ready)
                pendingCropValues.add(cropImageValue);
            else
                projectHolder.update();

            // Pages are redrawn with the crop in place whether it was queued or written.
            pagerAdapter.notifyDataSetChanged();
            return;
        }
        // A title edit started from the cover menu: the name and spine text change, are written
        // with update(), and the book is rebuilt with refresh true.
        EditTitleResult result = AppNavigator.getInstance().getIntentFactory().parseEditTitleResult(requestCode, resultCode, data);
        if (result != null) {
            projectHolder.project().name = result.title;
            projectHolder.setSpineText();
            projectHolder.update();
            pagerAdapter.setBook(projectHolder, spec, true);
            return;
        }
    }

    private void loadProject(final boolean refresh) {
        // Reset before the upload so onComplete can tell whether any id arrived; if none did, the
        // screen closes.
        projectId = -1;
        disposables.add(new VolumeRepository(timelineUser.id).uploadVolume(timelineUser, volumeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new LoggingObserver<Long>() {
                    @Override
                    public void onNext(Long id) {
                        setProjectId(id);
                    }

                    public void setProjectId(Long id) {
                        projectId = id;
                        // An id with no stored record closes the screen before any holder is
                        // fetched.
                        if (!com.minoto.common.project.ImageRepository.recordExists(projectId)) {
                            finish();
                            return;
                        }
                        projectHolder = (TimelineProjectHolder) ProjectHolderFactory.getProjectHolder(projectId, productType);
                        // Each emitted id replaces the holder and rebuilds the pager and the
                        // bottom menu.
                        pagerAdapter.setBook(projectHolder, spec, refresh);
                        updateBottomMenu();
                    }

                    @Override
                    public void onComplete() {
                        // Hides the indicator shown by onConfirm's save; loadProject itself does
                        // not show one.
                        AppNavigator.getInstance().getUiHelper().hideLoading();
                        if (projectId == -1) {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.logError(e);
                        new AlertDialogs.AlertDialogBuilder(PageDetailActivity.this).setMessage(e.getMessage())
                                .setPositiveButton(R.string.ok, (View.OnClickListener) null).create();
                        AppNavigator.getInstance().getUiHelper().hideLoading();
                    }
                }));
    }

    private void applyCrop(CropImageValue cropImageValue) {
        // Crops address elements by id; an unknown id or a non-photo element leaves the project
        // unchanged.
        BaseElement element = projectHolder.project().findElementById(cropImageValue.cropImageKey);
        if (element == null)
            return;

        if (element instanceof PhotoElement) {
            PhotoElement photoElement = (PhotoElement) element;
            // Crop corners, rotation and flip are copied as given, with no range checks.
            photoElement.cropLUX = cropImageValue.cropLUX;
            photoElement.cropLUY = cropImageValue.cropLUY;
            photoElement.cropRLX = cropImageValue.cropRLX;
            photoElement.cropRLY = cropImageValue.cropRLY;

            photoElement.imgRot = cropImageValue.imageRot;
            photoElement.imgFlip = cropImageValue.imgFlip;
        }
    }

    private void updateViewPagerHeight() {
        int[] size = DeviceUtils.getScreenSize(this);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // The pager height is 0.38 of size[1], truncated to an int; for 2000 that gives 760.
        layoutParams.height = (int) (0.38 * size[1]);
        viewPager.setLayoutParams(layoutParams);
    }

    private void updateBottomMenu() {
        // The menu is rebuilt from scratch each time: position 0 gets the cover menu and any other
        // position gets the inner menu.
        bottomContainer.removeAllViews();
        if (viewPager.getCurrentItem() == 0) {
            CoverMenuWidget coverMenuWidget = new CoverMenuWidget(PageDetailActivity.this);
            coverMenuWidget.setListener(new ElementMenuListener());
            bottomContainer.addView(coverMenuWidget);
        } else {
            InnerMenuWidget menuWidget = new InnerMenuWidget(this);
            menuWidget.setListener(new MenuListener());
            bottomContainer.addView(menuWidget);

            PageEmptyState state = pagerAdapter.getItem(viewPager.getCurrentItem());
            // The inner menu's exclude mode mirrors the ready flag of the entry now shown.
            if (state.ready) {
                menuWidget.setExcludeMode(true);
            } else {
                menuWidget.setExcludeMode(false);
            }
        }
    }

    private Page currentPage() {
        return currentEntry().currentPage;
    }

    /**
     * Looks up the entry at the pager's current position on each call, unlike the currentEntry
     * field.
     */
    private PageEmptyState currentEntry() {
        return pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    private class MenuListener implements InnerMenuWidget.InnerMenuListener {
        @Override
        public void onFlipPage() {
            Page currentPage = currentPage();
            // Works on a copy so the page list can be emptied afterwards and refilled in sorted
            // order.
            List<BaseElement> cachedElements = new ArrayList<>(currentPage.elements);
            for (BaseElement elem : cachedElements) {
                if (elem.isPhotoElement()) {
                    // Mirrors each photo across the page. With page width 1000, x 100 and element
                    // width 300, min(900, 600) gives 600, so delta is 500 and px becomes 0.6. Text
                    // elements of the same group then shift by the same 500.
                    double targetX = Math.min(currentPage.width - elem.x, currentPage.width - elem.x - elem.width);
                    double delta = targetX - elem.x;
                    elem.x = targetX;
                    elem.px = elem.x / currentPage.width;
                    // move the non-photo elements of the same group along with the photo
                    for (BaseElement elemText : cachedElements) {
                        if (elemText.isPhotoElement())
                            continue;
                        if (TextUtils.equals(elem.groupId, elemText.groupId)) {
                            elemText.x += delta;
                            elemText.px = elemText.x / currentPage.width;
                        }
                    }
                }
            }
            // Elements are re-added sorted by x ascending, so list order follows the new
            // left-to-right positions.
            currentPage.elements.removeAll(cachedElements);
            Collections.sort(cachedElements, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByX((BaseElement) o1, (BaseElement) o2);
                }

                public int compareByX(BaseElement e1, BaseElement e2) {
                    return Double.compare(e1.x, e2.x);
                }
            });
            currentPage.elements.addAll(cachedElements);
            //reset its layout
            currentPage.template.tplGuid = "";

            // The edited holder is written and the pager redrawn without refresh.
            projectHolder.update();
            pagerAdapter.setBook(projectHolder, spec, false);
            updateBottomMenu();
        }

        @Override
        public void onTurnAround() {
            // PageImageAssigner reassigns images on the current page, then the pager is rebuilt
            // from the same holder.
            PageImageAssigner assigner = new PageImageAssigner(timelineUser, projectHolder, currentPage());
            assigner.assignImagesToPage();
            pagerAdapter.setBook(projectHolder, spec, false);
            updateBottomMenu();
        }

        @Override
        public void onExclude() {
            // Remembers this entry so crop results and the scroll listener can still find it after
            // the pager moves.
            currentEntry = pagerAdapter.getItem(viewPager.getCurrentItem());
            currentEntry.ready = true;
            pagerAdapter.notifyDataSetChanged();
            updateBottomMenu();
        }

        @Override
        public void onConfirm() {
            // Ready mode ends before the queued work is applied.
            currentEntry().ready = false;

            // Queued crops go onto a refetched holder and through update() first, so the reload
            // after an image save starts from them.
            applyPendingCrops();

            if (pendingElements != null && pendingElements.size() > 0) {
                AppNavigator.getInstance().getUiHelper().showLoading();
                // The save chain runs only when images are queued; its indicator is hidden by
                // loadProject's onComplete, or by onError here.
                Observable observable = buildSaveObservable(getTimelineUser().id, pendingElements);
                LoggingObserver<Long> observer = new LoggingObserver<Long>() {
                    @Override
                    public void onNext(Long value) {
                        setProjectId(value);
                    }

                    public void setProjectId(Long id) {
                    }

                    @Override
                    public void onComplete() {
                        pendingElements.clear();
                        // The queue is cleared only after success; on error the images stay queued
                        // for another confirm.
                        loadProject(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorLogger.logError(e);
                        new AlertDialogs.AlertDialogBuilder(PageDetailActivity.this).setMessage(e.getMessage())
                                .setPositiveButton(R.string.ok, (View.OnClickListener) null).create();
                        AppNavigator.getInstance().getUiHelper().hideLoading();
                    }
                };
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(observer);
                // The observer is itself the disposable, so onDestroy can cancel a save still in
                // flight.
                disposables.add(observer);
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            updateBottomMenu();
        }

        @Override
        public void onCancel() {
            // Leaves ready mode like a pager settle: queued images are dropped.
            currentEntry().ready = false;
            reset();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The title shows the one-based position over the page count, for example 3 / 20 at
            // position 2.
            updateTitle(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is ViewPager's idle state. Once the pager settles while the remembered entry
            // is ready, ready mode ends and reset drops queued images just as onCancel does.
            if (state == 0 && currentEntry != null && currentEntry.ready) {
                currentEntry.ready = false;

                reset();
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Cover and inner pages need different menus, so each selection rebuilds it.
            updateBottomMenu();
        }

        private void updateTitle(int position) {
            ((ZnoToolbar) findViewById(R.id.toolbar)).setTitle((position + 1) + " / " + pagerAdapter.getCount());
        }
    }


    private class ElementMenuListener implements CoverMenuWidget.CoverMenuListener {
        @Override
        public void onFlipPage() {
            // A cover flip shuffles the cover image, writes the project and redraws.
            projectHolder.shuffleCoverImage();
            projectHolder.update();
            pagerAdapter.setBook(projectHolder, spec, false);
        }

        @Override
        public void onTurnAround() {
            // Opens the title editor; its result returns through parseEditTitleResult in
            // onActivityResult.
            Intent intent = AppNavigator.getInstance().getIntentFactory().createIntentWithExtras(PageDetailActivity.this,
                    productType, projectId, "Name", "");
            startActivityForResult(intent, 357);
        }
    }

    private Observable<? extends Object> buildSaveObservable(String userId, List<ImageEntry> pendingImages) {
        // defer makes the image write happen at subscribe time, on the io scheduler chosen by
        // onConfirm, not when the chain is built. The steps run in order: write images, sync
        // volumes, then upload the volume, whose emitted ids end the chain.
        return Observable.defer(new Callable<ObservableSource<? extends Object>>() {
            @Override
            public ObservableSource<? extends Object> call() throws Exception {
                new ImageRepository(userId).updateImages(pendingImages);
                return Observable.just(new Object());
            }
        }).flatMap(new Function<Object, ObservableSource<? extends Object>>() {
            @Override
            public ObservableSource<? extends Object> apply(Object o) throws Exception {
                new VolumeRepository(timelineUser.id).syncVolumes(timelineUser.productType());
                return Observable.just(true);
            }
        }).flatMap(new Function<Object, ObservableSource<Long>>() {
            @Override
            public ObservableSource<Long> apply(Object o) throws Exception {
                return new VolumeRepository(timelineUser.id).uploadVolume(timelineUser, volumeId);
            }
        });
    }

    /**
     * Drops queued images, reapplies queued crops to a fresh holder, then reloads and rebuilds the
     * menu.
     */
    private void reset() {
        pendingElements.clear();
        applyPendingCrops();
        loadProject(false);
        updateBottomMenu();
    }

    private void applyPendingCrops() {
        // Does nothing with an empty queue; otherwise the holder is refetched by projectId so the
        // crops land on the stored project before update() writes them back.
        if (pendingCropValues.size() > 0) {
            projectHolder = (TimelineProjectHolder) ProjectHolderFactory.getProjectHolder(projectId, productType);
            for (CropImageValue value : pendingCropValues)
                applyCrop(value);
            projectHolder.update();
            pendingCropValues.clear();
        }
    }
}
