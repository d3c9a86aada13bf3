package com.minoto.timeline.model;

import android.text.TextUtils;

import com.minoto.archive.ArchiveProjectBuilder;
import com.minoto.common.ProductType;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Image;
import com.minoto.common.project.ImageAssigner;
import com.minoto.common.project.Template;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.archive.DateRangeFormatter;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.timeline.model.template.TemplateItem;
import com.minoto.timeline.model.template.TemplateLoader;
import com.minoto.timeline.model.volume.Volume;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the book project of one volume: the default book of the product's spec, the volume's
 * photos laid out page by page on templates chosen for their count and orientation, the date,
 * location, caption and likes beside each photo as the product's options say, then the cover of
 * the subclass and the spine. A subclass gives the cover layout and the photo count of each page.
 */
public abstract class TimelineBookBuilder {

    protected TimelineUser user;
    protected TimelineProjectHolder holder;

    public TimelineBookBuilder(TimelineUser user) {
        this.user = user;
    }

    /**
     * Builds into parent when given, keeping its stored id and its pages' photo counts, otherwise
     * into a new project. The project is not saved here.
     */
    public BaseProjectHolder buildProject(Volume volume, TimelineProjectHolder parent) throws Exception {
        ProductType productType = user.productType();
        AsSpec spec = SpecCache.getSpec(productType);

        List<Integer> previousCounts = new ArrayList<>();
        if (parent != null) {
            for (Page page : parent.project().pages) {
                previousCounts.add(page.findPhotoElements().size());
            }
            holder = parent;
            holder.project().images.clear();
        } else {
            holder = new TimelineProjectHolder(productType);
        }

        Map<String, String> options = new HashMap<>();
        options.put("product", productType.getServiceId());
        options.put("client", "android");
        options.put("cover", spec.getDefaultConfigurableOptionValue("cover", options));
        options.put("size", spec.getDefaultConfigurableOptionValue("size", options));
        new ArchiveProjectBuilder(spec, holder, options).buildDefault();

        Project project = holder.project();
        project.name = productType.getTitle() + " " + volume.id;
        if (volume.startDate != null && volume.endDate != null) {
            project.subname = new DateRangeFormatter().formatDateRange(volume.startDate.getTime(), volume.endDate.getTime());
        }

        List<Image> images = new ArrayList<>();
        for (ImageEntry entry : volume.images) {
            Image image = toImage(entry);
            images.add(image);
            project.images.add(image);
        }

        Options.Option option = OptionsRepository.getOption(productType.getServiceId());
        List<Integer> counts = adjustPhotoCounts(previousCounts);
        int imageAt = 0;
        for (int i = 0; i < project.pages.size() && imageAt < images.size(); i++) {
            int count = pageSlotCount(i < counts.size() ? counts.get(i) : 0);
            int end = Math.min(imageAt + count, images.size());
            fillPage(project.pages.get(i), images.subList(imageAt, end), volume.images.subList(imageAt, end), option);
            imageAt = end;
        }

        prepareLayout();
        holder.shuffleCoverImage();
        holder.setSpineText();
        return holder;
    }

    /**
     * Applies a template for the page's images, fills its photo slots in order and writes the
     * texts. A page without a matching template keeps its empty layout.
     */
    private void fillPage(Page page, List<Image> pageImages, List<ImageEntry> entries, Options.Option option) {
        List<TemplateItem> found = TemplateLoader.getTemplateForImages(holder.project().spec, pageImages, "").toList().blockingGet();
        if (found.isEmpty()) {
            return;
        }
        TemplateItem item = found.get(0);
        List<BaseElement> elements = TemplateLoader.toBaseElements(item).blockingFirst();
        if (page.template == null) {
            page.template = new Template();
        }
        page.template.tplGuid = item.guid;
        page.elements.clear();
        for (BaseElement element : elements) {
            element.setRelativeParentValue(page.width, page.height);
            element.x = element.px * page.width;
            element.y = element.py * page.height;
            element.width = element.pw * page.width;
            element.height = element.ph * page.height;
            page.elements.add(element);
        }
        ImageAssigner.fillElementsInOrder(pageImages, page.elements);
        applyOptionsToPage(option, page, entries);
    }

    private static Image toImage(ImageEntry entry) {
        Image image = new Image();
        image.id = entry.image.url;
        image.imageUrl = entry.image.url;
        image.thumbnailImageUrl = entry.thumbnail != null ? entry.thumbnail.url : entry.image.url;
        image.name = entry.filename;
        image.width = entry.image.width;
        image.height = entry.image.height;
        image.shotTime = entry.shotDate != null ? entry.shotDate.getTime() : 0;
        return image;
    }

    /**
     * Lays out the cover's photo elements.
     */
    protected abstract void prepareLayout();

    /**
     * The photo count of each page, from the counts the pages had before (empty for a new book).
     */
    protected abstract List<Integer> adjustPhotoCounts(List<Integer> photoCounts);

    /**
     * The number of photos a page with this requested count takes.
     */
    protected abstract int pageSlotCount(int photoCount);

    /**
     * Writes beside the i-th photo of the page the texts of the i-th entry: the text elements of
     * the photo's group get the date and location (joined by " | "), the caption and the likes,
     * one per line, each only when its option flag is on and it has a value. Photos beyond the
     * entries, and photos without a group, get nothing.
     */
    public static void applyOptionsToPage(Options.Option option, Page page, List<ImageEntry> imageEntries) {
        List<PhotoElement> photos = page.findPhotoElements();
        for (int i = 0; i < photos.size() && i < imageEntries.size(); i++) {
            String groupId = photos.get(i).groupId;
            if (TextUtils.isEmpty(groupId)) {
                continue;
            }
            String text = describe(option, imageEntries.get(i));
            for (BaseElement element : page.elements) {
                if (element.isTextElement() && TextUtils.equals(groupId, element.groupId)) {
                    ((TextElement) element).setText(text);
                }
            }
        }
    }

    static String describe(Options.Option option, ImageEntry entry) {
        List<String> dateAndPlace = new ArrayList<>();
        if (option.date && entry.shotDate != null) {
            dateAndPlace.add(new DateRangeFormatter().formatDate(entry.shotDate.getTime()));
        }
        if (option.location && !TextUtils.isEmpty(entry.location)) {
            dateAndPlace.add(entry.location);
        }

        List<String> lines = new ArrayList<>();
        if (!dateAndPlace.isEmpty()) {
            lines.add(TextUtils.join(" | ", dateAndPlace));
        }
        if (option.caption && !TextUtils.isEmpty(entry.caption)) {
            lines.add(entry.caption);
        }
        if (option.likes && entry.likeCount > 0) {
            lines.add(entry.likeCount == 1 ? "1 like" : entry.likeCount + " likes");
        }
        return TextUtils.join("\n", lines);
    }
}
