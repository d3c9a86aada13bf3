/*
 * Puts images onto the cover or a page, keeping the current layout when it can and rebuilding it
 * otherwise. For the cover, an existing cameo element takes the image directly; failing that, a
 * replace fills an empty photo element in the design container; otherwise the image count is
 * checked against the cover type and the design container is refilled from templates chosen for
 * the images. Pages follow the same order: an empty slot first, then a full refill through
 * PhotoPageFiller, limited to six images. Template and page refills run on the io scheduler and
 * report to the observer on the Android main thread, while direct assignments call the observer at
 * once.
 */
package com.minoto.book.model;

import com.minoto.book.ActiveBookHolder;
import com.minoto.book.R;
import com.minoto.book.model.template.TemplateItem;
import com.minoto.book.model.template.TemplateLoader;
import com.minoto.book.widget.AddPhotosErrorDialog;
import com.minoto.common.AppContext;
import com.minoto.common.model.AsOrientation;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.CameoElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.media.OrientationResolver;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.model.layout.PhotoPageFiller;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Responsible for filling cover/page elements with images using templates or direct assignment.
 */
public class PhotoFiller {

	private BookProjectHolder projectHolder;

	public PhotoFiller(BookProjectHolder projectHolder) {
		this.projectHolder = projectHolder;
	}

	/**
	 * Fill cover design container using templates and the provided images.
	 */
	public void fillDesignContainer(final List<Image> images, final DisposableObserver<Boolean> observer) {
		// Without a design container there is nothing to fill, and the method returns.
		final Container container = projectHolder.designContainer();
		if (container == null) {
			return;
		}
		// For each template chosen for these images, the container records its guid, the
		// template's elements are loaded and mapped into the container, and the images are
		// assigned over the container's resulting element list before the project is updated.
		TemplateLoader.loadTemplatesForImages(projectHolder.project().spec, images)
				.flatMap(new Function<TemplateItem, ObservableSource<List<BaseElement>>>() {
					@Override
					public ObservableSource<List<BaseElement>> apply(TemplateItem templateItem) throws Exception {
						container.template.tplGuid = templateItem.guid;
						return TemplateLoader.loadElements(projectHolder, templateItem);
					}
				})
				.flatMap(new Function<List<BaseElement>, ObservableSource<List<BaseElement>>>() {
					@Override
					public ObservableSource<List<BaseElement>> apply(List<BaseElement> elements) throws Exception {
						// The container's own element list, not the loaded list, is passed on, so
						// images go onto the elements that were actually placed.
						projectHolder.mapElements(elements, container);
						return Observable.just(container.elements);
					}
				})
				.flatMap(new Function<List<BaseElement>, ObservableSource<Boolean>>() {
					@Override
					public ObservableSource<Boolean> apply(List<BaseElement> elements) throws Exception {
						ImageAssigner.assignImages(images, elements);
						projectHolder.update();
						return Observable.just(true);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
	}

	/**
	 * Fill cover image.
	 */
	public void fillCover(final Image image, boolean isReplace, final DisposableObserver<Boolean> observer) {
		// A cameo element takes the image whether or not isReplace is set, replacing any image it
		// had and clearing rotation and crop.
		CameoElement cameoElement = projectHolder.findElement();
		if (cameoElement != null) {
			cameoElement.setImage(image);
			cameoElement.resetExifImgRot();
			cameoElement.resetCropValue();
			observer.onNext(true);
			observer.onComplete();
			return;
		} else {
			// try to keep current cover layout if it's possible
			if (isReplace && assignImageToPhotoElement(projectHolder.designContainer().elements, image)) {
				// Reached only when an empty photo element in the design container accepted the
				// image, so the cover layout is kept.
				observer.onNext(true);
				observer.onComplete();
				return;
			}
		}

		AsBookCoverType coverType = AsBookCoverType.transformType(projectHolder.project().spec.get("cover"));
		final List<Image> imageList = new ArrayList<Image>();
		// When replacing, the new image comes first, followed by the images already active on the
		// cover; the limits below count both.
		if (isReplace) {
			imageList.add(image);
		}
		imageList.addAll(projectHolder.findActiveImage(projectHolder.project().cover));
		if (coverType == null) {
			return;
		}
		if (coverType.supportImagePrint) {
			// Spine cover types allow one image, other types two. Example: a non-spine cover with
			// one active image plus a replacement gives two and passes, while a third shows the
			// out-of-range dialog.
			if (BookLayoutCalculator.isSpineCoverType(projectHolder.project().spec)) {
				if (imageList.size() > 1) {
					new AddPhotosErrorDialog(AppContext.getActivity()).showError(StringResources.getString2(R.string.book_tip_cover_photos_out_of_range));
					return;
				}
			} else {
				if (imageList.size() > 2) {
					new AddPhotosErrorDialog(AppContext.getActivity()).showError(StringResources.getString2(R.string.book_tip_cover_photos_out_of_range));
					return;
				}
			}
			// A replacement first tries direct assignment into the current design elements and
			// falls back to a template refill with imageList when that fails.
			if (isReplace) {
				// try simple image assignment first
				if (!ImageAssigner.assignImage(image, projectHolder.designContainer().elements)) {
					fillDesignContainer(imageList, observer);
				} else {
					projectHolder.update();
					observer.onNext(true);
					observer.onComplete();
				}
			} else {
				fillDesignContainer(imageList, observer);
			}
		}
	}

	/**
	 * Fill page image.
	 */
	public void fillPage(final Image image, final int pageIndex, boolean isReplace, final DisposableObserver<Boolean> observer) {
		// try to keep current page layout if it's possible
		if (isReplace && assignImageToPhotoElement(projectHolder.project().pages.get(pageIndex).elements, image)) {
			observer.onNext(true);
			observer.onComplete();
			return;
		}
		// With no empty slot on the page, the layout is rebuilt from the new image plus the images
		// already on that page.
		final List<Image> imageList = new ArrayList<Image>();
		if (isReplace) {
			imageList.add(image);
		}
		imageList.addAll(projectHolder.project().findImages(projectHolder.project().pages.get(pageIndex)));
		// Example: six images already on the page plus one replacement make seven, which shows the
		// dialog and leaves the page unchanged.
		if (imageList.size() > 6) {
			new AddPhotosErrorDialog(AppContext.getActivity()).showError(StringResources.getString2(R.string.book_tip_page_photos_out_of_range));
			return;
		}
		applyPagePhotos(imageList, pageIndex, observer);
	}

	public void applyPagePhotos(final List<Image> images, final int pageIndex, final DisposableObserver<Boolean> observer) {
		// defer runs the page lookup and filling at subscription, on the io scheduler.
		Observable.defer(new Callable<ObservableSource<Boolean>>() {
			@Override
			public ObservableSource<Boolean> call() throws Exception {
				// The template guid is cleared because the layout now comes from PhotoPageFiller
				// rather than from a template.
				Page page = projectHolder.project().pages.get(pageIndex);
				// reset template guid
				page.template.tplGuid = "";
				new PhotoPageFiller(projectHolder.project().spec, ActiveBookHolder.getActiveSpec())
						.fillPage(page, images);
				projectHolder.update();
				ActiveBookHolder.reset();
				return Observable.just(true);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
	}

	private boolean assignImageToPhotoElement(List<BaseElement> elements, Image image) {
		// Two passes over the elements: first the earliest empty photo element whose orientation
		// matches the image, then any empty photo element. Elements that already hold an image are
		// never chosen, and false means no empty photo element was found.
		AsOrientation orientation = OrientationResolver.resolveOrientation(image.imageUrl);
		PhotoElement element = null;
		for (BaseElement e : elements) {
			AsOrientation eOrientation = e.orientation();
			if (e.isPhotoElement()) {
				PhotoElement photoElement = (PhotoElement) e;
				if (!photoElement.isExistImage()) {
					if (orientation == eOrientation) {
						element = photoElement;
						break;
					}
				}
			}
		}
		if (element == null) {
			for (BaseElement e : elements) {
				if (e.isPhotoElement()) {
					PhotoElement photoElement = (PhotoElement) e;
					if (!photoElement.isExistImage()) {
						element = photoElement;
						break;
					}
				}
			}
		}
		if (element == null) {
			return false;
		} else {
			// Rotation and crop are cleared on the chosen element, as in the other direct
			// assignment paths of this class.
			element.setImage(image);
			element.resetExifImgRot();
			element.resetCropValue();
			return true;
		}
	}

}
