/*
 * Adds, replaces and removes the cover's cameo element and keeps the cameo keys of the project
 * spec and summary in step with it. Each change to size or shape recomputes "cameoDirection" from
 * the spec's cameo size entry, so the direction always follows the latest keys written. addCameo
 * carries an existing cameo's image and crop over to the new element before removing the old one.
 */
package com.minoto.book.model;

import com.minoto.common.ProductType;
import com.minoto.common.project.element.CameoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.productbase.book.model.spec.type.AsBookCameoShapeType;
import com.minoto.productbase.book.model.spec.type.AsBookCameoSizeType;

public class CameoManager {

    private BookProjectHolder holder;
    private AsSpec spec;

    public CameoManager(AsSpec spec, BookProjectHolder holder) {
        this.spec = spec;
        this.holder = holder;
    }

    public CameoElement addCameo(String cameoShape, String cameoSize) {
        CameoElement next;
        CameoElement existing = holder.findElement();

        // The spec keys are written before the direction is computed and the factory runs, since
        // both read the project spec.
        holder.project().summary.useCameo = true;
        holder.project().summary.cameo = cameoSize;
        holder.project().spec.put("cameo", cameoSize);
        holder.project().spec.put("cameoShape", cameoShape);
        syncCameoDirection();

        CameoElementFactory factory = new CameoElementFactory(spec, holder);
        next = factory.createCameoElement(cameoShape, cameoSize);
        // The new element is added before the old one is removed, so the image and crop can still
        // be copied from the old element.
        holder.designContainer().elements.add(next);

        if (existing != null && existing.isExistImage()) {
            next.copyImageFrom(existing);
            next.matchOldCropValue();
        }

        if (existing != null) {
            holder.project().removeElement(holder.designContainer().elements, existing);
        }

        return next;
    }

    private void syncCameoDirection() {
        holder.project().spec.put("cameoDirection", computeCameoDirection());
    }

    public void removeCameo() {
        holder.project().summary.useCameo = false;
        AsBookCameoSizeType type;
        // Products backed by a remote spec use NO_CAMEO as the no-cameo value; others use None.
        if (ProductType.isSupportRemoteSpec(holder.productType.getServiceId())) {
            type = AsBookCameoSizeType.NO_CAMEO;
        } else {
            type = AsBookCameoSizeType.None;
        }
        holder.project().summary.cameo = type.toString();
        holder.project().spec.put("cameo", type.toString());
        holder.project().spec.put("cameoShape", AsBookCameoShapeType.None.toString());
        holder.project().spec.put("cameoDirection", "none");
        CameoElement existing = holder.findElement();
        if (existing != null) {
            holder.project().removeElement(holder.designContainer().elements, existing);
        }
    }

    /**
     * Changes only the size keys and direction; the cameo element on the cover is not rebuilt
     * here.
     */
    public void setCameoSize(String cameoSize) {
        holder.project().spec.put("cameo", cameoSize);
        holder.project().summary.cameo = cameoSize;
        syncCameoDirection();
    }

    public void setCameoShape(AsBookCameoShapeType shape) {
        holder.project().spec.put("cameoShape", shape.toString());
        syncCameoDirection();
    }

    private String computeCameoDirection() {
        // Direction follows the "cameoSize" entry resolved against the project spec: 60 by 40
        // gives "Horizontal", 40 by 60 "Vertical", equal sides "Square", and no entry gives
        // "none".
        SizeEntry sizeEntry = (SizeEntry) spec.getParameterEntry("cameoSize", holder.project().spec);
        if (sizeEntry != null) {
            if(sizeEntry.width() > sizeEntry.height()) {
                return "Horizontal";
            } else if(sizeEntry.width() < sizeEntry.height()) {
                return "Vertical";
            } else {
                return "Square";
            }
        } else {
            return "none";
        }
    }

}
