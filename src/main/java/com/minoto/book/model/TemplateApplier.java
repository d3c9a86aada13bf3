/*
 * Applies a template to a cover container or a page while keeping its content. The target's
 * template guid is set first, and its current images and text elements are captured before
 * loading; the template's elements are then loaded and mapped into the target, the captured images
 * are assigned over the new elements and the text is copied across. Loading runs on the io
 * scheduler and the observer gets the result on the Android main thread. The cover path calls
 * update only when updateView is set, while the page path always does.
 */
package com.minoto.book.model;

import com.minoto.book.model.template.TemplateItem;
import com.minoto.book.model.template.TemplateLoader;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Page;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for applying template items to covers and pages.
 * Loads template elements asynchronously and carries over existing images and text.
 */
public class TemplateApplier {

	private BookProjectHolder projectHolder;
	/**
	 * Controls only whether applyTemplateToCover refreshes the project after applying.
	 */
	private boolean updateView;

	public TemplateApplier(BookProjectHolder projectHolder) {
		// The single-argument constructor sets updateView to true.
		this(projectHolder, true);
	}

	public TemplateApplier(BookProjectHolder projectHolder, boolean updateView) {
		this.projectHolder = projectHolder;
		this.updateView = updateView;
	}

	public void applyTemplateToCover(final Container container, final TemplateItem templateItem, final DisposableObserver<Boolean> observer) {
		// A null container does nothing, and no template guid is recorded.
		if (container == null) {
			return;
		}
		// set current template.
		container.template.tplGuid = templateItem.guid;

		// Images and text elements are captured before loading, so their content survives after
		// mapElements places the template's elements.
		final List<Image> images = new ArrayList<Image>();
		images.addAll(projectHolder.findActiveImage(projectHolder.project().cover));
		final List textElements = projectHolder.findTextElements(projectHolder.project().cover);
		TemplateLoader.loadElements(projectHolder, templateItem)
				.flatMap(new Function<List<BaseElement>, ObservableSource<List<BaseElement>>>() {
					@Override
					public ObservableSource<List<BaseElement>> apply(List<BaseElement> elements) throws Exception {
						projectHolder.mapElements(elements, container);
						return Observable.just(container.elements);
					}
				})
				.flatMap(new Function<List<BaseElement>, ObservableSource<Boolean>>() {
					@Override
					public ObservableSource<Boolean> apply(List<BaseElement> elements) throws Exception {
						// assign images over current elements.
						ImageAssigner.assignImages(images, elements);
						// copy text elements content
						TextElementCopier.copyTextElements(textElements, elements);
						// update view
						if (updateView) {
							projectHolder.update();
						}
						return Observable.just(true);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
	}

	public void applyTemplateToPage(final int pageIndex, TemplateItem templateItem, final DisposableObserver<Boolean> observer) {
		Page page = projectHolder.project().pages.get(pageIndex);
		// set current template.
		page.template.tplGuid = templateItem.guid;

		final List<Image> images = new ArrayList<Image>();
		images.addAll(projectHolder.project().findImages(projectHolder.project().pages.get(pageIndex)));
		final List textElements = projectHolder.findTextElements(page);
		TemplateLoader.loadElements(projectHolder, templateItem)
				.flatMap(new Function<List<BaseElement>, ObservableSource<List<BaseElement>>>() {
					@Override
					public ObservableSource<List<BaseElement>> apply(List<BaseElement> elements) throws Exception {
						// The page is looked up again by index when the mapping step runs, and its
						// element list is what receives the images and text.
						projectHolder.mapElements(elements, projectHolder.project().pages.get(pageIndex));
						return Observable.just(projectHolder.project().pages.get(pageIndex).elements);
					}
				})
				.flatMap(new Function<List<BaseElement>, ObservableSource<Boolean>>() {
					@Override
					public ObservableSource<Boolean> apply(List<BaseElement> elements) throws Exception {
						// assign images over current elements.
						ImageAssigner.assignImages(images, elements);
						// copy text elements content
						TextElementCopier.copyTextElements(textElements, elements);
						// Unlike the cover path, the page path always refreshes the project.
						projectHolder.update();
						return Observable.just(true);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
	}
}
