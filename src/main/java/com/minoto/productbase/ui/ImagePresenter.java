/*
 * Holds one PhotoElement and turns its model coordinates into actions on a PresenterView. bind
 * places the view, sets its gesture flags and starts loadImage. loadImage decodes the picture with
 * Glide on an I/O thread, optionally shapes it with a glyph mask, and hands it to the view on the
 * main thread. Crop changes coming back from the view rewrite the element's crop fields, notify
 * the value listener and trigger a reload. Drops forward to the host's operation listener and then
 * reload the affected images.
 */
package com.minoto.productbase.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.minoto.common.AppContext;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.NormalizedRect;
import com.minoto.common.spec.media.CropCalculator;
import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.common.utils.RectUtils;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.ResolutionChecker;
import com.minoto.uilib.model.font.FontGlyph;
import com.minoto.uilib.model.font.FontGlyphRegistry;
import com.minoto.uilib.model.glide.AssetUtils;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.model.glide.MaskTransformation;
import com.minoto.uilib.model.glide.TransformationPipeline;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ImagePresenter implements PhotoHolder {

    private PhotoElement element;
    /**
     * The host's ratio from model units to view pixels. An element 500 wide with ratio 0.6 becomes
     * 300 px wide.
     */
    private double scale;

    private PresenterView view;
    private int width;
    private int height;
    private ElementHost host;
    // Incremented on each load; only the result of the latest load reaches the view.
    private int loadGeneration;

    public ImagePresenter(ElementHost host, PresenterView view) {
        this.element = host.getElement();
        this.scale = host.getRatio();
        this.view = view;
        this.host = host;
        this.width = (int) Math.round(element.width * scale);
        this.height = (int) Math.round(element.height * scale);
    }


    public void bind() {
        // setBounds runs before loadImage, so the view's size is set before any bitmap or fit
        // arrives. The dim applies when the drag source holds this same element, compared by id.
        float x = (float) (element.x * scale);
        float y = (float) (element.y * scale);

        view.setBounds(x, y, width, height);
        loadImage();

        view.setScaleEnabled(hasOperationListener());
        view.setScrollEnabled(!host.isReadOnly());
        view.setDoubleTapEnabled(host.isSelectable());
        if (hasDragSource()) {
            PhotoElement source = host.getDragSource().getPhotoElement();
            if (source != null && TextUtils.equals(source.id, host.getElement().id)) {
                view.setDimmed(true);
            }
        }
        view.setImageRotation(element.rot);

        if (host.isDeleteVisible())
            view.setDeleteVisible(true);
    }

    private void loadImage() {
        // Without an image, the view is hidden only for deletable hosts, and the zoom is reset in
        // either case.
        if (!element.isExistImage()) {
            if (host.isDeletable())
                this.view.setVisibility(View.GONE);
            view.resetZoom();
            return;
        }

        Image imageElem = element.image();

        // The thumbnail is preferred and the full image is the fallback.
        String imageUrl = TextUtils.isEmpty(imageElem.thumbnailImageUrl) ? imageElem.imageUrl : imageElem.thumbnailImageUrl;

        view.hideLowPixelsMask();

        double cropWidth = element.cropRLX - element.cropLUX;
        // The request size is the element size divided by the crop fraction, which is the full
        // image size at which the crop fills the element. Fractions are floored at 0.8. For
        // example, width 300 with crop width 0.5 is treated as 0.8, giving reqWidth 375.
        if (cropWidth < 0.8)
            cropWidth = 0.8;

        double cropHeight = element.cropRLY - element.cropLUY;
        if (cropHeight < 0.8)
            cropHeight = 0.8;

        int reqWidth = (int) Math.round(this.width / cropWidth);
        int reqHeight = (int) Math.round(this.height / cropHeight);

        final int generation = ++loadGeneration;
        // Decoding and masking run on the I/O scheduler and delivery runs on the main thread. A
        // result whose generation is out of date is dropped in onNext.
        Observable.defer(() -> decodeImage(imageUrl, reqWidth, reqHeight))
                .flatMap(bitmap -> applyMask(reqWidth, reqHeight, bitmap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver() {
                    @Override
                    public void onNext(Object o) {
                        if (generation != loadGeneration)
                            return;
                        Bitmap bitmap = (Bitmap) o;
                        super.onNext(bitmap);
                        // The warning is refreshed before the bitmap is set.
                        updateResolutionWarning();
                        if (view != null)
                            view.setBitmap(bitmap);
                    }
                });
    }

    private ObservableSource<Bitmap> decodeImage(String imageUrl, int reqWidth, int reqHeight) throws Exception {
        // Runs on the I/O thread and blocks on Glide's get(). Content URLs are loaded as a Uri and
        // others as a string. Rotation and flip come from imgRot, and imgFlip is passed to the
        // pipeline.
        int rotation = AsBitmapUtils.correctRotation(imageUrl, element.imgRot);
        AsBitmapUtils.FlipDirection flip = AsBitmapUtils.getFlipDirection(element.imgRot);
        RequestOptions options = GlideOptionPresets.defaults().transform(new TransformationPipeline(rotation, element.imgFlip, flip));
        Bitmap bitmap = URLUtil.isContentUrl(imageUrl)
                ? Glide.with(AppContext.getActivity()).asBitmap().load(Uri.parse(imageUrl))
                        .apply(options).submit(reqWidth, reqHeight).get()
                : Glide.with(AppContext.getActivity()).asBitmap().load(imageUrl)
                        .apply(options).submit(reqWidth, reqHeight).get();

        return Observable.just(bitmap);
    }

    private ObservableSource applyMask(int reqWidth, int reqHeight, Bitmap bitmap) throws Exception {
        // The loading flag ends true only when a mask was applied, so fitElement is then ignored
        // for masked images.
        view.setLoading(false);

        // Without a maskId or a known glyph, the bitmap passes through unchanged.
        if (TextUtils.isEmpty(element.maskId)) {
            return Observable.just(bitmap);
        }
        FontGlyph glyph = FontGlyphRegistry.find(element.maskId);
        if (glyph == null) {
            return Observable.just(bitmap);
        }
        // The bitmap is cut to the element's crop fractions, then used to shape the glyph asset at
        // the element's pixel size.
        Bitmap mask = CropCalculator.cropBitmap(
                bitmap,
                element.cropLUX,
                element.cropLUY,
                element.cropRLX,
                element.cropRLY
        );
        bitmap = Glide.with(AppContext.getActivity()).asBitmap().load(AssetUtils.fromAssetPath(glyph.assetPath))
                .apply(GlideOptionPresets.mask().transform(new MaskTransformation(mask, this.width, this.height)))
                .submit(reqWidth, reqHeight).get();
        view.setLoading(true);
        mask.recycle();
        return Observable.just(bitmap);
    }

    private void updateResolutionWarning() {
        // Hides the badge when the host is not editable or there is no image. Otherwise
        // ResolutionChecker judges the element width against the image width and the crop's
        // horizontal range.
        if (!host.isEditable() || !element.isExistImage()) {
            view.hideLowPixelsMask();
            return;
        }
        if (!ResolutionChecker.isLowResolution(element.width, element.image().width, element.cropRLX, element.cropLUX) ||
                !element.isExistImage()) {
            view.hideLowPixelsMask();
        } else {
            String warning = ResolutionChecker.getResolutionWarning(element.width, element.image().width, element.cropRLX, element.cropLUX);
            view.showWarning(warning);
        }
    }

    void refresh() {
        if (!element.isExistImage()) return;
        this.view.fitElement(element);
    }

    void onPan(RectF rectF) {
        if (!element.isExistImage()) return;

        if (!RectUtils.isValid(rectF)) {
            return;
        }

        // Converts the crop origin fraction into a position in the drawn rect. With a width of
        // 600, cropLUX 0.25 and left 0, x is 150, so the view pans left by 150.
        float x = (float) (rectF.width() * element.cropLUX) + rectF.left;
        float y = (float) (rectF.height() * element.cropLUY) + rectF.top;
        this.view.pan(x, y);
    }

    boolean onClick(ElementView view) {
        if (host.getClickListener() != null) {
            host.getClickListener().onClickElement(view, element.id);
            return true;
        }
        return false;
    }

    public PhotoElement getElement() {
        return this.element;
    }

    private boolean hasDragSource() {
        return host.getDragSource() != null;
    }

    private boolean hasOperationListener() {
        return host.getOperationListener() != null;
    }

    final void onCropChanged(RectF crop, int bitmapWidth, int bitmapHeight) {
        // Elements with a mask keep their crop. A zero bitmap size is ignored because the
        // conversion divides by it.
        if (!TextUtils.isEmpty(this.element.maskId)) return;

        if (!RectUtils.isValid(crop)) return;

        if (bitmapWidth == 0 || bitmapHeight == 0) {
            return;
        }

        // Only left and top are rounded. Right and bottom keep their fractions.
        RectF rect = new RectF(Math.round(crop.left), Math.round(crop.top), crop.right, crop.bottom);

        NormalizedRect cropRect = CropCalculator.toRelativeRect(rect, bitmapWidth, bitmapHeight);
        this.element.cropLUX = cropRect.left;
        this.element.cropLUY = cropRect.top;
        this.element.cropRLX = cropRect.right;
        this.element.cropRLY = cropRect.bottom;

        if (host.getValueListener() != null) {
            host.getValueListener().onElementValueChanged(this.element);
        }
        updateResolutionWarning();
        // Reloading requests a size that matches the new crop.
        loadImage();
    }

    public void applyOperation(ImagePresenter slave, String imageOperation) {
        // Nothing happens without an operation listener. Both this image and the dragged
        // presenter's image reload, because both elements change. imageOperation is the dragged
        // element's id as passed from onDragEvent.
        if (host.getOperationListener() != null) {
            host.getOperationListener().onPhotosSwapped(imageOperation, this.element.id);
            loadImage();
            slave.loadImage();
        }
    }

    public void applyValue(String imageUrl) {
        if (host.getOperationListener() != null) {
            host.getOperationListener().onPhotoUpdated(this.element.id, imageUrl);
            loadImage();
        }
    }

    boolean canStartDrag() {
        // The short-circuit order means startDrag runs only when an image and an operation
        // listener are present.
        return element.isExistImage() && hasOperationListener() && view.startDrag(element.id);
    }

    /**
     * The contract ElementImageView implements, through which this presenter drives its view.
     */
    public interface PresenterView {
        void pan(float dx, float dy);

        void setBounds(float x, float y, int width, int height);

        void setImageRotation(int degree);

        void setBitmap(Bitmap bitmap);

        void fitElement(PhotoElement element);

        void showWarning(String text);

        void setScrollEnabled(boolean enable);

        void setDoubleTapEnabled(boolean enable);

        boolean startDrag(String elementId);

        void setScaleEnabled(boolean enable);

        void resetZoom();

        void setDimmed(boolean dim);

        void hideLowPixelsMask();

        void setLoading(boolean loading);

        void setDeleteVisible(boolean deleteVisible);

        void setVisibility(int visible);
    }
}
