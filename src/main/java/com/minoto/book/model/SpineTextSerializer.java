/*
 * Serializes an order item from the holder obtained for this project's uidpk and product type,
 * first turning spine text on its spine into plain text elements. For each such element, width and
 * height are swapped, relative values are recomputed against the spine container and font size is
 * set to zero. Any exception is logged and the base serialization is returned instead.
 */
package com.minoto.book.model;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.uilib.model.task.HolderTaskRunner;

public class SpineTextSerializer extends HolderTaskRunner.OrderItemFactory {

    public BookProjectHolder holder;

    public SpineTextSerializer(BookProjectHolder holder){
        super(holder);
        this.holder = holder;
    }

    @Override
    public String serializeOrderItem() {
        try {
            BookProjectHolder newHolder = (BookProjectHolder) ProjectHolderFactory.getProjectHolder(holder.uidpk, holder.productType);
            Container container = newHolder.spine();
            for (BaseElement item : container.elements) {
                if (item.isSpineTextElement()) {
                    item.type = "TextElement";
                    // The swap turns, for example, a 40 by 300 element into 300 by 40.
                    double width = item.width;
                    item.width = item.height;
                    item.height = width;
                    item.setRelativeParentValue(container.width, container.height);
                    ((TextElement) item).fontSize = 0;
                }
            }
            return newHolder.serialize();
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        return super.serializeOrderItem();
    }
}
