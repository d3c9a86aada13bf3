/*
 * Fills the cover with photos cut into letter shapes that spell two dates, one group on each side
 * of the spine. layoutCoverPhotos takes 18 shuffled images and builds one 9-photo group for the
 * latest shot time and one for the earliest. It then shifts the second group across the spine,
 * removes the old cover photos and adds the new ones. createDateGroup lays out month and day on
 * one row and the year on a row below. createLetterPhotos turns each character into a glyph-masked
 * photo.
 */
package com.minoto.archive.journalbook;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Project;
import com.minoto.uilib.model.font.FontGlyph;
import com.minoto.uilib.model.font.FontGlyphRegistry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class JournalPhotoLayout {
    private JournalProjectHolder holder;

    public JournalPhotoLayout(JournalProjectHolder holder) {
        this.holder = holder;
    }

    /**
     * Needs at least 18 project images; otherwise subList throws IndexOutOfBoundsException. The
     * images are shuffled in a copy, so each call picks a new random set without changing the
     * project's list through the shuffle.
     */
    public void layoutCoverPhotos() {
        List<Image> images = this.holder.project().images;
        List<Image> mutableImages = new ArrayList(images);
        Collections.shuffle(mutableImages);
        List<Image> photo1Images = mutableImages.subList(0, 9);
        List<PhotoElement> elements = new ArrayList();
        // endImageTime sorts the project's image list in place. The shuffled copy was taken
        // earlier, so its order is unaffected.
        elements.addAll(this.createDateGroup(this.holder.endImageTime(), photo1Images));

        List<Image> photo2Images = mutableImages.subList(9, 18);
        List<PhotoElement> photo2Elements = this.createDateGroup(this.holder.startImageTime(), photo2Images);
        Container coverContainer = this.holder.project().cover.fullContainer();
        // The shift equals half the trimmed cover plus half the trimmed spine. For example, 5000
        // and 200 give 2500 + 100 = 2600. This moves a group laid out in the first half to the
        // same spot past the spine.
        double middleXOffset = (double)coverContainer.width - coverContainer.bleed.left - coverContainer.bleed.right;
        middleXOffset /= 2.0D;
        Container spineContainer = this.holder.project().cover.spineContainer();
        double spineSideWidth = (double)spineContainer.width - spineContainer.bleed.left - spineContainer.bleed.right;
        spineSideWidth /= 2.0D;
        float offset = (float) (middleXOffset + spineSideWidth);
        Iterator photo2Iterator = photo2Elements.iterator();

        while(photo2Iterator.hasNext()) {
            PhotoElement element = (PhotoElement)photo2Iterator.next();
            element.x += (double) offset;
            elements.add(element);
        }

        // The old photos are removed only after the new elements are built, then the new ones are
        // added. Repeated calls therefore replace the cover photos rather than piling up.
        this.clearCoverPhotos();
        coverContainer.elements.addAll(elements);
    }

    /**
     * Matches are collected first and removed in one removeAll, so the element list is not changed
     * while it is being iterated. Each photo's image is released before the element leaves the
     * cover.
     */
    private void clearCoverPhotos() {
        Container coverContainer = this.holder.project().cover.fullContainer();

        List<BaseElement> toDeleteElements = new ArrayList();
        Iterator elementIterator = coverContainer.elements.iterator();

        while(elementIterator.hasNext()) {
            BaseElement element = (BaseElement)elementIterator.next();
            if (element.isPhotoElement()) {
                ((PhotoElement)element).releaseImage();
                toDeleteElements.add(element);
            }
        }

        coverContainer.elements.removeAll(toDeleteElements);
    }

    /**
     * Uses exactly 9 images: slots 0-2 for the month letters, 3-4 for the day and 5-8 for the
     * year. Month and day share a row, centered in the half-cover width left of the spine area.
     * The year row is centered separately.
     */
    private List<PhotoElement> createDateGroup(long latestPhotoShotTime, List<Image> images) {
        DateFormat dayFormat = new SimpleDateFormat("dd", Locale.US);
        DateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
        DateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.US);

        Container coverContainer = this.holder.project().cover.fullContainer();
        double coverLeftPadding = 0.0D;
        coverLeftPadding += coverContainer.bleed.left;

        Container spineContainer = this.holder.project().cover.spineContainer();
        double spineWidth = (double)spineContainer.width - spineContainer.bleed.right - spineContainer.bleed.left;

        double coverHalfWidth = (double)coverContainer.width - coverContainer.bleed.left - coverContainer.bleed.right;
        coverHalfWidth -= spineWidth;
        coverHalfWidth /= 2.0D;

        // "MMM" in Locale.US gives a three-letter month such as "Jan", "dd" gives two digits and
        // "yyyy" gives four. This matches the 3, 2 and 4 image slices.
        String month = monthFormat.format(latestPhotoShotTime);
        List<Image> monthLetterImages = images.subList(0, 3);
        List<PhotoElement> monthElements = this.createLetterPhotos(month, monthLetterImages);
        double monthGroupWidth = 0.0D;

        for (PhotoElement element : monthElements) {
            monthGroupWidth += element.width;
        }

        String day = dayFormat.format(latestPhotoShotTime);
        List<Image> dayLetterImages = images.subList(3, 5);
        List<PhotoElement> dayElements = this.createLetterPhotos(day, dayLetterImages);

        for (PhotoElement element : dayElements) {
            monthGroupWidth += element.width;
        }

        // Adds 70 between letters in each group and 235 between month and day. For example, month
        // widths 300+320+310 and day widths 250+260 sum to 1440. Adding 70*2 + 70*1 + 235 gives
        // 1815, so a coverHalfWidth of 2400 puts startX at (2400-1815)/2 = 292.5 plus the left
        // bleed.
        monthGroupWidth += 70.0D * (double)(dayElements.size() - 1);
        monthGroupWidth += 70.0D * (double)(monthElements.size() - 1);
        monthGroupWidth += 235.0D;
        double startX = coverHalfWidth - monthGroupWidth;
        startX /= 2.0D;
        startX += coverLeftPadding;
        List<PhotoElement> elements = new ArrayList();

        int i;
        for(i = 0; i < monthElements.size(); ++i) {
            PhotoElement element = monthElements.get(i);
            if (i == 0) {
                element.x = startX;
            } else {
                PhotoElement lastElement = monthElements.get(i - 1);
                element.x = lastElement.x + lastElement.width + 70.0D;
            }

            element.y = coverContainer.bleed.top + 588.0D;
            element.setRelativeParentValue((double)coverContainer.width, (double)coverContainer.height);
            elements.add(element);
        }

        for(i = 0; i < dayElements.size(); ++i) {
            PhotoElement element = dayElements.get(i);
            if (i == 0) {
                // The first day letter follows the last month letter with the same 235 gap counted
                // above. This needs at least one month letter to have a glyph; otherwise elements
                // is empty and get(-1) throws.
                PhotoElement lastElement = elements.get(elements.size() - 1);
                element.x = lastElement.x + lastElement.width + 235.0D;
            } else {
                PhotoElement lastElement = dayElements.get(i - 1);
                element.x = lastElement.x + lastElement.width + 70.0D;
            }

            element.y = coverContainer.bleed.top + 588.0D;
            element.setRelativeParentValue((double)coverContainer.width, (double)coverContainer.height);
            elements.add(element);
        }

        String year = yearFormat.format(latestPhotoShotTime);
        List<Image> yearLetterImages = images.subList(5, 9);
        List<PhotoElement> yearElements = this.createLetterPhotos(year, yearLetterImages);
        double yearGroupWidth = 0.0D;

        for (PhotoElement element : yearElements) {
            yearGroupWidth += element.width;
        }

        yearGroupWidth += 70.0D * (double)(yearElements.size() - 1);
        // The year row is centered using untrimmed widths. For example, a cover of 5200, a spine
        // of 200 and a year width of 1400 give ((5200-200)/2 - 1400)/2 = 550, plus the left bleed.
        double yearLeftPadding = (coverContainer.width - spineContainer.width) / 2.0D;
        yearLeftPadding -= yearGroupWidth;
        yearLeftPadding /= 2.0D;
        yearLeftPadding += coverContainer.bleed.left;

        for(i = 0; i < yearElements.size(); ++i) {
            PhotoElement element = yearElements.get(i);
            if (i == 0) {
                element.x = yearLeftPadding;
            } else {
                PhotoElement lastElement = yearElements.get(i - 1);
                element.x = lastElement.x + lastElement.width + 70.0D;
            }

            element.y = coverContainer.bleed.top + 1341.44D;
            element.setRelativeParentValue((double)coverContainer.width, (double)coverContainer.height);
            elements.add(element);
        }

        return elements;
    }

    /**
     * Characters with no registered glyph are skipped, but the image index still follows the
     * character index. Image i always pairs with character i, and the result can be shorter than
     * the text.
     */
    private List<PhotoElement> createLetterPhotos(String text, List<Image> images) {
        List<PhotoElement> elements = new ArrayList();

        for(int i = 0; i < text.length(); ++i) {
            String character = String.valueOf(text.charAt(i));
            String glyph = "roboto_" + character.toUpperCase();
            FontGlyph fontGlyph = FontGlyphRegistry.getGlyph(glyph);
            if (fontGlyph != null) {
                PhotoElement photoElement = (PhotoElement) ElementFactory.createElement("PhotoElement");
                double w = fontGlyph.width;
                double h = fontGlyph.height;
                double photoHeight = 460.5D;
                // Every letter is scaled to a height of 460.5 and keeps the glyph's aspect ratio.
                // For example, a 100x150 glyph gives a width of 460.5/150*100 = 307.
                photoElement.width = photoHeight / h * w;
                photoElement.height = photoHeight;
                photoElement.maskId = glyph;
                photoElement.setImage(images.get(i));
                photoElement.resetExifImgRot();
                photoElement.resetCropValue();
                elements.add(photoElement);
            }
        }

        return elements;
    }
}
