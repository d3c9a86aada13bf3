/*
 * Holds a journal book project and derives the earliest and latest photo shot times from its
 * images. Both methods sort the project's image list in place by shot time, so calling either one
 * reorders the project's images. A shot time of 0 counts as missing, and the current time is used
 * when no image has one.
 */
package com.minoto.archive.journalbook;

import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Project;

import java.util.Collections;
import java.util.Comparator;

public class JournalProjectHolder extends BaseBookHolder {
    private static final long serialVersionUID = 2543841950148554195L;

    public JournalProjectHolder(ProductType productType) {
        super(productType);
    }

    /**
     * After the ascending sort, the first non-zero shot time is the earliest known one.
     */
    public long startImageTime() {
        Collections.sort(this.project().images, new Comparator<Image>() {
            @Override
            public int compare(Image x, Image y) {
                return this.compareShotTime(x, y);
            }

            public int compareShotTime(Image x, Image y) {
                return Long.valueOf(x.shotTime).compareTo(y.shotTime);
            }
        });

        long startTime = 0L;
        for(Image image : this.project().images) {
            if (image.shotTime != 0L) {
                startTime = image.shotTime;
                break;
            }
        }

        // With no images, or only images whose shot time is 0, the current time is used so the
        // cover still gets a date.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }

        return startTime;
    }

    /**
     * Scans the same ascending order from the end, so the first non-zero value found is the latest
     * shot time.
     */
    public long endImageTime() {
        Collections.sort(this.project().images, new Comparator<Image>() {
            @Override
            public int compare(Image x, Image y) {
                return this.compareShotTime(x, y);
            }

            public int compareShotTime(Image x, Image y) {
                return Long.valueOf(x.shotTime).compareTo(y.shotTime);
            }
        });

        long endTime = 0L;
        for(int i = this.project().images.size() - 1; i >= 0; --i) {
            Image image = this.project().images.get(i);
            if (image.shotTime != 0L) {
                endTime = image.shotTime;
                break;
            }
        }

        if (endTime == 0L) {
            endTime = System.currentTimeMillis();
        }

        return endTime;
    }
}
