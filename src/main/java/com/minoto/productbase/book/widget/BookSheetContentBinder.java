/*
 * Builds the on-screen spine sheet. bind sizes and positions the spine renderer from the host's
 * container and zoom, wires its click to the host's spine callback, then creates one renderer per
 * text or icon element and adds it as content. Sizes come from getFrameSize, which is the full
 * container, and getContentSize, which is the container minus bleed, both scaled by zoom. Click
 * listeners look up the host's callbacks only when clicked, so a callback replaced on the host
 * later still takes effect.
 */
package com.minoto.productbase.book.widget;

import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.IconElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.productbase.ui.model.Callback;
import com.minoto.productbase.ui.model.TextElementClickListener;
import com.minoto.uilib.model.common.Size;

public class BookSheetContentBinder {

    private PageHost sheet;
    private BookSpineContainerRenderer spineRenderer;

    public BookSheetContentBinder(PageHost sheet, BookSpineContainerRenderer spineRenderer) {
        this.sheet = sheet;
        this.spineRenderer = spineRenderer;
    }

    public void bind() {
        Size frameSize = getFrameSize();
        Size contentSize = getContentSize();
        spineRenderer.setOutlineVisible(sheet.getState().outlineVisible);

        // The view is as wide as the content without left and right bleed but as tall as the full
        // frame; for width 100, bleeds 5 and 5 and zoom 2, the view is 180 wide while the content
        // is 200.
        spineRenderer.setSize((int) Math.round(contentSize.getWidth()), (int) Math.round(frameSize.getHeight()));
        spineRenderer.setContentSize(
                (int) Math.round(frameSize.getWidth()),
                (int) Math.round(frameSize.getHeight()));
        // Shifting the content left by the scaled left bleed (here -10) lines the trimmed area up
        // with the view's left edge; with these numbers 10 px of bleed falls outside on each side.
        spineRenderer.setContentPosition((float) -(sheet.getContainer().bleed.left * sheet.getZoom()), 0);

        spineRenderer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback clb = sheet.getSpineClickCallback();
                if (clb != null) {
                    clb.onComplete();
                }
            }
        });

        // Element renderers are added only after the spine renderer has been sized and positioned.
        bindElements();
    }

    public Size getFrameSize() {
        final Size container = new Size(
                sheet.getContainer().width * sheet.getZoom(),
                sheet.getContainer().height * sheet.getZoom());
        return container;
    }

    public Size getContentSize() {
        return new Size(
                (sheet.getContainer().width - sheet.getContainer().bleed.left - sheet.getContainer().bleed.right) * sheet.getZoom(),
                (sheet.getContainer().height - sheet.getContainer().bleed.bottom - sheet.getContainer().bleed.top) * sheet.getZoom());
    }

    protected void bindElements() {
        // Elements that are neither text nor icon get no renderer; the others are added in list
        // order.
        for (BaseElement element : sheet.getContainer().elements) {
            if (element.isTextElement()) {
                final TextElement textElement = (TextElement) element;

                TextElementNativeRenderer renderer = new TextElementNativeRenderer(AppContext.getActivity());
                bindClick(renderer, textElement);

                new TextElementBinder(new TextElementContextImpl(sheet, textElement), renderer).bind();

                spineRenderer.addContent(renderer);
            } else if (element.isIconElement()) {
                IconElementRenderer imageRenderer = new IconElementRenderer(AppContext.getActivity());
                new IconElementBinder(new IconElementContextImpl(sheet, (IconElement) element), imageRenderer).bind();

                spineRenderer.addContent(imageRenderer);
            }
        }
    }

    private void bindClick(View renderer, final TextElement textElement) {
        renderer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextElementClickListener clb = sheet.getTextElementClickListener();

                if (clb != null) {
                    clb.onClick(textElement);
                }
            }
        });
    }
}
