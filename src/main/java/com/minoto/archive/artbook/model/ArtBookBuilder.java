/*
 * Builds an art-book project from a spec, an options map and a list of photos.
 * ArchiveProjectBuilder lays down the default project, the photos are appended, and fillCover
 * sorts the project's own image list by shot time in place. Because of that sort, the cover and
 * the later page filling both see photos in capture order. fillPhotoPages then puts two photos on
 * each print page with one loaded template, and each page's photo elements are auto-rotated last.
 */
package com.minoto.archive.artbook.model;

import com.minoto.common.ProductType;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.spec.AsSpec;
import com.minoto.archive.ArchiveProjectBuilder;
import com.minoto.productbase.archive.ArchiveTitleStore;
import com.minoto.productbase.archive.DateRangeFormatter;
import com.minoto.productbase.archive.PageTemplateLoader;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.model.template.TemplateSpreadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ArtBookBuilder {
    private AtbProjectHolder holder;
    private AsSpec spec;

    public ArtBookBuilder(AsSpec spec) {
        this.spec=spec;
        holder = new AtbProjectHolder(ProductType.ART_BOOK);
    }

    /**
     * Returns the holder created in the constructor, not a fresh one. A null image list adds
     * nothing to whatever images buildDefault left in the project.
     */
    public AtbProjectHolder build(Map<String,String> options, List<Image> images) {
        ArchiveProjectBuilder projectBuilder=new ArchiveProjectBuilder(spec,holder,options);
        projectBuilder.buildDefault();

        if(images!=null)
            holder.project().images.addAll(images);

        // The cover goes first because fillCover sorts holder.project().images in place, and
        // fillPhotoPages pairs photos in that order.
        fillCover(holder.project().images);
        fillPhotoPages();

        for(BasePage page:holder.project().pages){
            holder.autoRotatePortraitImages(((Page)page).findPhotoElements());
        }
        return holder;
    }

    /**
     * Sets the title from the stored archive title, and the subtitle to the range from the
     * earliest to the latest non-zero shot time. It then builds and fills the cover grid. An
     * ascending sort puts shotTime 0 images first, so the forward scan skips them: times [0, 0,
     * 1000, 5000] give first 1000 and last 5000.
     */
    private void fillCover(List<Image> images) {
        //排序并找到最开始和最后的拍摄时间
        Collections.sort(images, new Comparator<Image>() {
            @Override
            public int compare(Image o1, Image o2) {
                return compareByShotTime(o1, o2);
            }

            public int compareByShotTime(Image o1, Image o2) {
                return Long.valueOf(o1.shotTime).compareTo(o2.shotTime);
            }
        });

        // If the list is empty or every shotTime is 0, both ends fall back to the current time.
        long firstShotTime = 0;
        for (Image image : images) {
            if (image.shotTime != 0) {
                firstShotTime = image.shotTime;
                break;
            }
        }
        if (firstShotTime == 0) {
            firstShotTime = System.currentTimeMillis();
        }

        long lastShotTime = 0;
        for (int i = images.size() - 1; i >= 0; i--) {
            Image image = images.get(i);
            if (image.shotTime != 0) {
                lastShotTime = image.shotTime;
                break;
            }
        }
        if (lastShotTime == 0) {
            lastShotTime = System.currentTimeMillis();
        }

        holder.project().name=ArchiveTitleStore.getArchiveTitle(ProductType.ART_BOOK);
        DateRangeFormatter formatter=new DateRangeFormatter();
        holder.project().subname= formatter.formatDateRange(firstShotTime, lastShotTime);

        // The grid comes before the photos, because layoutPhotoGrid removes old photo cells and
        // creates the empty ones that fillPhotos fills.
        CoverBuilder builder=new CoverBuilder(holder);
        builder.layoutPhotoGrid();
        builder.fillPhotos(images);
        builder.setCoverTitle(holder.project().name, holder.project().subname);
    }

    /**
     * Only pages whose backend is marked for print receive photos, in page-list order.
     */
    private void fillPhotoPages() {
        List<BasePage> printPages=new ArrayList<>();
        for(BasePage page:holder.project().pages){
            if(page.backend.isPrint)
                printPages.add(page);
        }

        // The template is loaded once for all pages. If it is null, pages are still consumed but
        // left unchanged.
        TemplateSpreadInfo template=(new PageTemplateLoader()).loadTemplate();

        int photoAt=0;
        int pageAt=0;
        // Puts two consecutive photos on each page until photos or print pages run out. For
        // example, 5 photos and 4 print pages give pages 0 to 2 the photos (0,1), (2,3) and (4),
        // and page 3 is untouched.
        while(photoAt<holder.project().images.size() && pageAt<printPages.size()){
            List<Image> imagesOnOnePage=new ArrayList<>();
            imagesOnOnePage.add(holder.project().images.get(photoAt));
            if(photoAt+1<holder.project().images.size())
                imagesOnOnePage.add(holder.project().images.get(photoAt+1));
            photoAt+=2;
            BasePage curPage=printPages.get(pageAt);
            pageAt++;

            if(template==null || !(curPage instanceof Page))
                continue;

            Page curAtbPage=(Page)curPage;
            curAtbPage.applyTemplate(template.code,template.spread.elements());
            curAtbPage.useImages(imagesOnOnePage);
        }
    }


}
