/*
 * Builds a cover preview from three copies of the cover widget, one each for the back, the spine
 * and the front, placed in the matching slots of a CoverShellLayout. Each copy is shifted by
 * negative offsets so its slot shows only its own part of the full cover, measured from the
 * foreground render padding. Slot widths are half of the background width left over beside the
 * spine, minus how far the spine extends over that side; these expansions come from the spec's
 * spineExpanding parameters scaled by the zoom. buildView creates coverPage, so it must run before
 * getCoverSize or the slot widths are used.
 */
package com.minoto.lbb.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.common.spec.AsParameters;
import com.minoto.lbb.R;
import com.minoto.lbb.model.LbbProjectHolder;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.CoverForegroundPadding;
import com.minoto.productbase.book.model.spec.parameters.entries.BookSpineExpandingEntry;
import com.minoto.productbase.book.model.spec.variable.entries.CoverForegroundAssetEntry;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.uilib.model.common.Size;

public class CoverFrameBuilder {

    private BaseBookElementContext host;
    private CoverWidgetBuilder coverPage;
    private Context context;


    private final CoverForegroundAssetEntry foregroundAsset;
    private final CoverForegroundPadding foregroundModel;

    public CoverFrameBuilder(BaseBookElementContext host, Context context){
        this.host = host;
        this.context = context;

        Project project = host.getHolder().project();

        // The cast requires the spec's coverForegroundAssets entry to be a
        // CoverForegroundAssetEntry.
        foregroundAsset = (CoverForegroundAssetEntry) host.getSpec().getVariableEntry("coverForegroundAssets", project.spec);
        foregroundModel = new CoverForegroundPadding(foregroundAsset);
    }

    public View buildView() {
        CoverShellLayout shellLayout = new CoverShellLayout(context);
        coverPage = new CoverWidgetBuilder(host);
        View backView = coverPage.createView();
        View middleView = coverPage.createView();
        View frontView = coverPage.createView();
        shellLayout.addToFront(frontView);
        shellLayout.addToBack(backView);
        shellLayout.addToMiddle(middleView);


        shellLayout.setViewSize(R.id.fl_front, (int) Math.round(getFrontSlotWidth()) ,ViewGroup.LayoutParams.MATCH_PARENT);
        shellLayout.setViewSize(R.id.fl_middle, (int) Math.round(coverPage.getSpineSize().getWidth()), ViewGroup.LayoutParams.MATCH_PARENT );
        shellLayout.setViewSize(R.id.fl_back, (int ) Math.round(getBackSlotWidth()), ViewGroup.LayoutParams.MATCH_PARENT );

        // Puts the back panel's first column right after the left render padding.
        backView.setX(-getLeftOffset());
        backView.setY(-getTopOffset());

        // Shows the rightmost front-slot-width columns before the right padding: full width 1100,
        // right padding 50 and slot 470 give x = -580, so columns 580 to 1049 show.
        frontView.setX((float) -(coverPage.getFullSize().getWidth() - foregroundModel.getRenderPaddingRightPx() - getFrontSlotWidth()));
        frontView.setY(-getTopOffset());

        // Back slot plus back expansion is half the width beside the spine, so the spine starts
        // after the left padding and the back half: slot 470, expansion 10 and left padding 50
        // give x = -530.
        middleView.setX((float) -(getBackSlotWidth() + getBackSpineExpansion() + getLeftOffset()));
        middleView.setY(-getTopOffset());



        // The sheet spans the cover without either spine expansion.
        shellLayout.setSheetSize((int) Math.round(coverPage.getCoverSize().getWidth() - getBackSpineExpansion() - getFrontSpineExpansion()), (int) Math.round(coverPage.getCoverSize().getHeight()));
        shellLayout.setSheetOffset(getLeftOffset(), getTopOffset());

        shellLayout.setImageByName(R.id.iv_leftImage, foregroundAsset.getLeftImage());
        shellLayout.setImageByName(R.id.iv_rightImage, foregroundAsset.getRightImage());
        shellLayout.setImageByName(R.id.iv_middleImage, foregroundAsset.getMiddleImage());

        shellLayout.setImageViewSize(R.id.iv_middleImage, (int) Math.round(coverPage.getSpineSize().getWidth()), ViewGroup.LayoutParams.MATCH_PARENT);

        // The shadow is one pixel narrower than the rounded cover width, and sets the size of the
        // whole shell too.
        shellLayout.setShadowSize((int)(Math.round(getCoverSize().getWidth()) - 1), (int) Math.round(getCoverSize().getHeight()));
        return shellLayout;
    }

    private double getFrontSlotWidth(){
       // Example: background 1000, spine 40 and front expansion 10 give (1000 - 40) / 2 - 10 =
       // 470.
       return (coverPage.getBackgroundSize().getWidth() - coverPage.getSpineSize().getWidth()) / 2d  - getFrontSpineExpansion();
    }

    private double getBackSlotWidth(){
        return (coverPage.getBackgroundSize().getWidth() - coverPage.getSpineSize().getWidth()) / 2d - getBackSpineExpansion();
    }




    public float getLeftOffset() {
        return (float) foregroundModel.getRenderPaddingLeftPx();
    }


    public float getTopOffset() {
        double padding = foregroundModel.getRenderPaddingTopPx();
        // The top bleed, scaled by the zoom, is taken off the top padding: padding 30, bleed 5 and
        // zoom 2 give 20.
        return (float) (padding - host.getCover().bleed.top * host.getZoom());
    }

    private double getBackSpineExpansion() {
        LbbProjectHolder holder = (LbbProjectHolder) host.getHolder();
        AsParameters expandingEntries = host.getSpec().getParameters("spineExpanding");
        // Looks the entry up again on every call using a key built from the project's key pattern;
        // the casts require an LbbProjectHolder and a BookSpineExpandingEntry.
        BookSpineExpandingEntry entry = (BookSpineExpandingEntry) expandingEntries.getParameterEntry(holder.keyByKeyPattern(expandingEntries.getKeyPattern()));

        // The spec value is multiplied by the zoom to give pixels.
        return entry.expandingOverBackcover * host.getZoom();
    }

    private double getFrontSpineExpansion() {
        LbbProjectHolder holder = (LbbProjectHolder) host.getHolder();
        AsParameters expandingEntries = host.getSpec().getParameters("spineExpanding");
        BookSpineExpandingEntry entry = (BookSpineExpandingEntry) expandingEntries.getParameterEntry(holder.keyByKeyPattern(expandingEntries.getKeyPattern()));

        return entry.expandingOverFrontcover * host.getZoom();
    }

    public Size getCoverSize() {
        Size size = coverPage.getFullSize();
        // Keeps the full height while removing both spine expansions from the width.
        return new Size(size.getWidth() - getFrontSpineExpansion() - getBackSpineExpansion(), size.getHeight());
    }

    public CoverForegroundPadding getForegroundModel() {
        return foregroundModel;
    }
}
