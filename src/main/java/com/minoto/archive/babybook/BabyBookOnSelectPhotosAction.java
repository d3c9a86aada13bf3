/*
 * Turns the photos picked for a baby book into a project, then opens its page editor.
 * onSelectPhotos shows a loading indicator, and on an IO thread it converts each picked photo to
 * an Image, sorts by shot time and has BabyBookBuilder build the holder. Back on the main thread,
 * success hides the indicator and calls startEditBook, while an error only hides it. The options
 * given at construction drive the build, not those passed to onSelectPhotos.
 */
package com.minoto.archive.babybook;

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

class BabyBookOnSelectPhotosAction extends BaseProductSelectPhotosAction {

	private UIProduct product;
	private HashMap<String,String> options;
	private static final long serialVersionUID = -3181477688349850078L;

	BabyBookOnSelectPhotosAction(UIProduct product, HashMap<String, String> options){
		super(product.productType);

		this.product=product;
		this.options=options;
	}

	@Override
	public void onSelectPhotos(List<AlbumImageVO> photos,HashMap<String,String> options) {
		// The base class gets this.options; the options parameter is not used in this method.
		super.onSelectPhotos(photos,this.options);
		ArchiveHost.getInstance().getUiHost().showLoading();

		// defer postpones the work until subscription, so with subscribeOn(Schedulers.io()) the
		// spec lookup, image creation and build all run off the main thread.
		Observable.defer(new Callable<ObservableSource<BabyBookProjectHolder>>() {
			@Override
			public ObservableSource<BabyBookProjectHolder> call() throws Exception {
				AsSpec spec= SpecCache.getSpec(productType());
				BabyBookBuilder builder=new BabyBookBuilder(spec,BabyBookOnSelectPhotosAction.this.options);
				List<Image> images=new ArrayList<>();
				for(AlbumImageVO photo:photos){
					Image image=Image.createImage(photo.path);
					// A photo without a date gets the current time, so no image reaches the
					// builder with shotTime 0.
					image.shotTime=photo.date!=null?photo.date.getTime():System.currentTimeMillis();
					images.add(image);
				}

				// Sorts by ascending shot time, so the builder receives the photos oldest first.
				Collections.sort(images, new Comparator<Image>() {
					@Override
					public int compare(Image o1, Image o2) {
						return compareByShotTime(o1, o2);
					}

					public int compareByShotTime(Image o1, Image o2) {
						return Long.valueOf(o1.shotTime).compareTo(o2.shotTime);
					}
				});

				BabyBookProjectHolder holder=builder.build(images);
				return Observable.just(holder);
			}

		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new LoggingObserver<BabyBookProjectHolder>(){
					@Override
					public void onNext(BabyBookProjectHolder babyBookProjectHolder) {
						onProjectReady(babyBookProjectHolder);
					}

					public void onProjectReady(BabyBookProjectHolder holder) {
						super.onNext(holder);
						ArchiveHost.getInstance().getUiHost().hideLoading();

						startEditBook(holder);
					}

					// On failure the indicator is hidden and no editor is opened.
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						ArchiveHost.getInstance().getUiHost().hideLoading();
					}
				});
	}

	/**
	 * When holder.update() returns true, the order-item and holder-refresh tasks are run through
	 * HolderTaskRunner. In both cases the page list opens for holder.uidpk and the current
	 * activity is finished.
	 */
	private void startEditBook(BaseProjectHolder holder) {
		if(holder.update()){
			HolderTaskRunner.run(new HolderTaskRunner.OrderItemFactory(holder), new HolderTaskRunner.HolderRefreshTask(holder,null));
		}

		AppContext.getActivity().startActivity(ArchivePageListActivity.createIntent(product, holder.uidpk));
		AppContext.getActivity().finish();
	}
}
