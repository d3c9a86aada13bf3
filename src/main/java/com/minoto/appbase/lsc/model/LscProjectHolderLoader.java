/*
 * Loads a saved LSC project holder from the image repository, by record id or by product type, and
 * rebuilds it from the record's serialized data.
 */
package com.minoto.appbase.lsc.model;

import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.ImageRepository;

public class LscProjectHolderLoader {
    public static LscProjectHolder loadByUidpk(long uidpk, ProductType productType) {
        ASProjectEntity record = ImageRepository.findRecord(uidpk);
        return fromRecord(record, productType);
    }

    public static LscProjectHolder loadByProductType(ProductType productType) {
        ASProjectEntity record = ImageRepository.findRecordByProductType(productType.getId());
        return fromRecord(record, productType);
    }

    private static LscProjectHolder fromRecord(ASProjectEntity record, ProductType productType) {
        // Returns null both when no record exists and when deserialization fails, where the
        // failure is logged.
        if (record == null) {
            return null;
        }
        LscProjectHolder holder = new LscProjectHolder(productType);
        try {
            // The serialized project is read from the record title, while its name becomes the
            // local id and its id the uidpk.
            holder.deserialize(record.getTitle());
            holder.projectLocalId = record.getName();
            holder.uidpk = record.getId();
            return holder;
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return null;
        }
    }
}
