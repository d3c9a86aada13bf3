/*
 * Implements the mirror surface as one root frame holding a clipped original layer and three
 * ImageViews for horizontally, vertically and doubly flipped copies of it. Element views go into
 * the content frame inside the clip layer. captureBitmap snapshots that clip layer, and
 * setSourceBitmap fills the three image views with flipped versions of a bitmap. Sizes and
 * positions all come from outside: setContainerSize sizes the root, setSize sizes the layers, and
 * four position setters place each layer.
 */
package com.minoto.appbase.gift.preview.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.productbase.ui.ElementViewFactory;
import com.minoto.uilib.widget.ClipBoundLayout;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementView;

class MirrorLayers implements MirrorSurface {

    private final Context context;
    private final ClipBoundLayout clipLayout;
    private final FrameLayout contentFrame;
    private final FrameLayout rootFrame;
    private final ImageView flipHorizontalView;
    private final ImageView flipVerticalView;
    private final ImageView flipBothView;

    MirrorLayers(Context context) {
        this.context = context;
        clipLayout = new ClipBoundLayout(context);
        contentFrame = new FrameLayout(context);
        rootFrame = new FrameLayout(context);
        // Wrap-content only until setContainerSize replaces these params with a fixed size.
        rootFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        clipLayout.addView(contentFrame);
        rootFrame.addView(clipLayout);

        flipHorizontalView = new ImageView(context);
        flipVerticalView = new ImageView(context);
        flipBothView = new ImageView(context);
        // The flip views are added after the clip layer, so where they overlap it they draw above
        // it, and the doubly flipped copy draws above the other two.
        rootFrame.addView(flipHorizontalView);
        rootFrame.addView(flipVerticalView);
        rootFrame.addView(flipBothView);
    }

    @Override
    public void setSize(int x, int y) {
        FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(x, y);
        clipLayout.setLayoutParams(cp);
        // One params object gives the clip layer and all three image views the same width and
        // height; the content frame gets its own params of the same size.
        flipHorizontalView.setLayoutParams(cp);
        flipVerticalView.setLayoutParams(cp);
        flipBothView.setLayoutParams(cp);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(x, y);
        contentFrame.setLayoutParams(fp);
    }

    @Override
    public void addElement(ElementHost host) {
        ElementView v = ElementViewFactory.create(context, host);
        contentFrame.addView(v.getView());
    }

    @Override
    public View getView() {
        return rootFrame;
    }

    @Override
    public void setClipBounds(Rect rect) {
        clipLayout.setClipBounds(rect);
    }

    @Override
    public void setSourceBitmap(Bitmap bitmap) {
        // Both single flips start from the same input; the double copy flips the horizontal result
        // vertically, which equals a 180-degree turn of the original.
        Bitmap horizontalFlipped = AsBitmapUtils.flipBitmap(bitmap, AsBitmapUtils.FlipDirection.HORIZONTAL);
        Bitmap verticalFlipped = AsBitmapUtils.flipBitmap(bitmap, AsBitmapUtils.FlipDirection.VERTICAL);
        Bitmap bothFlipped = AsBitmapUtils.flipBitmap(horizontalFlipped, AsBitmapUtils.FlipDirection.VERTICAL);
        flipHorizontalView.setImageBitmap(horizontalFlipped);
        flipVerticalView.setImageBitmap(verticalFlipped);
        flipBothView.setImageBitmap(bothFlipped);
    }

    @Override
    public Bitmap captureBitmap() {
        // Only the clip layer is captured, so the flipped copies, which are siblings of it in the
        // root frame, never end up in the source bitmap.
        return AsBitmapUtils.captureView(clipLayout);
    }

    @Override
    public void setContainerSize(int w, int h) {
        rootFrame.setLayoutParams(new ViewGroup.LayoutParams(w, h));
    }

    @Override
    public void setHorizontalFlipPosition(float x, float y) {
        // setX and setY set the view's visual position within the root frame, in pixels.
        flipHorizontalView.setX(x);
        flipHorizontalView.setY(y);
    }

    @Override
    public void setVerticalFlipPosition(float x, float y) {
        flipVerticalView.setX(x);
        flipVerticalView.setY(y);
    }

    @Override
    public void setDiagonalFlipPosition(float x, float y) {
        flipBothView.setX(x);
        flipBothView.setY(y);
    }

    @Override
    public void setOriginalPosition(float x, float y) {
        // Moving the clip layer also moves the content frame and its element views inside it.
        clipLayout.setX(x);
        clipLayout.setY(y);
    }
}
