/*
 * Assembles the inside spread view. The constructor looks up the inner background asset and builds
 * the padding model from it. createView renders the spread with BookSheetController into a
 * BookSheetRenderer and wraps it in an InnerSheetLayout. It sizes the sheet and the left and right
 * background images, picks the background (a flipped cover design, the cover image, white, or a
 * parsed color), and sets visibility from the sheet state. The sheet renderer and controller only
 * exist after createView, and every getter and hide method uses them.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.common.utils.ColorUtils;
import com.minoto.productbase.R;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.CoverColorPalette;
import com.minoto.productbase.book.model.CoverDesignAssetManager;
import com.minoto.productbase.book.model.InnerBackgroundPadding;
import com.minoto.productbase.book.model.spec.variable.entries.InnerBackgroundAssetEntry;
import com.minoto.uilib.model.common.Size;
import com.minoto.uilib.model.glide.AssetUtils;

public class InnerSheetBuilder {

    protected final Context context = AppContext.getActivity();
    private final BookSpreadSource host;

    /**
     * Both are created by createView and stay null until it runs.
     */
    private BookSheetRenderer sheetRenderer;
    private InnerSheetLayout outerView;

    private final InnerBackgroundPadding sheetMargins;
    private final InnerBackgroundAssetEntry backgroundAsset;
    private BookSheetController sheetPresenter;

    public InnerSheetBuilder(BookSpreadSource host) {
        this.host = host;
        this.backgroundAsset = BookLayoutCalculator.getInnerBackgroundAsset(host.getSpec(), ((Project)host.getHolder().project()).spec);
        this.sheetMargins = new InnerBackgroundPadding(backgroundAsset);

    }

    public View createView() {
        sheetRenderer = new BookSheetRenderer(context);

        sheetPresenter = new BookSheetController(host, sheetRenderer);
        sheetPresenter.render();

        outerView = new InnerSheetLayout(context);
        outerView.addSheetView(sheetRenderer);

        outerView.setImageFromName(R.id.leftImage,backgroundAsset.getLeftImage());
        outerView.setImageFromName(R.id.rightImage,backgroundAsset.getRightImage());
        outerView.setImageFromName(R.id.fullImage,backgroundAsset.getFullImage());

        Size pageSize = sheetPresenter.getSheetSize();
        // In outline mode the sheet and the outline match the page size exactly. No decoration
        // images are laid out and no overlay layout is inflated.
        if(host.getSheetState().outlineMode ) {
            outerView.setSheetSize((int)Math.round(pageSize.getWidth()), (int)Math.round(pageSize.getHeight()));
            outerView.setOutlineSize((int)Math.round(pageSize.getWidth()), (int)Math.round(pageSize.getHeight()));
        }else {
            // Rounded up so the padded area never falls short: page width 400.3 with padding 20 on
            // each side gives ceil(440.3) = 441.
            int width = (int)Math.ceil(pageSize.getWidth()+sheetMargins.getPaddingLeftPx()+sheetMargins.getPaddingRightPx());
            int height = (int)Math.ceil(pageSize.getHeight()+sheetMargins.getPaddingTopPx()+sheetMargins.getPaddingBottomPx());

            // With width 441 and height 301, the images are 302 tall, and leftWidth is 220 by
            // integer division. The right image starts at 219 and is 441 - 219 + 1 = 223 wide, so
            // it overlaps the left image by one pixel and ends one pixel past the width.
            int middleLineHeight = height + 1;
            int leftWidth = width / 2;
            outerView.setImageSize(R.id.leftImage, leftWidth, middleLineHeight);
            outerView.setImagePosition(R.id.leftImage,0,0);
            int middleLineX = leftWidth - 1;
            int innerWidth = width - middleLineX;
            outerView.setImageSize(R.id.rightImage, innerWidth+1, middleLineHeight);
            outerView.setImagePosition(R.id.rightImage,middleLineX,0);

            // The padded size goes to the shadow and background, while the sheet container is
            // moved by the top-left padding so the content sits inside that border.
            outerView.setSheetSize(width, height);
            outerView.setSheetPosition((float)sheetMargins.getPaddingLeftPx(),(float)sheetMargins.getPaddingTopPx());
            outerView.setOutlineSize((int) Math.round(pageSize.getWidth()), (int) Math.round(pageSize.getHeight()));
            outerView.setInnerLayout(R.layout.layout_book_inner_overlay);
        }
        // The horizontally flipped cover design is used only when the holder uses a cover design,
        // outline mode is off and the shadow is shown. Otherwise the cover image, then white for
        // special cover types, then the parsed design color is used.
        if((host.getHolder().isUseCoverDesign()) && !host.getSheetState().outlineMode && host.getSheetState().showShadow) {
            String path = CoverDesignAssetManager.getInstance().getCoverDesignUrl(host.getHolder().findStickerElement().decorationId);
            outerView.loadFlippedImage(Uri.parse(path));
        }else{
            String path = ((Project)host.getHolder().project()).cover.bgImageUrl;
            if(!TextUtils.isEmpty(path)) {
                outerView.loadImage(AssetUtils.fromAssetPath(BookLayoutCalculator.getCoverResourcePath(path)));
            }else {
                if(CoverColorPalette.isSpecialCoverType(host.getHolder())) {
                    outerView.setCoverColor(Color.WHITE);
                }else {
                    try {
                        int color = ColorUtils.parseColorString(host.getHolder().designContainer().bgColor);
                        outerView.setCoverColor(color);
                    }catch(Exception e){
                    }
                }
            }
        }
        // INVISIBLE keeps the views' space in the layout, unlike the GONE used for the outline.
        outerView.setShadowVisibility(host.getSheetState().outlineMode || !host.getSheetState().showShadow ? View.INVISIBLE : View.VISIBLE);
        outerView.setMiddleLineVisibility(host.getSheetState().outlineMode ? View.VISIBLE : View.INVISIBLE);
        outerView.setOutlineVisibility(host.getSheetState().outlineMode ? View.VISIBLE : View.GONE);

        return outerView;
    }

    /**
     * Hides the rendered spread but keeps its space, leaving the background and overlay visible.
     */
    public void hideSheet() {
        sheetRenderer.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides both the shadow and the background image, since the layout's shadow setter drives
     * both.
     */
    public void hideInnerSheet() {
        outerView.setShadowVisibility(View.INVISIBLE);
    }

    public Size getSheetBounds() {
        return sheetPresenter.getSheetSize();
    }
    /**
     * Adds the expanded margins, not the paddings used to lay out the view.
     */
    public Size getOuterSize() {
        Size size = getSheetBounds();
        return new Size(size.getWidth() + sheetMargins.getExpandedLeftPx() + sheetMargins.getExpandedRightPx(),
                size.getHeight()+sheetMargins.getExpandedTopPx() + sheetMargins.getExpandedBottomPx());
    }

    /**
     * Paddings are truncated to int before the rect is built: padding 20.7 and a width of 400.5
     * give left 20 and right (int)420.5 = 420.
     */
    public Rect getContentRect() {
        Size size = getSheetBounds();
        int left = (int)sheetMargins.getPaddingLeftPx();
        int top = (int)sheetMargins.getPaddingTopPx();
        return new Rect(left, top,
                (int)(left + size.getWidth()),
                (int)(top + size.getHeight()));
    }

    /**
     * Same sum as the padded size in createView but without rounding up.
     */
    public Size getFullSize() {
        double width = getSheetBounds().getWidth() + sheetMargins.getPaddingLeftPx() + sheetMargins.getPaddingRightPx();
        double height = getSheetBounds().getHeight() + sheetMargins.getPaddingTopPx() + sheetMargins.getPaddingBottomPx();
        return new Size(width, height);
    }
}
