/*
 * When a size is picked on the upgrade screen, picking the current size does nothing, and any
 * other value resizes the holder against the model's spec.
 */
package com.minoto.archive.artbook.activity;

import android.text.TextUtils;

import com.minoto.archive.ArchiveUpgradeActivity;
import com.minoto.archive.artbook.model.AtbProjectHolder;

public class AtbUpgradeActivity extends ArchiveUpgradeActivity<AtbProjectHolder> {

    @Override
    public void onSizeChosen(String optionValue) {
        if (TextUtils.equals(optionValue, bookHolder.getSizeOption()))
            return;

        bookHolder.changeSize(archiveModel.getSpec(), optionValue);
    }

}
