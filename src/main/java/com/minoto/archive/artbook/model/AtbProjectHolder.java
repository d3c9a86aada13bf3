/*
 * Holds an art book project and reshapes it when the size option changes. A new cover is built
 * from the spec and given its photo grid and title. Photos are carried over by position from the
 * old cover, whose images are then released, and each inner page is resized to match a freshly
 * built page of its type. It also turns portrait photos a quarter turn.
 */
package com.minoto.archive.artbook.model;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.SizeUtils;
import com.minoto.productbase.archive.CoverProjectBuilder;
import com.minoto.productbase.archive.InnerPageFactory;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.Project;

import java.util.List;

public class AtbProjectHolder extends BaseBookHolder {
    private static final long serialVersionUID = -5926271994022487201L;

    public AtbProjectHolder(ProductType type) {
		super(type);
	}

    /**
     * Returns false and changes nothing when the size is already selected, and true after the
     * cover and pages are rebuilt.
     */
    public boolean changeSize(AsSpec spec, String optionValue) {
        if (TextUtils.equals(optionValue, getSizeOption()))
            return false;

        setSizeOption(optionValue);
        Cover oldCover = project.cover;
        CoverProjectBuilder coverBuilder = new CoverProjectBuilder(spec, project.spec);
        project.cover = coverBuilder.buildCover();
        CoverBuilder builder = new CoverBuilder(this);
        builder.layoutPhotoGrid();
        builder.setCoverTitle(project.name, project.subname);

        // Elements are paired purely by position: the nth element of the new cover takes its image
        // from the nth element of the old cover, and only when both are photo elements.
        int index = -1;
        for (BaseElement element : project.cover.fullContainer().elements) {
            index++;
            if (!element.isPhotoElement())
                continue;
            PhotoElement pe = (PhotoElement) element;
            BaseElement oldElement = oldCover.fullContainer().elements.get(index);
            if (!oldElement.isPhotoElement())
                continue;
            pe.copyImageFrom((PhotoElement) oldElement);
            pe.matchOldCropValue();
        }
        // The old cover's images are released only after their photos have been copied onto the
        // new cover.
        project.releaseImage(oldCover.fullContainer().elements);

        matchInnerPageSize(spec);
        return true;
    }

    private void matchInnerPageSize(AsSpec spec) {
        for (BasePage page : project().pages) {
            // A throwaway page of the same type is built only to read the width, height and bleed
            // for the new size.
            InnerPageFactory pageFactory = new InnerPageFactory(spec, project().spec);
            BasePage newPage = pageFactory.createPage(page.type);
            page.notifySizeChanged(newPage.width, newPage.height);
            page.bleed = newPage.bleed;
        }
    }

    public void autoRotatePortraitImages(List<PhotoElement> elements) {
        for (PhotoElement pe : elements) {
            if (!pe.isExistImage())
                continue;
            int[] imageSize = SizeUtils.getImageSize(pe.image().imageUrl);
            // This treats the first size value as width, so only images taller than wide are
            // rotated. The angle wraps into 0 to 359: 0 becomes 270, and 90 becomes 360, which is
            // reduced to 0. The crop is reset because the old one no longer fits.
            if (imageSize[0] < imageSize[1]) {
                pe.imgRot += 270;
                if (pe.imgRot >= 360)
                    pe.imgRot = pe.imgRot % 360;
                pe.resetCropValue();
            }
        }
    }
}
