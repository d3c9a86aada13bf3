/*
 * Supplies product info for a panoramic project: the product type's title, the holder's SKU JSON
 * and a size subtitle. The subtitle uses the first page's size without bleed, divided by the
 * spec's "dpi" parameter for that page. A project with no pages gets an empty subtitle.
 */
package com.minoto.appbase.panoramic;

import com.minoto.appbase.panoramic.project.PicProjectHolder;
import com.minoto.appbase.panoramic.spec.PicValueEntry;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.ui.ProjectInfoRender;

import java.text.DecimalFormat;

public class PicInfoRender extends ProjectInfoRender.JsonProjectInfoSource {
    private PicProjectHolder holder;
    private AsSpec spec;

    public PicInfoRender(AsSpec spec, PicProjectHolder holder) {
        this.spec = spec;
        this.holder = holder;
    }

    @Override
    public String getTitle() {
        return holder.productType.getTitle();
    }

    @Override
    public String getSubtitle() {
        if (getPageCount() == 0) {
            return "";
        }

        Page page = ((Project) holder.project()).pages.get(0);

        PicValueEntry value = (PicValueEntry) spec.getParameterEntry("dpi", page.spec);

        DecimalFormat df = new DecimalFormat("#.0");

        // Bleed is subtracted on both sides before dividing. For example, height 1850 with top and
        // bottom bleed 25 and dpi 300 gives 1800 / 300 = 6.0.
        double height =  ((page.height - page.bleed.top - page.bleed.bottom) / value.value);
        double width = ((page.width - page.bleed.left - page.bleed.right) / value.value);

        // Portrait floors the height and formats the width with one decimal, for example "6x12.0".
        // Landscape swaps which side is floored, for example "6.0x12". The "#.0" pattern drops a
        // leading zero, so 0.5 becomes ".5".
        if (page.isPortrait()){
            return (int)Math.floor(height) + "x" + df.format(width);
        }

        return df.format(height) + "x" + (int)Math.floor(width);
    }

    public int getPageCount() {
        return ((Project) holder.project()).pages.size();
    }

    @Override
    public String getJson() {
        return holder.skuJson();
    }
}
