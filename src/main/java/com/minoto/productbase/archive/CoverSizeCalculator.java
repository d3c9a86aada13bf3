package com.minoto.productbase.archive;

import com.minoto.common.project.Bleed;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.productbase.archive.spec.ArchiveValueEntry;
import com.minoto.uilib.model.common.Size;

import java.util.Map;

public class CoverSizeCalculator {
    private AsSpec spec;
    private Map<String, String> variables;
    public CoverSizeCalculator(AsSpec spec, Map<String, String> variables) {
        this.spec = spec;
        this.variables = variables;
    }

    /**
     * Example: a 2 x 3 inch panel at 300 dpi is 600 x 900 px. With a 40 px spine, the no-bleed
     * wrap is 2*600 + 40 = 1240 by 900 px.
     */
    public Size getCoverSizeNoBleed() {
        Size coverSize = getBaseCoverSize();
        Size spineSize = getSpineSize();

        double width = 2 * coverSize.getWidth() + spineSize.getWidth();
        double height = coverSize.getHeight();

        return new Size(width, height);
    }

    /**
     * Adding 10 px of bleed on every side to that 1240 x 900 wrap gives 1260 x 920.
     */
    public Size getCoverSize() {
        Size coverSize = getCoverSizeNoBleed();
        Bleed bleed = getCoverBleed();

        double width = coverSize.getWidth() + bleed.left + bleed.right;
        double height = coverSize.getHeight() + bleed.top + bleed.bottom;

        return new Size(width, height);
    }

    public Bleed getCoverBleed() {
        UDLREntry coverPageBleed = (UDLREntry) spec.getParameterEntry("coverPageBleed", variables);
        Bleed bleed = new Bleed();
        bleed.bottom = coverPageBleed.bottom();
        bleed.left = coverPageBleed.left();
        bleed.right = coverPageBleed.right();
        bleed.top = coverPageBleed.top();
        return bleed;
    }

    public Bleed getSpineBleed() {
        UDLREntry spineBleed = (UDLREntry) spec.getParameterEntry("spineBleed", variables);
        Bleed bleed = new Bleed();
        bleed.bottom = spineBleed.bottom();
        bleed.left = spineBleed.left();
        bleed.right = spineBleed.right();
        bleed.top = spineBleed.top();
        return bleed;
    }

    public Size getBaseCoverSize() {
        SizeEntry baseSize = (SizeEntry) spec.getParameterEntry("coverBaseSize", variables);
        double height = baseSize.height() * spec.getGlobal().getDpi();
        double width = baseSize.width() * spec.getGlobal().getDpi();
        return new Size(width, height);
    }

    public Size getSpineSize() {
        double width = ((ArchiveValueEntry) spec.getParameterEntry("spineWidth", variables)).value;
        double height = getBaseCoverSize().getHeight();
        return new Size(width, height);
    }

    public Size getSpineSizeWithBleed() {
        Size spineSize = getSpineSize();
        Bleed spineBleed = getSpineBleed();

        double width = spineSize.getWidth() + spineBleed.left + spineBleed.right;
        double height = spineSize.getHeight() + spineBleed.top + spineBleed.bottom;

        return new Size(width, height);
    }
}
