/*
 * Turns the inch values in a product spec into pixel sizes and bleeds at the spec's DPI. The base
 * holder adds these together to get page sizes. Each value is read through a parameter key
 * pattern, which is resolved against the project's current default spec settings, so the entry
 * used depends on what those settings hold at call time. For the LPP product type, the SKU JSON
 * holds only the first page. Other types use the base serialization.
 */
package com.minoto.appbase.print.lpp.model;

import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.appbase.print.model.Page;
import com.minoto.common.ProductType;
import com.minoto.common.project.Bleed;
import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.productbase.model.ProjectJsonSerializer;
import com.minoto.uilib.model.common.Size;

import org.json.JSONException;
import org.json.JSONObject;

public class LppProjectHolder extends BasePrintProjectHolder {

    private static final long serialVersionUID = -3042268623501501747L;

    public LppProjectHolder(ProductType productType) {
        super(productType);
    }

    @Override
    protected Size baseSize(AsSpec asSpec) {
        AsParameters ip = asSpec.getParameters("baseSizeInInch");
        // The key pattern is resolved against defaultSpec(), so a change such as a new "size"
        // value picks a different entry.
        SizeEntry value = (SizeEntry) ip.getParameterEntry(keyByKeyPattern(ip.getKeyPattern()));
        // Inches times DPI gives pixels. For example, a 4 by 6 inch entry at 300 DPI becomes 1200
        // wide and 1800 high. Size takes width first.
        double height = value.height() * asSpec.getGlobal().getDpi();
        double width = value.width() * asSpec.getGlobal().getDpi();
        return new Size(width, height);
    }

    @Override
    protected Bleed bleed(AsSpec asSpec) {
        AsParameters bip = asSpec.getParameters("bleedInInch");
        UDLREntry bleedInfoUDLR = (UDLREntry) bip.getParameterEntry(keyByKeyPattern(bip.getKeyPattern()));
        Bleed bleed = new Bleed();
        // Each side is converted on its own. For example, 0.125 inch at 300 DPI gives 37.5 pixels.
        bleed.bottom = bleedInfoUDLR.bottom() * asSpec.getGlobal().getDpi();
        bleed.left = bleedInfoUDLR.left() * asSpec.getGlobal().getDpi();
        bleed.right = bleedInfoUDLR.right() * asSpec.getGlobal().getDpi();
        bleed.top = bleedInfoUDLR.top() * asSpec.getGlobal().getDpi();
        return bleed;
    }

    @Override
    public String skuJson() {
        if (ProductType.LPP == productType) {
            JSONObject skuJson = new JSONObject();
            try {
                // Only the first page is serialized, keyed by its id. An empty page list makes
                // get(0) throw, and nothing here catches that.
                Page p = project().pages.get(0);
                skuJson.put(p.id, ProjectJsonSerializer.pageToJson(project, p));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return skuJson.toString();
        } else {
            return super.skuJson();
        }
    }

}
