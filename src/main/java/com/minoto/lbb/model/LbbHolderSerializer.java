/*
 * Builds the text sent as an order item for a book project. It looks up the holder registered for
 * the stored holder's uidpk and product type and removes each cover container whose backend is not
 * marked for print. It then serializes that holder. If serialization throws, the error is logged
 * and the superclass's serialization is returned instead.
 */
package com.minoto.lbb.model;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.uilib.model.task.HolderTaskRunner;

import java.util.LinkedList;
import java.util.List;

public class LbbHolderSerializer extends HolderTaskRunner.OrderItemFactory {

    /**
     * Same object handed to the superclass; its uidpk and productType select which holder gets
     * serialized.
     */
    public LbbProjectHolder projectHolder;

    public LbbHolderSerializer(LbbProjectHolder projectHolder) {
        super(projectHolder);
        this.projectHolder = projectHolder;
    }

    @Override
    public String serializeOrderItem() {
        LbbProjectHolder ph = (LbbProjectHolder) ProjectHolderFactory.getProjectHolder(projectHolder.uidpk, projectHolder.productType);
        List<Container> containers = new LinkedList<Container>();
        // Collects the non-print containers first and removes them after the loop, because
        // removing while iterating the cover's list would break the for-each iterator.
        for (Container container : ph.findCover().containers) {
            if (container.backend.isPrint)
                continue;
            containers.add(container);
        }
        ph.findCover().containers.removeAll(containers);
        try {
            return ph.serialize();
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        // Reached only when ph.serialize() threw.
        return super.serializeOrderItem();
    }

}
