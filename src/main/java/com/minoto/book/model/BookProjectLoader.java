/*
 * Builds a new book project from request parameters and an optional photo list and reports it
 * through a callback. With no photos it builds a minimum-size project synchronously on the
 * caller's thread. With photos it runs an RxJava pipeline on the io scheduler: the photos are
 * grouped, a project sized to the groups is created, each group fills one sheet page, and then the
 * cover's cameo and design container are set up before the result is posted on the Android main
 * thread. The project field is created inside the first stage and read by every later stage, so
 * the stages must run in that order.
 */
package com.minoto.book.model;

import com.minoto.book.model.template.TemplateItem;
import com.minoto.book.model.template.TemplateLoader;
import com.minoto.common.ProductType;
import com.minoto.common.model.AsOrientation;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.CameoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.media.OrientationResolver;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.model.layout.PhotoPageFiller;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.book.model.spec.type.AsBookProductType;
import com.minoto.productbase.model.SpecRegistry;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

public final class BookProjectLoader {

    /**
     * onStart is called synchronously before any work. onProjectReady is called on the caller's
     * thread when there are no photos and on the main thread otherwise. onFailure is called when
     * any pipeline stage throws.
     */
    public interface Callback {

        void onStart();

        void onProjectReady(BookProjectHolder project);

        void onFailure();
    }

    private List<Image> images;
    private AsSpec spec;
    private Map<String, String> params;
    /**
     * Created during load and then filled in place by the later pipeline stages.
     */
    private BookProjectHolder project;
    private ProductType productType;

    public BookProjectLoader(Map<String, String> newParams, List<Image> photos) {
        this.params = newParams;
        this.images = photos;
        // The product type comes from the "product" parameter and selects the spec used for every
        // page-count and layout lookup.
        productType = AsBookProductType.transformProductType(newParams.get("product"));
        spec = SpecRegistry.getSpec(productType);
    }

    public void load(final Callback callback) {
        callback.onStart();
        productType = AsBookProductType.transformProductType(params.get("product"));
        // A non-null empty photo list also takes this path; its addAll then adds nothing.
        if (images == null || images.size() == 0) {
            int minPage = BookLayoutCalculator.getMinPageCount(spec, params);
            BookProjectBuilder builder = new BookProjectBuilder(spec, productType, params);
            project = builder.createProject(minPage);
            if (images != null) {
                project.project().images.addAll(images);
            }
            callback.onProjectReady(project);
        } else {
            // flatMap delays prepareCover until every sheet is filled, since it needs the project
            // that fillPhotoPages creates; the filled page list itself is not used.
            fillPhotoPages().flatMap(new Function<List<Page>, SingleSource<BookProjectHolder>>() {
                @Override
                public SingleSource<BookProjectHolder> apply(@NonNull List<Page> pages) throws Exception {
                    return Single.fromObservable(prepareCover());
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BookProjectHolder>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull BookProjectHolder project) {
                            // Reports the project field, which is the same holder the cover stage
                            // emits.
                            callback.onProjectReady(BookProjectLoader.this.project);

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            callback.onFailure();
                        }
                    });
        }
    }

    /**
     * Deferred so grouping, project creation and page filling run at subscription time on the io
     * thread.
     */
    private Single<List<Page>> fillPhotoPages() {
        Observable<List<Image>> groupOperator = Observable.defer(new Callable<ObservableSource<List<Image>>>() {

            @Override
            public ObservableSource<List<Image>> call() throws Exception {
                // The group bounds are half the minimum and maximum page counts because each group
                // fills one sheet page, which accounts for two pages.
                ImageGrouper grouper = new ImageGrouper(
                        BookLayoutCalculator.getMinPageCount(spec, params) / 2,
                        BookLayoutCalculator.getMaxPageCount(spec, params) / 2,
                        5,
                        6);
                List<List<Image>> all = grouper.group(images);
                int actualPage;
                // The page count follows the group count unless that falls at or below the
                // minimum. With a minimum of 20, 12 groups give 24 pages and 8 groups give 20; a
                // null group list also uses the minimum.
                if (all != null && all.size() * 2 > BookLayoutCalculator.getMinPageCount(spec, params)) {
                    actualPage = all.size() * 2;
                } else {
                    actualPage = BookLayoutCalculator.getMinPageCount(spec, params);
                }
                BookProjectBuilder builder = new BookProjectBuilder(spec, productType, params);
                // The project is assigned here, and pageOperator reads it. This works because zip
                // subscribes to its sources in order, so this callable runs before pageOperator's
                // callable.
                project = builder.createProject(actualPage);
                project.project().images.addAll(images);
                return Observable.fromIterable(all);
            }
        });
        Observable<Page> pageOperator = Observable.defer(new Callable<Observable<Page>>() {

            @Override
            public Observable<Page> call() throws Exception {
                List<Page> all = project.project().pages;
                List<Page> tmp = new ArrayList<>();
                for (Page page : all) {
                    // Only "Sheet" pages take photo groups; their companion pages are not filled.
                    if ("Sheet".equals(page.type)) {
                        tmp.add(page);
                    }
                }
                return Observable.fromIterable(tmp);
            }

        });
        final PhotoPageFiller pageFiller = new PhotoPageFiller(params, spec);
        // zip pairs the i-th group with the i-th sheet and stops at the shorter source, so when
        // the minimum page count leaves more sheets than groups, the extra sheets stay as built.
        return Observable.zip(groupOperator, pageOperator, new BiFunction<List<Image>, Page, Page>() {

            @NonNull
            @Override
            public Page apply(@NonNull List<Image> images, @NonNull Page page) throws Exception {
                pageFiller.fillPage(page, images);
                return page;
            }
        }).collect(new Callable<List<Page>>() {

            @Override
            public List<Page> call() throws Exception {
                return new ArrayList<>();
            }
        }, new BiConsumer<List<Page>, Page>() {
            @Override
            public void accept(@NonNull List<Page> pages, @NonNull Page page) throws Exception {
                pages.add(page);
            }
        });
    }

    private Observable<BookProjectHolder> prepareCover() {
        return Observable.defer(new Callable<ObservableSource<BookProjectHolder>>() {
            @Override
            public ObservableSource<BookProjectHolder> call() throws Exception {
                // A cameo is set up only if the summary asks for one and the spec supports it;
                // otherwise any existing cameo is removed and the cameo spec keys are reset.
                if (project.project().summary.useCameo && BookLayoutCalculator.isCameoSupported(spec,
                        project.project().spec)) {
                    if (project.findElement() == null) {
                        // Missing cameos are created with the spec's default size and shape for
                        // this project.
                        String size = spec.getDefaultConfigurableOptionValue("cameo",
                                project.project().spec);
                        CameoManager manager = new CameoManager(spec, project);
                        manager.setCameoSize(size);
                        manager.addCameo(spec.getDefaultConfigurableOptionValue("cameoShape",
                                project.project().spec), size);
                    }
                    CameoElement element = project.findElement();
                    // This path only runs with at least one photo, so the random index has a
                    // positive bound; the chosen image's rotation and crop are reset to fit the
                    // new frame.
                    if (!element.isExistImage()) {
                        element.setImage(project.project().images.get(new Random().nextInt(project
                                .project().images.size())));
                        element.resetExifImgRot();
                        element.resetCropValue();
                    }
                } else {
                    new CameoManager(spec, project).removeCameo();
                }
                return Observable.just(project);
            }
        }).flatMap(new Function<BookProjectHolder, ObservableSource<BookProjectHolder>>() {

            @Override
            public ObservableSource<BookProjectHolder> apply(@NonNull BookProjectHolder
                                                                     bookProjectHolder) throws Exception {
                AsBookCoverType cover = AsBookCoverType.transformType(bookProjectHolder.project().spec
                        .get("cover"));
                // The design container gets a template and photos only when the selected cover
                // type can print images; other covers pass through unchanged.
                if (cover != null && cover.supportImagePrint) { // if cover supports print image
                    Container container = bookProjectHolder.designContainer();
                    if (container != null) {
                        return fillContainer(container);
                    }
                }
                return Observable.just(bookProjectHolder);
            }
        });
    }

    private Observable<BookProjectHolder> fillContainer(final Container container) {
        int requiredCount = 1;
        // A full container takes a two-photo template when at least two photos exist; otherwise a
        // one-photo template is used.
        if (container.isFullContainer() && images.size() >= 2) {
            requiredCount = 2;
        }
        return TemplateLoader.pickTemplateForCount(params, requiredCount)
                .flatMap(new Function<TemplateItem, ObservableSource<TemplateItem>>() {
                    @Override
                    public ObservableSource<TemplateItem> apply(@NonNull TemplateItem templateItem) throws Exception {
                        return Observable.just(templateItem);
                    }
                })
                .flatMap(new Function<TemplateItem, ObservableSource<List<BaseElement>>>() {
                    @Override
                    public ObservableSource<List<BaseElement>> apply(@NonNull TemplateItem
                                                                               templateItem) throws Exception {
                        // The template guid is recorded on the container before the template's
                        // elements are loaded and mapped into it.
                        container.template.tplGuid = templateItem.guid;
                        return TemplateLoader.loadElements(project, templateItem);
                    }
                })
                .flatMap(new Function<List<BaseElement>, ObservableSource<Container>>() {
                    @Override
                    public ObservableSource<Container> apply(@NonNull List<BaseElement> baseElements) throws Exception {
                        project.mapElements(baseElements, container);
                        return Observable.just(container);
                    }
                })
                .flatMap(new Function<Container, ObservableSource<BookProjectHolder>>() {
                    @Override
                    public ObservableSource<BookProjectHolder> apply(@NonNull Container mapped) throws Exception {
                        // Counts the template's photo slots by orientation; any orientation other
                        // than Portrait counts as landscape.
                        int portraitCount = 0;
                        int landscapeCount = 0;
                        for (BaseElement element : mapped.elements) {
                            if (element.isPhotoElement()) {
                                if (AsOrientation.Portrait == element.orientation()) {
                                    portraitCount++;
                                } else {
                                    landscapeCount++;
                                }
                            }
                        }
                        return distributeImages(portraitCount, landscapeCount, mapped);
                    }
                });
    }

    private Observable<BookProjectHolder> distributeImages(final int portraitCount, final int landscapeCount,
                                                           final Container container) {
        // Chooses which project images go into the container's photo slots and assigns them,
        // emitting the project when done.
        return Observable.defer(new Callable<ObservableSource<BookProjectHolder>>() {
            @Override
            public ObservableSource<BookProjectHolder> call() throws Exception {
                List<Image> imgForCover = new ArrayList<>(project.project().images);
                Collections.sort(imgForCover, new Comparator<Image>() {
                    @Override
                    public int compare(Image image, Image image2) {
                        // Comparing image2 against image sorts by pixel area from largest to
                        // smallest, so each loop below takes the largest photos first.
                        return Double.valueOf(image2.width * image2.height).compareTo(Double.valueOf(image.width
                                * image.height));
                    }
                });
                List<Image> result = new ArrayList<>();
                int portraitLeft = portraitCount;
                int landscapeLeft = landscapeCount;
                for (Image image : imgForCover) {
                    // Portrait slots are filled first with the largest portrait images, then
                    // landscape slots with the largest landscape images.
                    if (OrientationResolver.resolveOrientation(image.imageUrl) == AsOrientation.Portrait && portraitLeft > 0) {
                        result.add(image);
                        portraitLeft--;
                    }
                }
                for (Image image : imgForCover) {
                    if (OrientationResolver.resolveOrientation(image.imageUrl) == AsOrientation.Landscape && landscapeLeft > 0) {
                        result.add(image);
                        landscapeLeft--;
                    }
                }
                // Unfilled slots get random picks from the images not yet used. For one portrait
                // and one landscape slot with only portrait photos, the largest portrait fills the
                // first slot and a random remaining photo fills the second; at least adjustCount
                // unused images must remain for these picks.
                int adjustCount = portraitLeft + landscapeLeft;
                if (adjustCount > 0) {
                    List<Image> rest = new ArrayList<>(imgForCover);
                    rest.removeAll(result);
                    for (int i = 0; i < adjustCount; i++) {
                        int index = new Random().nextInt(rest.size());
                        result.add(rest.get(index));
                        rest.remove(index);
                    }
                }
                // The result holds portrait picks, then landscape picks, then random ones, and
                // that order is handed to the assigner.
                ImageAssigner.assignImages(result, container.elements);
                return Observable.just(project);
            }

        });
    }
}
