/*
 * Lists the sizes offered for this product from the spec's global "size" option group, in group
 * order. Each entry becomes a size item whose id comes from the entry and whose name and title
 * both take the entry's display name.
 */
package com.minoto.lbb.model;

import android.text.TextUtils;

import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectSizesProvider;

import java.util.ArrayList;
import java.util.List;

public class LbbProjectSizesProvider implements ProjectSizesProvider {

    private static final long serialVersionUID = -702696509527834796L;

    private AsSpec mSpec;

    public LbbProjectSizesProvider(AsSpec spec) {
        mSpec = spec;
    }

    @Override
    public ArrayList<ASProductSizeVo> getSizes() {
        List<AsOptionGroupEntry> displayOptions = mSpec.getGlobal().getOptionGroup("size").getOptionGroupEntries();
        ArrayList<ASProductSizeVo> displaySizes = new ArrayList<ASProductSizeVo>();
        for (AsOptionGroupEntry option : displayOptions) {
            // The "5X7" entry is left out of the offered list; every other entry is kept.
            if (TextUtils.equals(option.getId(), "5X7")) {
                continue;
            }

            ASProductSizeVo size = new ASProductSizeVo(option.getId());
            if (option != null) {
                size.setName(option.getName());
                size.setTitle(option.getName());
            }
            displaySizes.add(size);
        }
        return displaySizes;
    }
}
