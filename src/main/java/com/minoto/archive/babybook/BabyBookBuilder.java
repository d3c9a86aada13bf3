/*
 * Builds a new baby book project from a list of images. A default archive project is created
 * first, and the images, a generated title and a date range are stored on it. Then the cover is
 * decorated and each print page gets a template. All steps work on the one holder created in the
 * constructor, which build returns; each step reads the images, name and pages that earlier steps
 * left on the project.
 */
package com.minoto.archive.babybook;

import com.minoto.archive.ArchiveProjectBuilder;
import com.minoto.archive.PageCountDistributor;
import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.IconElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.archive.ArchiveTitleStore;
import com.minoto.productbase.archive.DateRangeFormatter;
import com.minoto.productbase.archive.PageTemplateLoader;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.model.template.TemplateSpreadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BabyBookBuilder {

    private AsSpec spec;
    private Map<String, String> options;
    private BabyBookProjectHolder holder;

    public BabyBookBuilder(AsSpec spec, Map<String, String> options) {
        this.spec = spec;
        this.options = options;
        this.holder = new BabyBookProjectHolder(ProductType.BABY_BOOK);
    }

    //region Build project

    public BabyBookProjectHolder build(List<Image> images) {
        // The default structure must exist before anything else, because the cover containers and
        // print pages used below come from it.
        new ArchiveProjectBuilder(spec, holder, options).buildDefault();
        holder.project().images.addAll(images);

        holder.project().name = ArchiveTitleStore.getArchiveTitle(holder.productType);
        // The subtitle is the formatted span between the holder's start and end image times, read
        // only after the images have been added.
        holder.project().subname = new DateRangeFormatter().formatDateRange(holder.startImageTime(), holder.endImageTime());

        // The cover step runs before the templates. Both read project.images, and the template
        // step works on a copy rather than consuming that list.
        applyCover();
        applyTemplates();

        return holder;
    }

    //endregion

    //region Cover

    private void applyCover() {
        new CoverPhotoPlacer(holder).fillCoverPhotos();

        Container container = holder.project().cover.fullContainer();
        container.elements.add(createIconElement());

        new ProjectTitleUpdater(holder).applyTitle(holder.project().name, holder.project().subname);
    }

    private IconElement createIconElement() {
        Container fullContainer = holder.project().cover.fullContainer();
        Container spineContainer = holder.project().cover.spineContainer();

        IconElement element = (IconElement) ElementFactory.createElement("IconElement");
        element.width = 278.06;
        element.height = 50.0;
        // Centres the icon on the left cover panel: the trimmed full width minus the trimmed
        // spine, halved, is one panel's width. For example, a trimmed width of 4000 and a trimmed
        // spine of 200 give a 1900 panel, so x = (1900 - 278.06) / 2 + bleed.left = 810.97 +
        // bleed.left.
        element.x = ((fullContainer.width - fullContainer.bleed.left - fullContainer.bleed.right
                - (spineContainer.width - spineContainer.bleed.right - spineContainer.bleed.left)) / 2.0
                - element.width) / 2.0 + fullContainer.bleed.left;
        // The vertical position is a fixed offset measured from the top of the trim area.
        element.y = 2164.25 + fullContainer.bleed.top;
        element.setRelativeParentValue(fullContainer.width, fullContainer.height);
        element.iconId = "logo_zno";

        return element;
    }

    //endregion

    //region Apply templates

    private void applyTemplates() {
        int photoCount = holder.project().images.size();

        List<BasePage> printPages = new ArrayList<>();
        // Only pages with backend.isPrint set take part; the other pages get no template and no
        // images.
        for (BasePage page : holder.project().pages) {
            if (page.backend.isPrint) {
                printPages.add(page);
            }
        }

        PageCountDistributor pageCountDistributor = new PageCountDistributor(photoCount, printPages.size(),
                3, 2, 4);

        List<Integer> pageCounts = pageCountDistributor.distribute();

        // Images are taken from the front of this working copy and removed after each page, so
        // pages get consecutive, non-overlapping runs of photos in project order. Each page's
        // count must not exceed the images still left.
        List<Image> imageList = new ArrayList<>(holder.project().images);

        PageTemplateLoader selector = new PageTemplateLoader();
        String size = holder.project().spec.get("size");

        for (int i = 0; i < printPages.size(); i++) {
            int pageCount = pageCounts.get(i);

            List<Image> images = new ArrayList<>();
            for (int j = 0; j < pageCount; j++) {
                images.add(imageList.get(j));
            }

            // A null spread leaves the page as it was, yet its images are still removed from the
            // working copy below, so no page receives them.
            TemplateSpreadInfo spread = selector.selectTemplate(size, images);

            BasePage base = printPages.get(i);
            if (spread != null) {
                Page page = (Page)base;
                page.applyTemplate(spread.code, spread.spread.elements());
                page.useImages(images);
            }

            imageList.removeAll(images);
        }
    }

    //endregion
}
