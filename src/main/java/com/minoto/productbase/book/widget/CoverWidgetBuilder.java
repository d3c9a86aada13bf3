/*
 * Assembles the outside cover view. The constructor reads the cover foreground asset entry from
 * the spec. createView then renders the cover with BookCoverBinder into a BookCoverRenderer, wraps
 * it in a BookCoverLayout, and lays the left, spine and right decoration images across the shadow
 * width. It also loads the background image or color, sets shadow and outline visibility from
 * state, and adds a spine logo frame for some product types. The size getters turn cover
 * dimensions times zoom into pixels and add foreground padding where needed. Outline mode uses the
 * bare trimmed size and no shadow.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.utils.ColorUtils;
import com.minoto.productbase.R;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.CoverForegroundPadding;
import com.minoto.productbase.book.model.spec.variable.entries.CoverForegroundAssetEntry;
import com.minoto.uilib.model.common.Size;
import com.minoto.uilib.model.glide.AssetUtils;

public class CoverWidgetBuilder {

    /**
     * Taken from the app's current activity when the builder is created.
     */
    protected final Context context = AppContext.getActivity();
    private final CoverHost host;

    /**
     * Set only by createView.
     */
    private BookCoverBinder coverBinder;

    private final CoverForegroundAssetEntry foregroundAsset;
    private CoverForegroundPadding foregroundModel;

    public CoverWidgetBuilder(CoverHost host) {
        this.host = host;
        // The "coverForegroundAssets" entry is looked up against the project's spec and cast to
        // the asset entry type; the padding model derives its pixel paddings from it.
        this.foregroundAsset = (CoverForegroundAssetEntry)host.getSpec().getVariableEntry("coverForegroundAssets",((Project)host.getHolder().project()).spec);
        this.foregroundModel = new CoverForegroundPadding(this.foregroundAsset);
    }

    public View createView() {
        BookCoverRenderer coverRenderer = new BookCoverRenderer(context);

        coverBinder = new BookCoverBinder(host, coverRenderer);
        // The cover content is rendered into the renderer before the renderer is put into the
        // layout.
        coverBinder.render(false);

        BookCoverLayout coverLayout = new BookCoverLayout(context);
        coverLayout.addSheetChild(coverRenderer);

        coverLayout.setImageFromName(R.id.leftImage,foregroundAsset.getLeftImage());
        coverLayout.setImageFromName(R.id.rightImage,foregroundAsset.getRightImage());
        coverLayout.setImageFromName(R.id.middleImage,foregroundAsset.getMiddleImage());

        // The sheet is larger than the trimmed cover by the bleed, so a negative bleed offset puts
        // the trimmed area at the padding corner.
        coverLayout.setSheetPosition(getLeftOffset(), getTopOffset());
        coverLayout.setSheetSize((int)Math.round(getCoverSize().getWidth()),
                (int)Math.round(getCoverSize().getHeight()));

        Size shadowSize;
        // Outline mode uses the trimmed cover size for both the shadow and the background image.
        // Otherwise the shadow is the full size including foreground padding, and the background
        // keeps its inflated size.
        if(host.getState().outlineMode){
            shadowSize = getBackgroundSize();
            coverLayout.setImageSize(R.id.backgroundView,(int)Math.round(getBackgroundSize().getWidth()),
                    (int)Math.round(getBackgroundSize().getHeight()));
        }else {
            shadowSize = getFullSize();
        }
        // Width is rounded but height is floored, so a fractional height never rounds up past the
        // computed size.
        coverLayout.setShadowSize((int)Math.round(shadowSize.getWidth()),
                (int)Math.floor(shadowSize.getHeight()));

        // Left, spine and right images overlap their neighbours by two pixels
        int height = (int)shadowSize.getHeight()+1;
        // The cast applies to the difference before the integer division: a shadow width of 500
        // and a spine width of 40 give (int)460 / 2 = 230. Every image is one pixel taller than
        // the shadow's whole-pixel height.
        int leftWidth = (int)(shadowSize.getWidth() - getSpineSize().getWidth())/2;
        coverLayout.setImageSize(R.id.leftImage,leftWidth,height);
        coverLayout.setImagePosition(R.id.leftImage,0,0);

        // Continuing the example, the spine starts at 228 and is 42 wide, covering 228 to 270.
        float spineStart = leftWidth - 2;
        float spineWidth = (float)getSpineSize().getWidth() + 2.0F;
        coverLayout.setImageSize(R.id.middleImage,(int)spineWidth,height);
        coverLayout.setImagePosition(R.id.middleImage,spineStart,0);

        // The right image starts at 228 + 42 - 2 = 268 and is (int)(500 - 268) + 2 = 234 wide, so
        // it ends at 502, two pixels past the shadow width.
        float rightStart = spineStart + spineWidth - 2.0F;
        int rightWidth = (int)(shadowSize.getWidth() - rightStart) + 2;
        coverLayout.setImageSize(R.id.rightImage,rightWidth,height);
        coverLayout.setImagePosition(R.id.rightImage,rightStart,0);

        // A cover image path takes priority. Without one, the design container's color string is
        // parsed, and a string that cannot be parsed leaves the background as it was.
        String path = ((Project)host.getHolder().project()).cover.bgImageUrl;
        if(!TextUtils.isEmpty(path)) {
            coverLayout.loadImage(AssetUtils.fromAssetPath(BookLayoutCalculator.getCoverResourcePath(path)));
        }else{
            try {
                int color = ColorUtils.parseColorString(host.getHolder().designContainer().bgColor);
                coverLayout.setCoverColor(color);
            }catch(Exception e){
            }
        }
        // The shadow shows only outside outline mode and when showShadow is set. The outline shows
        // only in outline mode.
        coverLayout.setShadowVisibility(host.getState().outlineMode || !host.getState().showShadow?View.GONE:View.VISIBLE);
        coverLayout.setOutlineVisibility(host.getState().outlineMode?View.VISIBLE:View.GONE);


        // The spine frame is added for only these four product types, and only when the project
        // summary asks for a logo; it goes on top of the cover renderer.
        if((host.getHolder().productType ==  ProductType.LBB || host.getHolder().productType ==  ProductType.PB_LBB || host.getHolder().productType ==  ProductType.PB_LBB_N || host.getHolder().productType ==  ProductType.LBB_GIFT_PACK)
                && ((Project)host.getHolder().project()).summary.useLogo)
            coverLayout.addSheetView(new SpineLayoutFrame(AppContext.getActivity(),host));

        return coverLayout;
    }

    /**
     * In outline mode the offset is just the scaled left bleed, negated. Otherwise it is the left
     * padding minus the scaled bleed, and spine cover types subtract twice the bleed. With padding
     * 30, zoom 2 and bleed 5, normal covers give 20, spine covers give 10, and outline mode gives
     * -10.
     */
    public float getLeftOffset(){
        return (float)(host.getState().outlineMode?-(host.getZoom()*host.getCover().bleed.left):
                (BookLayoutCalculator.isSpineCoverType(((Project)host.getHolder().project()).spec)?
                        (foregroundModel.getRenderPaddingLeftPx() - (host.getZoom()*host.getCover().bleed.left*2)):(foregroundModel.getRenderPaddingLeftPx() - (host.getZoom()*host.getCover().bleed.left))));
    }

    /**
     * Same rule as the left offset but with the top bleed and padding, with no spine doubling.
     */
    public float getTopOffset(){
        return (float)(host.getState().outlineMode?-(host.getZoom()*host.getCover().bleed.top):(foregroundModel.getRenderPaddingTopPx() - (host.getZoom()*host.getCover().bleed.top)));
    }

    public CoverForegroundPadding getForegroundModel(){
        return foregroundModel;
    }


    /**
     * Width is the spine container's width without its own bleed; height is the full cover height
     * including bleed, both scaled.
     */
    public Size getSpineSize() {
        double width = (host.getCover().spineContainer().width - host.getCover().spineContainer().bleed.left - host.getCover().spineContainer().bleed.right)*host.getZoom();
        double height = host.getCover().height*host.getZoom();
        return new Size(width, height);
    }

    /**
     * Trimmed cover plus foreground padding: width 200 with bleeds of 5, zoom 2, and paddings of
     * 30 each gives 60 + 380 = 440.
     */
    public Size getFullSize() {
        double width = foregroundModel.getRenderPaddingLeftPx()+foregroundModel.getRenderPaddingRightPx()+(host.getCover().width - host.getCover().bleed.left - host.getCover().bleed.right)*host.getZoom();
        double height = foregroundModel.getRenderPaddingTopPx()+foregroundModel.getRenderPaddingBottomPx()+(host.getCover().height - host.getCover().bleed.top - host.getCover().bleed.bottom)*host.getZoom();
        return new Size(width, height);
    }

    /**
     * The trimmed cover alone, scaled, with no padding.
     */
    public Size getBackgroundSize() {
        double width = (host.getCover().width - host.getCover().bleed.left - host.getCover().bleed.right)*host.getZoom();
        double height = (host.getCover().height - host.getCover().bleed.top - host.getCover().bleed.bottom)*host.getZoom();
        return new Size(width, height);
    }

    /**
     * Untrimmed cover including bleed, scaled; used as the sheet size.
     */
    public Size getCoverSize() {
        double width = host.getCover().width*host.getZoom();
        double height = host.getCover().height*host.getZoom();
        return new Size(width, height);
    }
}
