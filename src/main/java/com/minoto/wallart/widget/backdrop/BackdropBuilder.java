/*
 * Renders a wall-art page as a stacked backdrop. render() builds a board sized to the holder's
 * base size times the scale and centers the page content, drawn by PageLayoutRenderer into a
 * ClipContainer, inside it. It then adds an optional matte image and an optional wood base image
 * to the board. The board goes into the host first, followed by the foreground asset view that
 * ForegroundFitter positions against the board. Every size comes from the shared WidgetContext, so
 * its spec, page and scale must be set before render() runs.
 */
package com.minoto.wallart.widget.backdrop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.productbase.ui.AssetRenderer;
import com.minoto.wallart.widget.ClipContainer;
import com.minoto.wallart.widget.ElementContainer;
import com.minoto.wallart.widget.PageLayoutRenderer;
import com.minoto.wallart.widget.ViewContainer;
import com.minoto.wallart.widget.WidgetContext;
import com.minoto.wallart.widget.WidgetRenderer;

public class BackdropBuilder implements WidgetRenderer {

    private WidgetContext productContext;

    private ViewContainer host;

    public BackdropBuilder(ViewContainer host, WidgetContext productContext) {

        this.host = host;
        this.productContext = productContext;
    }


    @Override
    public void render() {

        BackdropBoardLayout board = new BackdropBoardLayout(AppContext.getActivity());


        // add content
        ElementContainer container = new ClipContainer(AppContext.getActivity());
        PageLayoutRenderer renderer = new PageLayoutRenderer(container, this.productContext);
        renderer.render();

        View view = container.getView();
        // The cast requires the rendered container view to already carry FrameLayout.LayoutParams;
        // any other params type throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);

        board.addView(view);


        // Board children draw in the order they are added, so the matte and the wood base sit
        // above the content. The matte is skipped for product types that support a remote spec.
        if (!ProductType.isSupportRemoteSpec(this.productContext.getHolder().productType)) {
            MatteRenderer matteRenderer = new MatteRenderer(this.productContext);
            View matteView = matteRenderer.createMatteView(AppContext.getActivity());

            if (matteView != null) {
                board.addView(matteView);
            }
        }

        WoodBaseRenderer woodBaseRenderer = new WoodBaseRenderer(this.productContext);
        View woodBaseView = woodBaseRenderer.createWoodBaseView(AppContext.getActivity());

        if (woodBaseView != null) {
            board.addView(woodBaseView);
        }


        host.addView(board);

        // foreground
        AssetRenderer foregroundRenderer = new AssetRenderer(new ForegroundFitter(productContext, board));
        host.addView(foregroundRenderer.createView(AppContext.getActivity()));
    }


    public double getBoardWidth() {

        return productContext.getHolder().baseSize(productContext.getSpec(), productContext.getPage()).getWidth() * productContext.getScale();
    }

    public double getBoardHeight() {

        return productContext.getHolder().baseSize(productContext.getSpec(), productContext.getPage()).getHeight() * productContext.getScale();
    }

    private class BackdropBoardLayout extends FrameLayout {

        public BackdropBoardLayout(Context context) {
            super(context);

            // The board size is rounded to whole pixels; for example, a base width of 300 at scale
            // 1.5 gives 450.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) Math.round(getBoardWidth()), (int) Math.round(getBoardHeight()));
            this.setLayoutParams(params);
        }
    }
}
