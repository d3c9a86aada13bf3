/*
 * Builds the volume list for a user's book. loadBooks syncs the stored volumes for the product
 * type on an io thread, maps the volume entities to VolumeItems, and shows either the list or an
 * empty state naming the source. orderSeries uploads the chosen volumes one after another and
 * passes each upload's result, in order, to ProjectCartOrder.orderProject. It reports success only
 * once all of them have finished. Both paths return to the main thread before touching the view,
 * and both show the message of any error.
 */
package com.minoto.timeline.ui.presenter;

import android.content.Context;

import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASTimelineVolumeEntity;
import com.minoto.productbase.archive.DateRangeFormatter;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.timeline.R;
import com.minoto.timeline.model.OptionsRepository;
import com.minoto.timeline.model.ProjectCartOrder;
import com.minoto.timeline.model.TimelineUser;
import com.minoto.timeline.model.albums.VolumeRepository;
import com.minoto.timeline.ui.volumes.VolumeItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The volume list of a user's Instagram or Facebook books: syncs the stored volumes with the
 * imported photos and lists them, and orders checked volumes (each is uploaded with its book,
 * then added to the cart).
 */
public class SeriesBookPresenter {

    public interface SeriesBookView {
        void onBooksReady(List<VolumeItem> items);

        void setBooks(List<VolumeItem> volumes);

        void showEmptyState();

        void showEmptyMessage(String field);

        void showContent();

        void showLoading();

        void hideLoading();

        void clearState();

        void onOrderSucceeded();

        void showError(String message);

        Context getContext();
    }

    private final ProductType productType;
    private final TimelineUser timelineUser;
    private final SeriesBookView view;

    public SeriesBookPresenter(ProductType productType, TimelineUser timelineUser, SeriesBookView view) {
        this.productType = productType;
        this.timelineUser = timelineUser;
        this.view = view;
    }

    /**
     * Syncs the volumes off the main thread, then lists them; without volumes the empty state
     * names the source.
     */
    public void loadBooks() {
        // fromCallable emits a single list, so showBooks runs once per load.
        LoggingObserver<List<VolumeItem>> observer = new LoggingObserver<List<VolumeItem>>() {
            @Override
            public void onNext(List<VolumeItem> items) {
                showBooks(items);
            }

            @Override
            public void onError(Throwable e) {
                // Keeps LoggingObserver's own handling of the error before the message is shown.
                super.onError(e);
                view.showError(e.getMessage());
            }
        };
        // Syncing before the read makes the list reflect the volumes as just synced; the whole
        // callable runs on an io thread.
        Observable.fromCallable(() -> {
            VolumeRepository repository = new VolumeRepository(timelineUser.id);
            repository.syncVolumes(productType);
            return toItems(repository.getVolumeEntities());
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Does the same full sync and reload as loadBooks.
     */
    public void reload() {
        loadBooks();
    }

    /**
     * Orders the volumes with these numbers one after another; the first failure stops the rest
     * and is shown.
     */
    public void orderSeries(List<Integer> volumeIds) {
        // An empty selection returns without showing the loading indicator or touching the
        // repository.
        if (volumeIds.isEmpty()) {
            return;
        }
        view.showLoading();
        // One repository serves every volume of the order.
        final VolumeRepository repository = new VolumeRepository(timelineUser.id);
        // onComplete and onError each hide the loading shown above, so whichever ends the chain
        // also ends the indicator.
        LoggingObserver<Boolean> observer = new LoggingObserver<Boolean>() {
            @Override
            public void onComplete() {
                view.hideLoading();
                view.onOrderSucceeded();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.hideLoading();
                view.showError(e.getMessage());
            }
        };
        // concat subscribes to each volume's upload only after the previous one completes, and
        // concatMap orders each result in turn. An error from any step ends the chain, so later
        // volumes are neither uploaded nor ordered. The ids are copied into a new list before
        // being passed on.
        Observable.concat(repository.uploadVolumes(timelineUser, new ArrayList<>(volumeIds)))
                .concatMap(ProjectCartOrder::orderProject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void showBooks(List<VolumeItem> items) {
        if (items.isEmpty()) {
            view.showEmptyState();
            // INS_BOOK names Instagram; any other product type names Facebook.
            view.showEmptyMessage(productType == ProductType.INS_BOOK ? "Instagram" : "Facebook");
            return;
        }
        view.showContent();
        view.setBooks(items);
        view.onBooksReady(items);
    }

    /**
     * One item per stored volume, in volume order. A volume is full at
     * OptionsRepository.VOLUME_PHOTO_COUNT photos.
     */
    List<VolumeItem> toItems(List<ASTimelineVolumeEntity> entities) {
        List<VolumeItem> items = new ArrayList<>();
        DateRangeFormatter formatter = new DateRangeFormatter();
        for (ASTimelineVolumeEntity entity : entities) {
            VolumeItem item = new VolumeItem();
            // The displayed number comes from the entity's count field.
            item.volumeNumber = entity.getCount();
            item.title = productType.getTitle() + " " + item.volumeNumber;
            // A range needs both times; if either is null, dateRange stays null.
            if (entity.getCreatedTime() != null && entity.getUpdatedTime() != null) {
                item.dateRange = formatter.formatDateRange(entity.getCreatedTime().getTime(), entity.getUpdatedTime().getTime());
            }
            // The photo count is held in the state field, and null counts as 0. For a state of 37,
            // the label reads "37 / ", then VOLUME_PHOTO_COUNT, then " photos", and full is
            // whatever isVolumeFull returns for 37.
            int photos = entity.getState() == null ? 0 : entity.getState();
            item.progressLabel = photos + " / " + OptionsRepository.VOLUME_PHOTO_COUNT + " photos";
            item.full = OptionsRepository.isVolumeFull(photos);
            // Same rule as the empty message: INS_BOOK gets the Instagram picture, and any other
            // type gets the Facebook one.
            item.iconResId = productType == ProductType.INS_BOOK ? R.drawable.ins_volume_image : R.drawable.facebook_vloume_image;
            items.add(item);
        }
        return items;
    }
}
