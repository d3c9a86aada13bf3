/*
 * Loads stored project records and turns them into project holders. Every lookup goes through
 * buildHolder. It creates a holder for the product type, fills it from the record's stored data,
 * and copies the record's name and id into it. It returns null when the record is missing or fails
 * to deserialize, logging the error in that case.
 */
package com.minoto.productbase.model;

import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.ImageRepository;

public class ProjectHolderFactory {
    public static BaseProjectHolder getProjectHolder(long uidpk, ProductType productType) {
        // No record for the uid yields null, not an exception.
        return buildHolder(ImageRepository.findRecord(uidpk), productType);
    }

    public static BaseProjectHolder getDefaultProject(ProductType productType) {
        // The default project is the record whose product type is the product type's id.
        return buildHolder(ImageRepository.findRecordByProductType(productType.getId()), productType);
    }

    public static BaseProjectHolder getProjectById(long projId) {
        ASProjectEntity record = ImageRepository.findRecord(projId);
        if (record == null) {
            return null;
        }
        // The product type comes from the record's hash field, not from the caller.
        return buildHolder(record, ProductType.transformType(record.getHash()));
    }

    private static BaseProjectHolder buildHolder(ASProjectEntity rec, ProductType type) {
        if (rec == null) {
            return null;
        }
        BaseProjectHolder projectHolder = com.minoto.productbase.model.project.ProjectHolderFactory.createProjectHolder(type);
        try {
            // Project data is read from the record's title field; any exception while filling the
            // holder is logged and turns into null, so callers never receive the partly filled
            // holder.
            projectHolder.deserialize(rec.getTitle());
            projectHolder.projectLocalId = rec.getName();
            projectHolder.uidpk = rec.getId();
            return projectHolder;
        } catch (Exception e) {
            ErrorLogger.logError(e);
            return null;
        }
    }
}
