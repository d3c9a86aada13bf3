/*
 * Turns the photos the user picked into a journal book and opens it for editing. onSelectPhotos
 * shows a loading indicator, then on an IO thread converts the album entries to dated images,
 * sorts them and passes them to JournalBookBuilder. The finished holder comes back on the main
 * thread, where loading is hidden and startEditBook opens the page list. On error, loading is only
 * hidden.
 */
package com.minoto.archive.journalbook;

import com.minoto.archive.ArchiveHost;
import com.minoto.archive.ArchivePageListActivity;
import com.minoto.common.AppContext;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Image;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.project.AlbumImageVO;
import com.minoto.productbase.model.project.BaseProductSelectPhotosAction;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.task.HolderTaskRunner;
import com.minoto.uilib.model.common.UIProduct;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

class JournalSelectPhotosAction extends BaseProductSelectPhotosAction {
    private static final long serialVersionUID = -8684902666023164127L;
    /**
     * The filled option map built by JournalSelectSizeAction, used both for the base call and for
     * the builder.
     */
    private HashMap<String, String> options;
    private UIProduct product;

    JournalSelectPhotosAction(HashMap<String, String> options, UIProduct product) {
        super(product.productType);
        this.options = options;
        this.product = product;
    }

    @Override
    public void onSelectPhotos(List<AlbumImageVO> albumImages, HashMap<String, String> photoAttributes) {
        // Passes the stored options to the base class instead of the photoAttributes argument.
        super.onSelectPhotos(albumImages, options);
        // Shown before the background work starts. Both onNext and onError hide it, so it is
        // dismissed whether the build succeeds or fails.
        ArchiveHost.getInstance().getUiHost().showLoading();

        final List<AlbumImageVO> finalAlbumImages = albumImages;
        Observable
                .defer(new Callable<ObservableSource<JournalProjectHolder>>() {
                    @Override
                    public ObservableSource<JournalProjectHolder> call() throws Exception {
                        return buildHolder();
                    }

                    private ObservableSource<JournalProjectHolder> buildHolder() throws Exception {
                        AsSpec spec = SpecCache.getSpec(product.productType);

                        JournalBookBuilder builder = new JournalBookBuilder(spec, options);

                        //转化一下
                        List<Image> images = new ArrayList<>();
                        for (AlbumImageVO vo : finalAlbumImages) {
                            Image image = Image.createImage(vo.path);
                            // An entry with no date takes the current time, which places it after
                            // any photo taken earlier once sorted.
                            image.shotTime = vo.date != null ? vo.date.getTime() : System.currentTimeMillis();
                            images.add(image);
                        }

                        // Sorted ascending by shot time before the builder sees them.
                        Collections.sort(images, new Comparator<Image>() {
                            @Override
                            public int compare(Image x, Image y) {
                                return this.compareShotTime(x, y);
                            }

                            public int compareShotTime(Image x, Image y) {
                                return Long.valueOf(x.shotTime).compareTo(y.shotTime);
                            }
                        });

                        JournalProjectHolder holder = builder.build(images);
                        return Observable.just(holder);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver() {
                    // Called only from onNext, after the cast, and always on the main thread
                    // because of observeOn.
                    public void onHolderLoaded(JournalProjectHolder holder) {
                        super.onNext(holder);

                        ArchiveHost.getInstance().getUiHost().hideLoading();
                        startEditBook(holder);
                    }

                    @Override
                    public void onNext(Object value) {
                        this.onHolderLoaded((JournalProjectHolder) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ArchiveHost.getInstance().getUiHost().hideLoading();
                    }
                });
    }

    /**
     * When holder.update() returns true, the order-item and refresh tasks are queued first. The
     * page list then opens for the holder's uidpk, and the current activity is finished.
     */
    private void startEditBook(BaseProjectHolder holder) {
        if (holder.update()) {
            HolderTaskRunner.execute(new HolderTaskRunner.OrderItemFactory(holder), new HolderTaskRunner.HolderRefreshTask(holder, null));
        }

        AppContext.getActivity().startActivity(ArchivePageListActivity.createIntent(this.product, holder.uidpk));
        AppContext.getActivity().finish();
    }

}
