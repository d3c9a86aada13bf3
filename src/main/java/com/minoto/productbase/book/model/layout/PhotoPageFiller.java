/*
 * Replaces a page's elements with photo elements placed automatically. The constructor gives an
 * ArrangementSolver the gap from BookLayoutCalculator. fillPage measures the page inside its bleed
 * and margin and asks the solver for arrangements of the images' actual sizes. It takes the
 * top-scoring one and turns each rectangle into a PhotoElement in page coordinates.
 */
package com.minoto.productbase.book.model.layout;

import android.graphics.RectF;

import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.ImageSize;
import com.minoto.productbase.book.BookLayoutCalculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhotoPageFiller {

    private Map<String, String> properties;
    private AsSpec spec;

    private ArrangementSolver arranger;
    /**
     * The margin is kept clear on all four sides inside the bleed.
     */
    private double margin = 118;

    public PhotoPageFiller(Map<String, String> props, AsSpec spec) {
        properties = props;
        this.spec = spec;
        arranger = new ArrangementSolver();
        // The gap must be set here, because the solver reads it on every arrange call.
        arranger.setGap(BookLayoutCalculator.getSmartLayoutSpace(this.spec, properties));
    }

    public void fillPage(BasePage page, List<Image> images) {

        List<PhotoElement> photoElements = new ArrayList<PhotoElement>();

        if (page == null) {
            return;
        }

        // With no images given, it uses the images already on the page; if there are still none,
        // the page is left unchanged.
        if (images == null || images.size() <= 0) {
            images = page.findImages();
        }

        if (images == null || images.size() <= 0) {
            return;
        }

        //calulate the layout
        double innerWidth = page.width - page.bleed.left - page.bleed.right;
        double innerHeight = page.height - page.bleed.top - page.bleed.bottom;
        Dimensions size = new Dimensions(innerWidth - 2.0 * margin, innerHeight - 2.0 * margin);

        List<Dimensions> sizes = new ArrayList<Dimensions>();
        for (Image image : images) {
            ImageSize imageSize = image.getActualSize();
            sizes.add(new Dimensions(imageSize.getWidth(), imageSize.getHeight()));
        }
        // The solver returns arrangements sorted best first, so get(0) is the top score.
        Arrangement arrangement = arranger.arrange(size, sizes).get(0);
        RectF[] imgRectList = arrangement.rects;
        for (int i = 0; i < images.size(); i++) {
            RectF rect = imgRectList[i];
            PhotoElement photoElem = (PhotoElement) ElementFactory.createElement("PhotoElement");
            photoElem.setImage(images.get(i));
            // Rectangles are relative to the area inside the margins. For example, with bleed.left
            // 30, margin 118 and rect.left 50, x is 198.
            photoElem.x = rect.left + margin + page.bleed.left;
            photoElem.y = rect.top + margin + page.bleed.top;
            photoElem.width = rect.width();
            photoElem.height = rect.height();
            photoElem.setRelativeParentValue(page.width, page.height);
            photoElem.resetExifImgRot();
            photoElem.resetCropValue();
            photoElements.add(photoElem);
        }

        // Every existing element is removed, not only photo elements.
        page.elements.clear();
        page.elements.addAll(photoElements);
        if (page.template != null) {
            page.template.tplGuid = "";
        }
    }

    public void fillPage(BasePage page) {
        fillPage(page, null);
    }

}
