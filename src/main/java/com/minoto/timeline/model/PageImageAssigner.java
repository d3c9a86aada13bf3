/*
 * Rebuilds one page's layout from the images already placed on it. The page's images are rotated
 * so the last comes first, and each is resolved to the first ImageEntry of its group in the user's
 * ImageRepository. A reactive chain then has TemplateLoader pick a template, replaces the page's
 * template guid and elements, fills the images in list order, and applies the product option with
 * the resolved entries.
 */
package com.minoto.timeline.model;

import com.minoto.common.project.Image;
import com.minoto.common.project.ImageAssigner;
import com.minoto.common.project.Template;
import com.minoto.common.utils.CharSequenceUtils;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.timeline.model.albums.ImageRepository;
import com.minoto.timeline.model.template.TemplateItem;
import com.minoto.timeline.model.template.TemplateLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.LinkedList;
import java.util.List;

public class PageImageAssigner {
    private TimelineUser user;
    private TimelineProjectHolder projectHolder;
    private Page page;

    public PageImageAssigner(TimelineUser user, TimelineProjectHolder projectHolder, Page page) {
        this.user = user;
        this.projectHolder = projectHolder;
        this.page = page;
    }

    /**
     * Nothing changes when the page has no images or none of them resolves to a group entry;
     * otherwise the project is updated after the layout chain is subscribed.
     */
    public void assignImagesToPage() {
        List<Image> pageImages = projectHolder.project().findImages(page);
        if (pageImages.isEmpty()) {
            return;
        }

        // Rotates the last image to the front, so [a, b, c] becomes [c, a, b] before templating
        // and filling.
        Image lastImage = pageImages.get(pageImages.size() - 1);
        pageImages.remove(lastImage);
        pageImages.add(0, lastImage);

        List<ImageEntry> images = new LinkedList<>();
        for (Image pageImage : pageImages) {
            ImageRepository repository = new ImageRepository(this.user.id);
            List<ImageEntry> groupImages = repository.getImagesByGroup(pageImage.imageUrl);
            // Images with no group entry are skipped, so imageEntries can be shorter than
            // pageImages.
            if (groupImages.isEmpty()) {
                continue;
            }

            ImageEntry imageEntry = groupImages.get(0);
            imageEntry.caption = CharSequenceUtils.normalize(imageEntry.caption);
            images.add(imageEntry);
        }

        if (images.isEmpty()) {
            return;
        }

        // The option is looked up by the product type's service id and is used in the last step of
        // the chain.
        Options.Option option = OptionsRepository.getOption(projectHolder.productType.getServiceId());
        applyTemplateLayout(option, pageImages, images);
        projectHolder.update();
    }

    private void applyTemplateLayout(Options.Option option, final List<Image> images, final List<ImageEntry> imageEntries) {
        // A page without a template passes an empty guid to the loader.
        String tplGuid = page.template != null ? page.template.tplGuid : "";
        TemplateLoader.getTemplateForImages(projectHolder.project().spec, images, tplGuid)
                .flatMap((item) -> applyTemplate((TemplateItem) item))
                .flatMap((list) -> distributeElements(images, (List) list))
                .flatMap((list) -> layoutElements(option, imageEntries, (List) list))
                .subscribe(new LoggingObserver());
    }

    /**
     * Creates the page's template when missing and records the chosen item's guid before building
     * its elements.
     */
    private ObservableSource applyTemplate(TemplateItem item) throws Exception {
        if (page.template == null) {
            page.template = new Template();
        }

        page.template.tplGuid = item.guid;
        return TemplateLoader.toBaseElements(item);
    }

    /**
     * Once the template's elements are built, they replace the page's elements and are filled with
     * images in list order.
     */
    private ObservableSource distributeElements(List images, List elements) throws Exception {
        // remove all elements on page
        projectHolder.project().releaseImage(page.elements);
        page.elements.clear();
        page.elements.addAll(elements);
        ImageAssigner.fillElementsInOrder(images, page.elements);

        return Observable.just(page.elements);
    }

    /**
     * The elements argument is not read; the options are applied to the page itself with the
     * resolved entries.
     */
    private ObservableSource layoutElements(Options.Option option, List imageEntries, List elements) throws Exception {
        TimelineBookBuilder.applyOptionsToPage(option, page, imageEntries);

        return Observable.just(page.elements);
    }

}
