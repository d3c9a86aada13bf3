/*
 * Order item factory for matrix projects. It loads the holder again through ProjectHolderFactory
 * by its uidpk and product type, sets every page's package to PackageOne and returns that holder's
 * serialization.
 */
package com.minoto.matrix.model;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.BasePage;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.uilib.model.task.HolderTaskRunner;

public class MatrixProjectExporter extends HolderTaskRunner.OrderItemFactory {

    public MatrixProjectHolder holder;

    public MatrixProjectExporter(MatrixProjectHolder holder) {
        super(holder);
        this.holder = holder;
    }

    @Override
    public String serializeOrderItem() {
        try {
            final MatrixProjectHolder matrixProjectHolder = (MatrixProjectHolder) ProjectHolderFactory.getProjectHolder(holder.uidpk, holder.productType);
            for (BasePage page : matrixProjectHolder.project().pages) {
                final MatrixPage matrixPage = (MatrixPage) page;
                final String packageSpec = "PackageOne";
                matrixPage.spec.put("package", packageSpec);
            }
            return matrixProjectHolder.serialize();
        } catch (Exception e) {
            ErrorLogger.logError(e);
            return super.serializeOrderItem();
        }
    }
}
