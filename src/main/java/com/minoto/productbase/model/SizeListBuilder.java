/*
 * Builds the size list for a spec. It asks the spec for the size values allowed under the given
 * spec map, keeping their order. It then makes one size item per id, with name and title taken
 * from the spec's size option group when an entry exists.
 */
package com.minoto.productbase.model;

import com.minoto.common.spec.AsOptionGroup;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.OptionGroupLookup;
import com.minoto.common.spec.global.AsOptionGroupEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SizeListBuilder {
    public ArrayList<ASProductSizeVo> getSizes(AsSpec spec, Map<String, String> specMap) {
        return buildSizes(spec, spec.getConfigurableOptionValues("size", specMap));
    }

    private ArrayList<ASProductSizeVo> buildSizes(AsSpec spec, List<String> sizeIdValues) {
        // The spec must have a size option group, since every id is looked up in it.
        AsOptionGroup sizeGroup = OptionGroupLookup.findOptionGroup(spec, "size");
        ArrayList<ASProductSizeVo> asProdSizes = new ArrayList<>();
        for (String sizeId : sizeIdValues) {
            ASProductSizeVo sizeVo = new ASProductSizeVo(sizeId);
            AsOptionGroupEntry optionGroupEntry = sizeGroup.getOptionGroupEntry(sizeId);
            // Ids with no group entry are still listed, with name and title left unset.
            if (optionGroupEntry != null) {
                sizeVo.setName(optionGroupEntry.getName());
                sizeVo.setTitle(optionGroupEntry.getTitle());
            }
            asProdSizes.add(sizeVo);
        }
        return asProdSizes;
    }
}
