/*
 * Supplies FMP project info from the holder: the title and subtitle depend on the page count, and
 * the JSON is the holder's SKU JSON.
 */
package com.minoto.appbase.print.fmp;

import com.minoto.appbase.R;
import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.common.ProductType;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.ui.ProjectInfoRender;

public class FmpProjectInfoRender extends ProjectInfoRender.JsonProjectInfoSource {

    private BasePrintProjectHolder holder;
    public FmpProjectInfoRender(BasePrintProjectHolder holder) {
        this.holder = holder;
    }

    @Override public String getTitle() {
        // With one or more pages the title is empty; with none it falls back to the FMP product
        // title.
        return holder.project().pages.size() > 0 ? "" : ProductType.FMP.getTitle();

    }

    @Override public String getSubtitle() {
        int pageCount = holder.project().pages.size();
        if (pageCount > 0) {
            // One page uses the singular string and two or more use the plural, so 3 gives
            // n_photo_prints with 3. Zero pages give an empty subtitle.
            return pageCount > 1 ? StringResources.getFormattedString(R.string.n_photo_prints, pageCount) : StringResources.getFormattedString(R.string.n_photo_print, pageCount);
        } else {
            return "";
        }
    }



    @Override public String getJson() {
        return holder.skuJson();
    }

}
