/*
 * Baby-book holder that reports the first and last photo capture times. Each method sorts the
 * project's image list in place by ascending shotTime, then scans from the front or the back for
 * the first non-zero time. If there is none, it falls back to the current time. For shot times
 * [300, 0, 100], both methods reorder the list to [0, 100, 300]; start returns 100 and end returns
 * 300.
 */
package com.minoto.archive.babybook;

import com.minoto.common.ProductType;
import com.minoto.common.project.Image;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Project;

import java.util.Collections;
import java.util.Comparator;

public class BabyBookProjectHolder extends BaseBookHolder {
    private static final long serialVersionUID = 2480779764290561325L;

    public BabyBookProjectHolder(ProductType productType) {
        super(productType);
    }

    /**
     * Calling this reorders project().images, which changes the image order for any later reader
     * of the list.
     */
    public long startImageTime() {
        Collections.sort(project().images, new Comparator<Image>() {
            @Override
            public int compare(Image o1, Image o2) {
                return compareByShotTime(o1, o2);
            }

            public int compareByShotTime(Image o1, Image o2) {
                return Long.valueOf(o1.shotTime).compareTo(o2.shotTime);
            }
        });

        long firstShotTime = 0;
        for(Image image: project().images){
            if(image.shotTime == 0)
                continue;

            firstShotTime = image.shotTime;
            break;
        }
        // An empty list or all-zero times yields the current time.
        if (firstShotTime == 0)
            firstShotTime = System.currentTimeMillis();
        return firstShotTime;
    }

    public long endImageTime() {
        Collections.sort(project().images, new Comparator<Image>() {
            @Override
            public int compare(Image o1, Image o2) {
                return compareByShotTime(o1, o2);
            }

            public int compareByShotTime(Image o1, Image o2) {
                return Long.valueOf(o1.shotTime).compareTo(o2.shotTime);
            }
        });
        long lastShotTime = 0;
        for(int i = project().images.size() - 1; i >= 0; i--){
            Image image= project().images.get(i);
            if(image.shotTime == 0)
                continue;

            lastShotTime = image.shotTime;
            break;
        }
        if (lastShotTime == 0)
            lastShotTime = System.currentTimeMillis();
        return lastShotTime;
    }
}
