/*
 * Places a popup beside an anchor view using geometry read from a PositionHost, and writes the
 * popup translation and the arrow visibility and Y offsets back through the same host. Vertically
 * the popup is centred on the anchor and is moved down when it would run past the top or pulled up
 * when it would run past the bottom. Horizontally an anchor right of centre goes to the left side,
 * and otherwise to the right, clamped at the parent's right edge.
 */
package com.minoto.uilib.widget;

import android.graphics.Rect;

public class PopupPositioner {

    private PositionHost host = null;

    public PopupPositioner(PositionHost host) {
        this.host = host;
    }

    public void position() {

        final int anchorHeight = host.getAnchorHeight();
        final int[] anchorLoc = host.getAnchorLocation();
        final int anchorLeft = anchorLoc[0]; //top left coordinates of anchor
        final int anchorTop = anchorLoc[1];

        final Rect anchorRect = host.getAnchorBounds();
        final int anchorWidth = anchorRect.width();
        final int halfAnchorWidth = anchorWidth / 2;
        final int halfAnchorHeight = anchorRect.height() / 2;

        final int[] parentSize = host.getParentSize();
        final int parentWidth = parentSize[0];
        final int parentHeight = parentSize[1];

        final int popupMargin = host.getPopupMargin();
        final int arrowSize = host.getArrowSize();
        final int popupSpacing = host.getPopupSpacing() + popupMargin;
        final int popupHeight = host.getPopupHeight();
        final int halfPopupHeight = popupHeight / 2;

        final int L = anchorRect.left;
        final int T = anchorRect.top;

        final int arrowInset = host.getArrowInset();
        final int toParentLeftSpace = L - anchorLeft;

        // Default case centres the popup vertically on the anchor. The value is negated when it is
        // applied.
        int translateY = halfPopupHeight + halfAnchorHeight + (anchorTop + anchorHeight - anchorRect.bottom);
        // The popup's top half would rise above the parent. Example: T=50, anchor height 100,
        // inset 10, popup height 300 gives 90 < 150, so translateY becomes 140.
        if (T + halfAnchorHeight - arrowInset < halfPopupHeight) {
            translateY = T + anchorRect.height() - arrowInset;
        } else if (anchorTop + anchorHeight / 2 + halfPopupHeight > parentHeight) {
            translateY = anchorTop + anchorHeight + popupHeight - parentHeight;
        }

        int anchorCenterY = anchorRect.top + anchorRect.height() / 2;
        // Vertical origin of the popup. Each arrow's Y is the anchor centre measured from here,
        // minus half the arrow size, so the arrow's middle lines up with the anchor's middle.
        int popupOffsetY = anchorTop + anchorHeight - translateY;

        int translateX;

        int leftBias = 28;

        // Anchor in the right half or close to the middle: popup goes to its left
        if (L > parentWidth / 2 || Math.abs((parentWidth / 2) - L) < leftBias) {
            host.showLeftArrow(false);
            host.showRightArrow(true);
            host.setRightArrowY(anchorCenterY - popupOffsetY - arrowSize / 2);
            translateX = popupSpacing - toParentLeftSpace - halfAnchorWidth;
            // The distance is worked out as a positive value and negated, because moving left
            // means a negative X translation.
            translateX = -translateX;
        } else {
            host.showLeftArrow(true);
            host.setLeftArrowY(anchorCenterY - popupOffsetY - arrowSize / 2);
            host.showRightArrow(false);
            translateX = toParentLeftSpace + halfAnchorWidth;

            // Room left between the popup's X origin and the parent's right edge. If it cannot fit
            // the spacing plus the arrow margin, X is pulled back from that edge.
            int pLeft = parentWidth - translateX;
            if (pLeft <= popupSpacing + host.getArrowMarginX()) {
                translateX = parentWidth - popupSpacing - host.getArrowMarginX() - anchorLeft;
            }
        }
        host.setPopupTranslation(translateX, -translateY);

    }

    public interface PositionHost {

        int getAnchorHeight();

        int[] getAnchorLocation();

        Rect getAnchorBounds();

        int[] getParentSize();

        int getPopupMargin();

        int getArrowSize();

        int getPopupSpacing();

        int getPopupHeight();

        int getArrowInset();

        int getArrowMarginX();

        void showLeftArrow(boolean atLeft);

        void showRightArrow(boolean atRight);

        void setLeftArrowY(float arrowTranslateY);

        void setRightArrowY(float arrowTranslateY);

        void setPopupTranslation(int translateX, int translateY);

    }
}
