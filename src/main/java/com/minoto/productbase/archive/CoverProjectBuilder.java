package com.minoto.productbase.archive;

import com.minoto.common.project.Backend;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Template;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.uilib.model.common.Size;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

public final class CoverProjectBuilder {
    private AsSpec spec;
    private Map<String, String> variables;
    public CoverProjectBuilder(AsSpec spec, Map<String, String> variables) {
        this.spec = spec;
        this.variables = variables;
    }

    public static Bleed getCoverPageBleed(AsSpec spec, Map<String, String> variables) {
        UDLREntry coverPageBleed = (UDLREntry) spec.getParameterEntry("coverPageBleed", variables);
        Bleed bleed = new Bleed();
        bleed.left = coverPageBleed.left();
        bleed.top = coverPageBleed.top();
        bleed.right = coverPageBleed.right();
        bleed.bottom = coverPageBleed.bottom();
        return bleed;
    }
    public Cover buildCover() {
        Cover cover = new Cover();

        cover.bleed = getCoverPageBleed(spec, variables);

        Size coverSize = new CoverSizeCalculator(spec, variables).getCoverSize();

        cover.id = DeviceUtils.randomUuid();
        cover.width = coverSize.getWidth();
        cover.height = coverSize.getHeight();
        cover.containers = new ArrayList<>();
        cover.bgImageUrl = "";

        addContainers(cover);

        return cover;
    }
    private void addContainers(Cover cover) {
        AsBookCoverType coverType = AsBookCoverType.transformType(variables.get("cover"));
        if (coverType == null) {
            // An unknown cover value is raised as a NullPointerException whose message carries
            // that value.
            throw new NullPointerException("unsupported this cover : " + variables.get("cover"));
        }

        Container container = createContainer("Full", new CoverSizeCalculator(spec, variables).getCoverSize());
        // Printing of the full cover follows the cover type's supportImagePrint flag, while the
        // spine is marked printable regardless.
        container.backend.isPrint = coverType.supportImagePrint;
        cover.containers.add(container);

        Container spineContainer = createContainer("Spine", new CoverSizeCalculator(spec, variables).getSpineSizeWithBleed());
        // Replaces the cover-page bleed set by createContainer with the spine bleed, which
        // getSpineSizeWithBleed has already added into the container size.
        spineContainer.bleed = new CoverSizeCalculator(spec, variables).getSpineBleed();
        cover.containers.add(spineContainer);
        spineContainer.backend.isPrint = true;
    }
    private Container createContainer(String type, Size size) {
        Container container = new Container();

        // Every container starts with the cover-page bleed and a non-printing, non-sliced backend;
        // addContainers overrides whatever differs.
        container.bleed = getCoverPageBleed(spec, variables);
        container.backend = new Backend();
        container.backend.isPrint = false;
        container.backend.slice = false;
        container.template = new Template();
        container.template.tplGuid = "";
        container.bgColor = "#FFFFFF";
        container.id = DeviceUtils.randomUuid();
        container.height = size.getHeight();
        container.width = size.getWidth();
        container.elements = new LinkedList<>();
        container.type = type;

        return container;
    }
}
