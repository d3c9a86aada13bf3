/*
 * Renders a floating-frame page element by element. render() creates a board sized to the scaled
 * base size with the board background and adds one shadowed ElementView per page element. It then
 * adds the board and a foreground asset view sized by ForegroundSizer to the host, in that order.
 * Each ElementView holds a frame of the element's trimmed size, and photo elements get their view
 * from ElementViewFactory inside it. Elements are placed at the scaled element position plus the
 * holder's floatBgSize left/top offset and corrected after layout, so they stay hidden until that
 * second pass.
 */
package com.minoto.wallart.widget.floatframe;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minoto.common.AppContext;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.utils.DensityUtils;
import com.minoto.productbase.ui.AssetRenderer;
import com.minoto.productbase.ui.ElementViewFactory;
import com.minoto.wallart.R;
import com.minoto.wallart.model.LURBSize;
import com.minoto.wallart.widget.PhotoElementItem;
import com.minoto.wallart.widget.ViewContainer;
import com.minoto.wallart.widget.WidgetContext;
import com.minoto.wallart.widget.WidgetRenderer;

public class ElementBoardBuilder implements WidgetRenderer {

    private WidgetContext productContext;

    private ViewContainer host;

    /**
     * Assigned in render(). addElements() uses it, so it must run after the board is created.
     */
    private ElementBoardLayout board;

    public ElementBoardBuilder(ViewContainer host, WidgetContext productContext) {

        this.host = host;
        this.productContext = productContext;
    }

    @Override
    public void render() {

        // render board
        this.board = new ElementBoardLayout(AppContext.getActivity());

        // create image view
        AssetRenderer renderer = new AssetRenderer(new ForegroundSizer(this.productContext, this.board));

        // add elements
        this.addElements();

        // add to host
        host.addView(this.board);
        host.addView(renderer.createView(AppContext.getActivity()));
    }

    private void addElements() {

        // An empty element list leaves the board showing only its background.
        for (BaseElement el : this.productContext.getPage().elements) {

            final ElementView elementView = new ElementView(AppContext.getActivity());
            this.board.addView(elementView.bindElement(el));
        }

    }

    public double getBoardWidth() {

        return productContext.getHolder().baseSize(productContext.getSpec(), productContext.getPage()).getWidth() * productContext.getScale();
    }

    public double getBoardHeight() {

        return productContext.getHolder().baseSize(productContext.getSpec(), productContext.getPage()).getHeight() * productContext.getScale();
    }

    private class ElementBoardLayout extends FrameLayout {

        public ElementBoardLayout(Context context) {
            super(context);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) Math.round(getBoardWidth()), (int) Math.round(getBoardHeight()));
            params.gravity = Gravity.CENTER;
            this.setLayoutParams(params);
            this.setBackgroundResource(R.drawable.bg_float_frame_board);
        }
    }

    private class ElementView extends FrameLayout {

        public ElementView(Context context) {
            super(context);
        }


        private ElementView bindElement(final BaseElement element) {

            // The frame excludes bleed: width 120 with a bleed of 5 on each side gives 110, which
            // becomes 220 px at scale 2.
            double elementWidth = element.width - (element.bleed != null ? element.bleed.left + element.bleed.right : 0d);
            double elementHeight = element.height - (element.bleed != null ? element.bleed.top + element.bleed.bottom : 0d);

            int elementViewWidth = (int) Math.round(elementWidth * productContext.getScale());
            int elementViewHeight = (int) Math.round(elementHeight * productContext.getScale());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(elementViewWidth, elementViewHeight);

            final FrameLayout frame = new FrameLayout(AppContext.getActivity());
            frame.setLayoutParams(params);

            if (element.isPhotoElement()) {

                PhotoElementItem item = new PhotoElementItem(productContext, (PhotoElement) element);
                View view = ElementViewFactory.create(AppContext.getActivity(), item).getView();
                // Shifting the photo view up and left by the scaled bleed puts its trimmed area at
                // the frame origin. The bleed then falls outside the frame, which clips its
                // children by default.
                view.setX(-(float) ((element.bleed != null ? element.bleed.left : 0d) * productContext.getScale()));
                view.setY(-(float) ((element.bleed != null ? element.bleed.top : 0d) * productContext.getScale()));

                frame.addView(view);
            }

            // The view stays hidden until the posted pass, because the frame's offset inside the
            // shadow background is only known after layout, and showing the first position would
            // produce a visible jump.
            this.setVisibility(View.INVISIBLE);
            this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.setBackgroundResource(R.drawable.bg_float_frame_shadow);
            this.setX(elementX(element));
            this.setY(elementY(element));

            this.addView(frame);

            // reposition once the frame has been laid out, compensating for the shadow padding
            this.post(new Runnable() {
                @Override
                public void run() {

                    // Subtracting the frame's left and top moves the view so that the frame, not
                    // the outer shadow edge, lands on the element position.
                    setX(elementX(element) - frame.getLeft());
                    setY(elementY(element) - frame.getTop());

                    setVisibility(View.VISIBLE);
                }
            });


            return this;
        }

        private float elementX(BaseElement element) {

            LURBSize offset = productContext.getHolder().getLURBSize(productContext.getSpec(), productContext.getPage(), "floatBgSize");

            // For example, floatBgSize left 20, element x 30, bleed left 5 and scale 2 give 2 × 55
            // = 110 px, the trimmed edge in board pixels.
            float x = (float) (productContext.getScale() * (offset.left + element.x + (element.bleed != null ? element.bleed.left : 0d)));
            return x;
        }

        private float elementY(BaseElement element) {

            LURBSize offset = productContext.getHolder().getLURBSize(productContext.getSpec(), productContext.getPage(), "floatBgSize");

            float y = (float) (productContext.getScale() * (offset.top + element.y + (element.bleed != null ? element.bleed.top : 0d)));

            // After scaling, a fixed nudge converted from dp to pixels is taken off: 1.5 dp for
            // portrait pages and 1 dp otherwise.
            if (productContext.getHolder().isPortrait(productContext.getPage())) {
                y -= DensityUtils.dpToPx(AppContext.getActivity(), 1.5f);
            } else {
                y -= DensityUtils.dpToPx(AppContext.getActivity(), 1f);
            }

            return y;

        }
    }

}
