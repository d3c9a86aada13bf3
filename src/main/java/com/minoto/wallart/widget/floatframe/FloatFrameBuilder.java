/*
 * Renders a floating-frame page as a single composed picture. render() builds a board sized to the
 * scaled base size with the board background and places the content from createContent() in it. It
 * then adds the board and a foreground asset view sized by ForegroundSizer to the host.
 * createContent() draws the page through PageLayoutRenderer into a ClipContainer. When the spec
 * supports switching shape, it wraps the result in ShapeClipLayout, which clips to a circle or a
 * rounded rectangle, and adds a border image behind it after layout; otherwise it wraps the
 * content in a shadow background.
 */
package com.minoto.wallart.widget.floatframe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minoto.common.AppContext;
import com.minoto.common.utils.DensityUtils;
import com.minoto.productbase.ui.AssetRenderer;
import com.minoto.wallart.R;
import com.minoto.wallart.widget.ClipContainer;
import com.minoto.wallart.widget.ElementContainer;
import com.minoto.wallart.widget.PageLayoutRenderer;
import com.minoto.wallart.widget.ViewContainer;
import com.minoto.wallart.widget.WidgetContext;
import com.minoto.wallart.widget.WidgetRenderer;

public class FloatFrameBuilder implements WidgetRenderer {


    private WidgetContext productContext;

    private ViewContainer host;

    public FloatFrameBuilder(ViewContainer host, WidgetContext productContext) {

        this.host = host;
        this.productContext = productContext;
    }

    @Override
    public void render() {

        // render board
        FloatBoardLayout board = new FloatBoardLayout(AppContext.getActivity());
        board.addView(this.createContent());

        // create image view
        AssetRenderer renderer = new AssetRenderer(new ForegroundSizer(this.productContext, board));
        host.addView(board);
        host.addView(renderer.createView(AppContext.getActivity()));
    }

    private View createContent() {

        ElementContainer container = new ClipContainer(AppContext.getActivity());

        PageLayoutRenderer renderer = new PageLayoutRenderer(container, this.productContext);
        renderer.render();

        View view = container.getView();

        // The cast requires the rendered container view to carry FrameLayout.LayoutParams; any
        // other type throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);

        // clip content with outline properties

        if (this.productContext.getHolder().isSupportSwitchShape(this.productContext.getSpec())) {


            // The root fills the board, so the centered shape layout and the border view share one
            // coordinate space.
            final FrameLayout root = new FrameLayout(AppContext.getActivity());
            root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final FrameLayout shapeLayout = new ShapeClipLayout(AppContext.getActivity());

            // The clip area uses the page size reported by the renderer, rounded to whole pixels,
            // rather than the board size.
            FrameLayout.LayoutParams shapeLp = new FrameLayout.LayoutParams((int) Math.round(renderer.getPageWidth()), (int) Math.round(renderer.getPageHeight()));
            shapeLayout.addView(view);
            shapeLp.gravity = Gravity.CENTER;
            shapeLayout.setLayoutParams(shapeLp);

            // createFrameBorder reads the shape layout's size and position, which stay zero until
            // layout, so it runs in a posted task. Inserting the border at index 0 draws it below
            // the shape layout.
            shapeLayout.post(new Runnable() {
                @Override
                public void run() {
                    View borderView = createFrameBorder(shapeLayout);
                    root.addView(borderView, 0);
                }
            });
            root.addView(shapeLayout);

            return root;

        } else {

            FrameLayout root = new FrameLayout(AppContext.getActivity());
            FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLp.gravity = Gravity.CENTER;
            root.setLayoutParams(rootLp);
            // Without shape switching, the root wraps the content and the shadow background draws
            // around it.
            root.setBackgroundResource(R.drawable.bg_float_frame_shadow);

            root.addView(view);
            return root;
        }
    }


    private class ShapeClipLayout extends FrameLayout {

        Path clipPath = new Path();
        RectF bounds = new RectF();
        float cornerRadius;

        public ShapeClipLayout(Context context) {
            super(context);
            // FrameLayout skips onDraw when it has no background; turning that off makes the clip
            // below run on every draw.
            this.setWillNotDraw(false);
            this.cornerRadius = DensityUtils.dpToPx(context, 2f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            clipPath.reset();
            // The circle is centered with integer halves; for example, 301 × 200 px gives a center
            // of 150, 100 and a radius of 100.
            if (productContext.getHolder().isRound(productContext.getPage())) {
                clipPath.addCircle(
                        getWidth() / 2,
                        getHeight() / 2,
                        Math.min(getWidth(), getHeight()) / 2,
                        Path.Direction.CCW
                );

            } else {

                bounds.setEmpty();
                // Otherwise the clip is the whole view as a rectangle with 2 dp rounded corners.
                bounds.set(0f, 0f, getWidth(), getHeight());
                clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);
            }

            // onDraw runs before the children are drawn on the same canvas, so this clip also cuts
            // the page content.
            canvas.clipPath(clipPath);
        }
    }


    private View createFrameBorder(FrameLayout shapeLayout) {

        final ImageView borderImageView = new ImageView(AppContext.getActivity());
        int squareWidth = shapeLayout.getWidth();
        int squareHeight = shapeLayout.getHeight();
        int frameWidth;
        int frameHeight;

        if (this.productContext.getHolder().isRound(this.productContext.getPage())) {

            borderImageView.setImageResource(R.drawable.bg_float_frame_round);

            // The round border grows by size × 14 / 408 in each dimension (408 px wide gives 422)
            // and the int cast truncates. It is then moved left by that inset plus 1 dp and up by
            // 1 dp.
            frameWidth = (int) (squareWidth + new RoundFrameInset().scaleWidth(shapeLayout.getWidth()));
            frameHeight = (int) (squareHeight + new RoundFrameInset().scaleHeight(shapeLayout.getHeight()));
            borderImageView.setX(shapeLayout.getX() - new RoundFrameInset().scaleWidth(shapeLayout.getWidth()) + DensityUtils.dpToPx(AppContext.getActivity(), 1f));
            borderImageView.setY(shapeLayout.getY() - DensityUtils.dpToPx(AppContext.getActivity(), 1f));

        } else {

            borderImageView.setBackgroundResource(R.drawable.bg_float_frame_square);

            // The square border grows by size × 12 / 410; for example, 205 px gives an inset of 6
            // and a size of 211. It moves left by that inset, with Y unchanged.
            frameWidth = (int) (squareWidth + new SquareFrameInset().scaleWidth(shapeLayout.getWidth()));
            frameHeight = (int) (squareHeight + new SquareFrameInset().scaleHeight(shapeLayout.getHeight()));
            borderImageView.setX(shapeLayout.getX() - new SquareFrameInset().scaleWidth(shapeLayout.getWidth()));
            borderImageView.setY(shapeLayout.getY());
        }

        borderImageView.setLayoutParams(new ViewGroup.LayoutParams(frameWidth, frameHeight));


        return borderImageView;
    }


    public double getBoardWidth() {
        return productContext.getHolder().baseSize(productContext.getSpec(), productContext.getPage()).getWidth() * productContext.getScale();
    }

    public double getBoardHeight() {
        return productContext.getHolder().baseSize(productContext.getSpec(), productContext.getPage()).getHeight() * productContext.getScale();
    }

    private class RoundFrameInset {

        private int baseWidth = 408;
        private int baseHeight = 408;

        private int insetX = 14;
        private int insetY = 14;

        /**
         * The inset scales with the measured size in proportion to the fixed base and is returned
         * as a fractional pixel count.
         */
        private float scaleWidth(int width) {
            return width * 1.0f / baseWidth * insetX;
        }

        private float scaleHeight(int height) {

            return height * 1.0f / baseHeight * insetY;
        }
    }


    private class SquareFrameInset {

        private int baseWidth = 410;
        private int baseHeight = 410;

        private int insetX = 12;
        private int insetY = 12;

        private float scaleWidth(int width) {
            return width * 1.0f / baseWidth * insetX;
        }

        private float scaleHeight(int height) {

            return height * 1.0f / baseHeight * insetY;
        }
    }


    private class FloatBoardLayout extends FrameLayout {

        public FloatBoardLayout(Context context) {
            super(context);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) Math.round(getBoardWidth()), (int) Math.round(getBoardHeight()));
            params.gravity = Gravity.CENTER;
            this.setLayoutParams(params);
            this.setBackgroundResource(R.drawable.bg_float_frame_board);
        }
    }


}
