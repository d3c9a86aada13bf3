/*
 * Maps spec keys to the entry classes that parse them, so wall-art spec XML yields typed entries
 * for sizes, four-sided insets, matte colours and frame assets. Each override checks its own keys
 * and hands every other key to AsSpecFactory, so unmatched keys keep the base behaviour.
 */
package com.minoto.wallart.model.spec;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpecFactory;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.common.spec.global.OptionGroupSizeEntry;
import com.minoto.common.spec.parameters.BaseParameterEntry;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.SizeInInchEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.common.spec.variable.AsVariableEntry;
import com.minoto.common.spec.variable.ForegroundAssetEntry;

public class ArtSpecFactory extends AsSpecFactory {
    /**
     * Set at construction and read only to decide how frameBaseSize is parsed.
     */
    private ProductType productType;

    public ArtSpecFactory(ProductType productType) {
        this.productType = productType;
    }
    @Override
    public AsOptionGroupEntry createOptionGroupEntry(String key) {
        // Only the "size" option group gets the size-specific entry.
        if (TextUtils.equals(key, "size")){
            return new OptionGroupSizeEntry(key);
        }

        return super.createOptionGroupEntry(key);
    }

    @Override
    public BaseParameterEntry createParameterEntry(String key, String type) {
        // frameBaseSize is a plain size for products that support remote specs and an inch-based
        // size otherwise.
        if ("frameBaseSize".equals(key)) {
            if (ProductType.isSupportRemoteSpec(this.productType)) {
                return new SizeEntry(key, type);
            } else {
                return new SizeInInchEntry(key, type);
            }
        } else if ("matteStyleColor".equals(key)) {
            return new MatteStyleColorEntry(key, type);
        } else if ("elementSize".equals(key)) {
            return new SizeEntry(key, type);
        }else if (!"bleed".equals(key) && !"canvasBorderThickness".equals(key) && !"frameBorderThickness".equals(key) && !"matteSize".equals(key) && !"elementBleed".equals(key) && !"floatBgSize".equals(key) && !"boardInFrame".equals(key) && !"boardInMatting".equals(key)) {
            return super.createParameterEntry(key, type);
        } else {
            return new UDLREntry(key, type);
        }
    }

    @Override
    public AsVariableEntry createVariablesEntry(String key, String type) {
        if ("frameForegroundAssets".equals(key)) {
            return new ForegroundAssetEntry(key, type);
        } else if ("frameMatteAssets".equals(key)){
            return new MatteRendererAssetEntry(key,type);
        }else if ("woodBaseAssets".equals(key)){
            return new WoodBaseAssetEntry(key,type);
        }else if ("frameModelImages".equals(key)){
            return new FrameModelImagesAssetEntry(key,type);
        }else if("matteStyleColor".equals(key)){
            return new MatteStyleColorVariableEntry(key, type);
        }else {
            return super.createVariablesEntry(key, type);
        }
    }
}
