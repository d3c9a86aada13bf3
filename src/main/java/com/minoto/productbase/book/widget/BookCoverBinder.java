/*
 * Renders a book cover into a BookCoverRenderer. render sizes the renderer from the cover's zoomed
 * size and optionally sets a background image or color. It then builds one child view per
 * container: spine containers are bound through BookSheetContentBinder, and all others are drawn
 * by PageRenderer into drop-target frames. These views are collected by container type and
 * attached according to whether a Full container exists. Every size comes from the host's cover
 * scaled by host.getZoom().
 */
package com.minoto.productbase.book.widget;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.utils.ColorUtils;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Project;
import com.minoto.uilib.model.common.Size;
import com.minoto.uilib.model.glide.AssetUtils;
import com.minoto.uilib.widget.element.PhotoElementListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookCoverBinder {

    private CoverHost host;
    private BookCoverRenderer coverRenderer;

    public BookCoverBinder(CoverHost host, BookCoverRenderer coverRenderer) {
        this.host = host;
        this.coverRenderer = coverRenderer;
    }

    public void render(boolean withBackground) {
        List<Container> containers = host.getCover().containers;
        // Views are keyed by container type, so if two containers share a type, only the last
        // one's view is kept and attached.
        Map<String, View> containerViews = new LinkedHashMap<>();

        // The cover size is in view pixels; for example, a 300 by 200 cover at zoom 2 gives 600 by
        // 400, rounded to ints.
        Size coverSize = getCanvasSize();
        coverRenderer.setCoverSize((int) Math.round(coverSize.getWidth()),
                (int) Math.round(coverSize.getHeight()));

        if (withBackground) {
            // A non-empty background image URL takes priority; otherwise the design container's
            // color string is parsed and used as a plain fill.
            if (!TextUtils.isEmpty(((Project) host.getHolder().project()).cover.bgImageUrl)) {
                coverRenderer.loadCover(AssetUtils.fromAssetPath(
                        BookLayoutCalculator.getCoverResourcePath(((Project) host.getHolder().project()).cover.bgImageUrl)));
            } else {
                coverRenderer.setCoverColor(ColorUtils.parseColorString(host.getHolder().designContainer().bgColor));
            }
        }

        for (Container container : containers) {
            // On these product types a full container is still rendered when its backend marks it
            // for print.
            if ((host.getHolder().productType == ProductType.LBB
                    || host.getHolder().productType == ProductType.PB_LBB
                    || host.getHolder().productType == ProductType.PB_LBB_N
                    || host.getHolder().productType == ProductType.LBB_GIFT_PACK) && container.isFullContainer() && !container.backend.isPrint) {
                continue;  // LBB 类产品的全铺容器不做渲染
            }
            // Spine containers get a spine renderer bound by BookSheetContentBinder and have no
            // drop listener.
            if (container.isSpineContainer()) {
                BookSpineContainerRenderer renderer = new BookSpineContainerRenderer(AppContext.getActivity());
                new BookSheetContentBinder(new ContainerElementContextImpl(host, container), renderer).bind();
                containerViews.put(container.type, renderer);
            } else {
                DropTargetFrameLayout renderer = new DropTargetFrameLayout(AppContext.getActivity());
                renderer.setDropListener(new DropTargetFrameLayout.DropListener() {
                    @Override
                    public void onImageDropped(String path) {
                        // The photo listener is read at drop time rather than at render time, and
                        // a null listener makes the drop a no-op.
                        PhotoElementListener handler = host.getPhotoElementListener();

                        if (handler != null) {
                            handler.onPhotoSelected(path);
                        }
                    }
                });
                new PageRenderer(new ContainerElementContextImpl(host, container), renderer).render();
                containerViews.put(container.type, renderer);
            }
        }

        // add views according content mapping.
        if (containerViews.get("Full") != null) {
            coverRenderer.addOverlayView(containerViews.get("Full"));
            coverRenderer.addCenteredView(containerViews.get("Spine"));
        } else {
            coverRenderer.addOverlayView(containerViews.get("Back"));
            coverRenderer.addOverlayView(containerViews.get("Spine"));
            containerViews.get("Front").setBackgroundColor(Color.WHITE);
            coverRenderer.addOverlayView(containerViews.get("Front"));
        }
        // On LBB-type products with the summary's logo flag set, a SpineLayoutFrame is added as an
        // extra content view.
        if ((host.getHolder().productType == ProductType.LBB
                || host.getHolder().productType == ProductType.PB_LBB
                || host.getHolder().productType == ProductType.PB_LBB_N
                || host.getHolder().productType == ProductType.LBB_GIFT_PACK) && ((Project) host.getHolder().project()).summary.useLogo) {
            coverRenderer.addContentView(new SpineLayoutFrame(AppContext.getActivity(), host));
        }

        // Without a view click listener, none is set. The listener is read again on each click.
        coverRenderer.setOnClickListener(host.getViewClickListener() == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.getViewClickListener().onViewClick(v);
            }
        });
    }

    public Size getCanvasSize() {
        double width = host.getCover().width * host.getZoom();
        double height = host.getCover().height * host.getZoom();
        return new Size(width, height);
    }

    /**
     * Spine width excludes its left and right bleed; for example, width 30 with bleeds 3 and 3 at
     * zoom 2 gives 48. The height is the full cover height.
     */
    public Size getSpineSize() {
        double width = (host.getCover().spineContainer().width - host.getCover().spineContainer().bleed.left -
                host.getCover().spineContainer().bleed.right) * host.getZoom();
        double height = host.getCover().height * host.getZoom();
        return new Size(width, height);
    }



    /**
     * Each bleed getter scales the cover's bleed on that side by the current zoom.
     */
    public double getTopBleed() {
        return host.getCover().bleed.top * host.getZoom();
    }

    public double getBottomBleed() {
        return host.getCover().bleed.bottom * host.getZoom();
    }

    public double getRightBleed() {
        return host.getCover().bleed.right * host.getZoom();
    }
}
