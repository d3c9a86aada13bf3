/*
 * Lays out a cameo element: a mask clipped to a rectangle or oval, plus a frame image sized from a
 * shape template. The template's content area is scaled to match the element's content area, and
 * that scale sizes the frame and locates its margin relative to the mask. The renderer is then
 * sized to the larger of mask and frame on each axis and positioned so both line up. A photo view
 * is placed inside the mask, and visibility is set last.
 */
package com.minoto.productbase.book.widget;

import android.graphics.RectF;
import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.productbase.book.model.CameoShape;
import com.minoto.productbase.book.model.spec.type.AsBookCameoShapeType;
import com.minoto.productbase.ui.ElementViewFactory;
import com.minoto.uilib.model.common.Size;

public class CameoBinder {
    private CameoHost host;
    protected BookCameoRenderer renderer;

    public CameoBinder(CameoHost host, BookCameoRenderer renderer) {
        this.host = host;
        this.renderer = renderer;
    }

    public void render() {
        Size size = getCanvasSize();
        int maskWidth = (int) Math.round(size.getWidth());
        int maskHeight = (int) Math.round(size.getHeight());

        renderer.setMaskSize(maskWidth, maskHeight);

        // 根据数据复制shape数据
        AsBookCameoShapeType type = AsBookCameoShapeType.transformType(host.getCameoElement().cameoShape);
        // The mask clip bounds are the element box minus its bleed, in zoomed pixels, measured
        // from the mask's own origin.
        float left = (float) (host.getCameoElement().bleed.left * host.getZoom());
        float top = (float) (host.getCameoElement().bleed.top * host.getZoom());
        float right = (float) ((host.getCameoElement().width - host.getCameoElement().bleed.right) * host.getZoom());
        float bottom = (float) ((host.getCameoElement().height - host.getCameoElement().bleed.bottom) * host.getZoom());
        RectF bounds = new RectF(left, top, right, bottom);

        CameoShape shape;
        // Any type other than Rect is drawn as an oval.
        if (type == AsBookCameoShapeType.Rect) {
            renderer.setMaskShape(bounds, BookCameoRenderer.Type.Rect);
            shape = CameoShape.createRectangleCameo();
        } else {
            renderer.setMaskShape(bounds, BookCameoRenderer.Type.Oval);
            shape = CameoShape.createOvalCameo();
        }
        // The template content extent subtracts the margin and radius once per axis; for example,
        // width 100, marginX 10 and radiusX 5 give 85.
        int contentWidth = shape.width - shape.marginX - shape.radiusX;
        int contentHeight = shape.height - shape.marginY - shape.radiusY;
        // 实际展示的内容大小/剪切大小
        Size imageContentSize = getContentSize();
        // The scale converts template units to pixels; for example, 170 px of content over 85
        // template units gives 2, so a 100-unit frame becomes 200 px.
        double scaleWidth = imageContentSize.getWidth() / contentWidth;
        double scaleHeight = imageContentSize.getHeight() / contentHeight;
        // 实际的剪切框大小
        int realPictureWidth = (int) Math.round(shape.width * scaleWidth);
        int realPictureHeight = (int) Math.round(shape.height * scaleHeight);
        renderer.setImageSize(realPictureWidth, realPictureHeight);

        // 计算长宽差
        float offsetLeft = (float)(shape.marginX * scaleWidth - host.getZoom() * host.getCameoElement().bleed.left);
        float offsetTop = (float)(shape.marginY * scaleHeight - host.getZoom() * host.getCameoElement().bleed.top);

        // Each axis is resolved separately: the renderer takes the larger of mask and frame, and
        // the smaller layer is shifted by the absolute offset. When the frame is larger, the
        // renderer moves back by the offset so that, with a positive offset, the mask stays at the
        // element's zoomed position.
        if (maskWidth >= realPictureWidth && maskHeight >= realPictureHeight) {
            renderer.setMaskPosition(0, 0);
            renderer.setImagePosition(Math.abs(offsetLeft), Math.abs(offsetTop));
            renderer.setSize(maskWidth, maskHeight);
            renderer.setPosition(getOffsetX(), getOffsetY());
        } else if (maskWidth < realPictureWidth && maskHeight < realPictureHeight) {
            renderer.setImagePosition(0, 0);
            renderer.setMaskPosition(Math.abs(offsetLeft), Math.abs(offsetTop));
            renderer.setSize(realPictureWidth, realPictureHeight);
            renderer.setPosition(getOffsetX() - offsetLeft, getOffsetY() - offsetTop);
        } else if (maskWidth >= realPictureWidth && maskHeight < realPictureHeight) {
            renderer.setImagePosition(Math.abs(offsetLeft), 0);
            renderer.setMaskPosition(0, Math.abs(offsetTop));
            renderer.setSize(maskWidth, realPictureHeight);
            renderer.setPosition(getOffsetX(), getOffsetY() - offsetTop);
        } else if (maskWidth < realPictureWidth && maskHeight >= realPictureHeight) {
            renderer.setImagePosition(0, Math.abs(offsetTop));
            renderer.setMaskPosition(Math.abs(offsetLeft), 0);
            renderer.setSize(realPictureWidth, maskHeight);
            renderer.setPosition(getOffsetX() - offsetLeft, getOffsetY());
        }
        renderer.setImageBackground(shape.drawableRes);

        // 上屏
        View content = ElementViewFactory.create(AppContext.getActivity(), new PhotoElementCallbacks(host, host.getCameoElement())).getView();
        // The photo view is pinned to the mask's origin and is built from the same cameo element.
        content.setX(0);
        content.setY(0);
        renderer.setMaskContent(content);

        // 上显隐
        renderer.setVisibility(View.VISIBLE);
        // Visibility is first reset to visible, then a placeholder cameo without an image is
        // hidden.
        if (!host.getCameoElement().isExistImage() && host.isPlaceholder()) {
            renderer.setVisibility(View.GONE);
        }
    }

    public Size getCanvasSize() {
        double width = host.getCameoElement().width * host.getZoom();
        double height = host.getCameoElement().height * host.getZoom();
        return new Size(width, height);
    }

    /**
     * Content size removes the bleed on all four sides; it is the target that the template content
     * area is scaled to.
     */
    public Size getContentSize() {
        double width = (host.getCameoElement().width - host.getCameoElement().bleed.left - host.getCameoElement().bleed.right) * host.getZoom();
        double height = (host.getCameoElement().height - host.getCameoElement().bleed.bottom - host.getCameoElement().bleed.top) * host.getZoom();
        return new Size(width, height);
    }

    /**
     * The element position is scaled by zoom and used as the renderer's placement before any
     * offset is applied.
     */
    private float getOffsetX() {
        return (float) (host.getCameoElement().x * host.getZoom());
    }

    private float getOffsetY() {
        return (float) (host.getCameoElement().y * host.getZoom());
    }
}
