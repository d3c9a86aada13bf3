/*
 * Lists the sizes that can be chosen for a product, given its currently chosen options. The spec
 * supplies the allowed size ids for those options. Each id is looked up in the global size option
 * group, and its id, name and title are copied into a new ASProductSizeVo, keeping the spec's
 * order.
 */
package com.minoto.archive;

import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectSizesProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArchiveProjectSizesProvider implements ProjectSizesProvider {
    private static final long serialVersionUID = -3875092571042214851L;
    private AsSpec spec;
    private Map<String, String> options;

    public ArchiveProjectSizesProvider(AsSpec spec, Map<String, String> options) {
        this.spec = spec;
        this.options = options;
    }

    @Override
    public ArrayList<ASProductSizeVo> getSizes() {

        List<String> values = spec.getConfigurableOptionValues("size", options);

        ArrayList<ASProductSizeVo> sizes = new ArrayList<>();

        // An empty list of allowed values yields an empty result.
        for (String id : values) {
            AsOptionGroupEntry entry = spec.getGlobal().getOptionGroup("size").getOptionGroupEntry(id);
            ASProductSizeVo productSize = new ASProductSizeVo(entry.getId());
            productSize.setName(entry.getName());
            productSize.setTitle(entry.getTitle());
            sizes.add(productSize);
        }

        return sizes;
    }
}
