/*
 * Supplies this product's version-upgrade step: one removal of stored projects of the given
 * product type that pass a filter, returned as observables for the base patch to run.
 */
package com.minoto.appbase.lsc;

import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.KindChecks;
import com.minoto.productbase.model.project.AbstractBaseVersionUpgradePatch;
import com.minoto.uilib.model.common.VersionUpgradePatch;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class LscVersionUpgradePatch extends AbstractBaseVersionUpgradePatch {
    private static final long serialVersionUID = 8507664660624305352L;

    @Override
    protected List<Observable<VersionUpgradePatch.PatchAction>> doPatchProduct(ProductType productType)  {
        List<Observable<VersionUpgradePatch.PatchAction>> retval = new ArrayList<Observable<VersionUpgradePatch.PatchAction>>();
        // Removes projects of version 1 or older whose kind matches either check
        retval.addAll(removeProjectsByProductType(productType, new PatchFilter() {
            @Override
            public boolean accept(ASProjectEntity p) {
                // A null type counts as version 1 or older, and both conditions must hold, so a
                // newer project is kept whatever its sort order.
                return (p.getType() == null || p.getType() <= 1) && (KindChecks.isZero(p.getSortOrder()) || KindChecks.isOne(p.getSortOrder()));
            }
        }));
        return retval;
    }
}
