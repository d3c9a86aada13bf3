/*
 * Runs after photos are picked. It turns them into images sorted by shot time and builds an art
 * book project on an IO thread. Back on the main thread it opens the new project's page list. A
 * loading indicator is shown before the work starts and hidden in both onNext and onError, so a
 * failure does not leave it on screen.
 */
package com.minoto.archive.artbook.model;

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

public class AtbSelectPhotosAction extends BaseProductSelectPhotosAction {
    private static final long serialVersionUID = 2823380696105443882L;

    /**
     * These are the options from the size step, with defaults already filled in.
     */
    private HashMap<String, String> options;
    private UIProduct product;

	AtbSelectPhotosAction(HashMap<String, String> options, UIProduct product) {
		super(product.productType);
		this.options = options;
		this.product = product;
	}

	@Override
	public void onSelectPhotos(final List<AlbumImageVO> images, HashMap<String, String> optionValues) {
		// The stored options, not the optionValues argument, are handed to the parent and later
		// used to build the book.
		super.onSelectPhotos(images, options);
        ArchiveHost.getInstance().getUiHost().showLoading();
		// defer runs the conversion and build only when subscribed, so all of it happens on the IO
		// scheduler.
		Observable.defer(new Callable<ObservableSource<BaseProjectHolder>>() {
            @Override
            public ObservableSource<BaseProjectHolder> call() throws Exception {
                List<Image> imageList = new ArrayList<>();
                for (AlbumImageVO imageVO : images) {
                    Image image = Image.createImage(imageVO.path);
					// A photo with no date takes the current time, so it sorts by when the
					// conversion ran.
					image.shotTime = imageVO.date != null ? imageVO.date.getTime() : System.currentTimeMillis();
                    imageList.add(image);
                }
				Collections.sort(imageList, new Comparator<Image>() {
					@Override
					public int compare(Image lhs, Image rhs) {
						// Sorts oldest first, comparing as Long so large differences cannot
						// overflow the way subtracting them could.
						return Long.valueOf(lhs.shotTime).compareTo(rhs.shotTime);
					}
				});
                AsSpec spec = SpecCache.getSpec(product.productType);
				BaseProjectHolder holder = new ArtBookBuilder(spec).build(options, imageList);
                return Observable.just(holder);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver() {
                    @Override
                    public void onNext(Object o) {
                        super.onNext(o);
                        BaseProjectHolder holder = (BaseProjectHolder) o;
                        ArchiveHost.getInstance().getUiHost().hideLoading();
                        startEditBook(holder);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ArchiveHost.getInstance().getUiHost().hideLoading();
                    }
                });

	}

	private void startEditBook(BaseProjectHolder holder) {
        // Refresh tasks run only when update() returns true. The page list is opened either way,
        // using the holder's uidpk.
        if (holder.update()) {
            HolderTaskRunner.execute(new HolderTaskRunner.OrderItemFactory(holder),
                    new HolderTaskRunner.HolderRefreshTask(holder, null));
        }
        AppContext.getActivity().startActivity(ArchivePageListActivity.createIntent(product, holder.uidpk));
	}
}
