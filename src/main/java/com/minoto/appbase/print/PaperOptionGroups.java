/*
 * Maps the paper values a spec allows for the given user options to entries of the spec's "paper"
 * option group. The entries keep the order of the values.
 */
package com.minoto.appbase.print;

import com.minoto.common.spec.AsOptionGroup;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.OptionGroupLookup;
import com.minoto.common.spec.global.AsOptionGroupEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaperOptionGroups {
    public static ArrayList<AsOptionGroupEntry> getPaperEntries(AsSpec spec, Map<String, String> userOptions) {
        List<String> paperValues = spec.getConfigurableOptionValues("paper", userOptions);

        return resolvePaperEntries(spec, paperValues);
    }

    private static ArrayList<AsOptionGroupEntry> resolvePaperEntries(AsSpec spec, List<String> paperValues) {
        AsOptionGroup paperGroup = OptionGroupLookup.findOptionGroup(spec, "paper");
        ArrayList<AsOptionGroupEntry> paperEntries = new ArrayList<AsOptionGroupEntry>();
        for (String value : paperValues) {
            AsOptionGroupEntry entry = paperGroup.getOptionGroupEntry(value);
            // A value with no entry in the group is dropped, so the result can be shorter than
            // paperValues, or empty.
            if (entry != null)
                paperEntries.add(entry);
        }
        return paperEntries;
    }
}
