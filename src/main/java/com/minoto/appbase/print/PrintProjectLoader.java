/*
 * Both public loaders share toHolder. It builds a holder of the type named by the record and
 * returns null when no record exists or when restoring fails.
 */
package com.minoto.appbase.print;

import com.minoto.appbase.print.model.BasePrintProjectHolder;
import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.ImageRepository;
import com.minoto.productbase.model.project.ProjectHolderFactory;

/**
 * Rebuilds a print project holder from a stored record, either by id or by the product type's id.
 */
public class PrintProjectLoader {
    public static BasePrintProjectHolder loadHolderById(long projectId) {
        ASProjectEntity record = ImageRepository.findRecord(projectId);
        return toHolder(record);
    }

    public static BasePrintProjectHolder loadHolderByType(ProductType productType) {
        ASProjectEntity record = ImageRepository.findRecordByProductType(productType.getId());
        return toHolder(record);
    }

    private static BasePrintProjectHolder toHolder(ASProjectEntity record) {
        if (record == null) return null;
        // The record's hash field selects the product type, and its title field holds the
        // serialized project.
        BasePrintProjectHolder holder = (BasePrintProjectHolder)ProjectHolderFactory.createProjectHolder(ProductType.transformType(record.getHash()));
        try {
            holder.deserialize(record.getTitle());
            holder.projectLocalId = record.getName();
            holder.uidpk = record.getId();
            return holder;
        } catch (Exception e) {
            ErrorLogger.reportException(e);
        }
        return null;
    } // end method toHolder
}
