/*
 * Maps a ProductType to archive screens and size names through switch statements, returning null
 * for any type without a case. Detail screens exist for baby, art and journal books. Only ART_BOOK
 * has an upgrade screen and small and large size names, so supportsUpgrade, which needs all three,
 * is true only for ART_BOOK.
 */
package com.minoto.archive;

import android.app.Activity;
import android.text.TextUtils;

import com.minoto.archive.artbook.activity.AtbDetailActivity;
import com.minoto.archive.artbook.activity.AtbUpgradeActivity;
import com.minoto.archive.babybook.activity.BabyBookDetailActivity;
import com.minoto.archive.journalbook.activity.JournalDetailActivity;
import com.minoto.common.ProductType;

public class ProductArchiveHelper {

    public static Class<? extends Activity> getDetailActivity(ProductType productType) {

        Class<? extends Activity> activity = null;

        // A switch on an enum throws NullPointerException when productType is null, so callers
        // must pass a value.
        switch (productType) {

            case BABY_BOOK:
                activity = BabyBookDetailActivity.class;
                break;

            case ART_BOOK:

                activity = AtbDetailActivity.class;
                break;

            case JOURNAL_BOOK:
                activity = JournalDetailActivity.class;
                break;
        }

        return activity;
    }

    public static Class<? extends Activity> getUpgradeActivity(ProductType productType) {

        Class<? extends Activity> activity = null;

        switch (productType) {

            case ART_BOOK:

                activity = AtbUpgradeActivity.class;
                break;


        }

        return activity;
    }

    public static String getSmallSizeName(ProductType type) {

        String sizeName = null;
        switch (type) {

            case ART_BOOK:

                sizeName = "8X11";
                break;

        }

        return sizeName;
    }

    public static String getLargeSizeName(ProductType type) {

        String sizeName = null;

        switch (type) {

            case ART_BOOK:

                sizeName = "11X14";
                break;

        }

        return sizeName;
    }

    public static boolean supportsUpgrade(ProductType type) {

        // TextUtils.isEmpty treats null and "" alike, so a missing size name disables the upgrade
        // just as a blank one would.
        if (TextUtils.isEmpty(getSmallSizeName(type)) || TextUtils.isEmpty(getLargeSizeName(type)) || getUpgradeActivity(type) == null)
            return false;

        return true;
    }
}
