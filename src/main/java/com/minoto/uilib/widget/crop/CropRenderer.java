/*
 * A zoomable image view that lays a crop frame over the image. onDraw dims the rect from
 * getBitmapRect(), cuts a clear rectangle or oval at cropRect, outlines it, and draws a thirds
 * grid while a finger is down. The scrollBy and zoomTo overrides push the image back with
 * postTranslate so its edges do not move inside the crop frame. getCropRatio scales the on-screen
 * frame by imageWidth and imageHeight and returns it as 0..1 fractions. imageWidth and imageHeight
 * are set by setCropBitmap or setCropDrawable, so one of these must be called before getCropRatio.
 */
package com.minoto.uilib.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.minoto.common.spec.NormalizedRect;
import com.minoto.common.utils.DensityUtils;
import com.minoto.uilib.widget.RelativeDimensionHelper;
import com.minoto.uilib.widget.zoom.ImageViewTouch;

/**
 * Description:
 *    所有的坐标系采用ui界面左上角为(0,0)坐标
 */
public class CropRenderer extends ImageViewTouch {
    protected Context context;

    /**
     * Crop frame in view coordinates, set by setCropRect; nothing is drawn over the image while it
     * is empty.
     */
    protected RectF cropRect = new RectF();
    //半透明的盖层
    private Paint dimPaint = new Paint();
    //用于canvas裁剪区域的擦除paint
    private Paint clearPaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint gridPaint = new Paint();

    private RelativeDimensionHelper measurer;
    /**
     * Source image size in pixels, used by computeImageCropRect to scale view distances back to
     * image pixels.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Chosen by setCropShape; it selects oval or rectangle for the cut-out, the border and the
     * clip in onDraw.
     */
    private CropShapeType cropShape = CropShapeType.RECT;

    /**
     * 手指是否按下
     */
    private boolean touching = false;

    //创建圆形的path
    private Path clipPath = new Path();

    /**
     * A no-op default, so onZoom(float) can notify without a null check.
     */
    private CropChangeListener cropChangeListener = new CropChangeListener(){
        @Override
        public void onCropChanged() {
        }
    };

    public CropRenderer(Context context) {
        super(context);
        initPaints(context,null);
    }

    public CropRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context,attrs);
    }

    public CropRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context,attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        this.context = context;
        // Also sets up the four paints and the measurer that onMeasure relies on; every
        // constructor calls this.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        /*
        半透明的盖层画笔
         */
        dimPaint.setColor(0xaaFFFFFF);
        dimPaint.setStyle(Paint.Style.FILL);

        //透明画笔
        clearPaint.setStyle(Paint.Style.FILL);
        // CLEAR sets covered pixels to transparent, which makes the hole in the dim layer.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);

        //框线画笔
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(context, 1f));
        borderPaint.setColor(0xaaFFFFFF);
        borderPaint.setAntiAlias(true);

        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(DensityUtils.dpToPx(context, 1f));
        gridPaint.setColor(0xaaFFFFFF);
        gridPaint.setAntiAlias(true);

        // Supplies the size that onMeasure forces onto the view.
        measurer = new RelativeDimensionHelper(this, context, attrs);
    }


    public void setCropShape(CropShapeType type){
        this.cropShape = type;
    }
    /**
     * 对外接口,设置裁剪母本图
     */
    public void setCropDrawable(Drawable drawable){
        if (drawable != null) {
            // A null drawable leaves the previous image size in place.
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
        }
        setImageDrawable(drawable);
        invalidate();
    }


    /**
     * 对外接口,设置裁剪母本图
     */
    public void setCropBitmap(Bitmap bitmap){
        setCropDrawable(new BitmapDrawable(context.getResources(), bitmap));
        // Uses the bitmap's pixel size, which replaces the drawable's intrinsic size set just
        // before.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        //精华:canvas的图层操作
        super.onDraw(canvas);
        //区域不为空
        if(!cropRect.isEmpty())
        {
            //设置离屏图层,在其上用clearPaint擦除裁剪区域
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(),null, Canvas.ALL_SAVE_FLAG);
            // Dim the area of the getBitmapRect() rect on the offscreen layer, then punch the crop shape out
            // so the image shows through undimmed.
            canvas.drawRect(getBitmapRect(), dimPaint);
            if(cropShape == CropShapeType.ROUND) {
                canvas.drawOval(cropRect, clearPaint);
            }else{
                canvas.drawRect(cropRect, clearPaint);
            }
            //处理图帧
            canvas.restoreToCount(saveCount);
            //绘制边界
            if(cropShape == CropShapeType.ROUND) {
                // The border is drawn after restoreToCount, so it lands on the image and is not
                // erased by the clear step.
                canvas.drawOval(cropRect, borderPaint);
            }else{
                canvas.drawRect(cropRect, borderPaint);
            }
            //裁剪region
            if(cropShape == CropShapeType.ROUND) {
                clipPath.reset();
                clipPath.moveTo(this.cropRect.left, this.cropRect.top);
                clipPath.addOval(this.cropRect, Path.Direction.CW);
                clipPath.close();
                // Clipping to the crop shape keeps the grid lines inside a round frame.
                canvas.clipPath(clipPath, Region.Op.INTERSECT);
            }else{
                canvas.clipRect(cropRect);
            }
            if(touching) {
                drawGridLines(canvas);
            }

        }
    }

    private void drawGridLines(Canvas canvas){
        float left = cropRect.left;
        float top = cropRect.top;
        float right = cropRect.right;
        float bottom = cropRect.bottom;

        // Splits the frame into thirds; for a frame from 0 to 300 the vertical lines fall at 100
        // and 200.
        float widthSegment = (right - left) / 3;
        canvas.drawLine(left + widthSegment, top, left + widthSegment, bottom, gridPaint);
        canvas.drawLine(right - widthSegment, top, right - widthSegment, bottom, gridPaint);


        float heightSegment = (bottom - top) / 3;
        canvas.drawLine(left, top + heightSegment, right, top + heightSegment, gridPaint);
        canvas.drawLine(left, bottom - heightSegment, right, bottom - heightSegment, gridPaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(MotionEvent.ACTION_DOWN == ev.getAction()){
            // Down and up or cancel toggle the grid and redraw; the event still goes to
            // super.onTouchEvent so pan and zoom keep working.
            touching = true;
            invalidate();
        }
        if(MotionEvent.ACTION_CANCEL == ev.getAction() || MotionEvent.ACTION_UP == ev.getAction()){
            touching = false;
            invalidate();
        }
        return super.onTouchEvent(ev);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size from super.onMeasure with the measurer's width and height.
        setMeasuredDimension(measurer.getWidth(), measurer.getHeight());
    }

    /**
     * 获取以原图左上角为0,0.右下角为1,1的坐标
     */
    public NormalizedRect getCropRatio()
    {
        // imageWidth and imageHeight come from setCropBitmap or from the drawable's intrinsic
        // size in setCropDrawable.
        RectF imageZoomRect = computeImageCropRect();
        // Returns null when no image rect is available.
        if(imageZoomRect == null){
            return null;
        }
        NormalizedRect normalizedRect = new NormalizedRect();
        // Example: imageWidth 1000, image shown 500 wide at left 100, frame from 200 to 450 gives
        // left 200 and right 700 in pixels, so 0.2 and 0.7.
        normalizedRect.left = (double) imageZoomRect.left / imageWidth;
        normalizedRect.top = (double) imageZoomRect.top / imageHeight;
        normalizedRect.right = (double) imageZoomRect.right / imageWidth;
        normalizedRect.bottom = (double) imageZoomRect.bottom / imageHeight;        return normalizedRect;
    }

    /**
     * 根据当前屏幕的图像缩放,计算出原图剪切区域
     */
    private RectF computeImageCropRect(){
        RectF pictureSrcRect = getBitmapRect();
        if(pictureSrcRect == null){
            return null;
        }
        //剪切区在原图中的尺寸和偏移
        float cropWidthRatio = imageWidth * 1f * cropRect.width() / pictureSrcRect.width();
        float cropHeightRatio = imageHeight * 1f * cropRect.height() / pictureSrcRect.height();
        // A frame edge left of the image is treated as offset 0; the offset is rounded to whole
        // view units before scaling.
        float cropLeftRatio =  1f * (cropRect.left - getBitmapRect().left) >= 0 ? (cropRect.left * 1f - getBitmapRect().left) : 0 ;
        cropLeftRatio = Math.round(cropLeftRatio);
        cropLeftRatio = imageWidth * 1f *  cropLeftRatio / pictureSrcRect.width();
        // Same as the left offset, measured from the displayed image's top.
        float cropTopRatio =  1f * (cropRect.top - pictureSrcRect.top) >= 0 ? cropRect.top * 1f - pictureSrcRect.top : 0;
        cropTopRatio = Math.round(cropTopRatio);
        cropTopRatio = imageHeight * 1f * cropTopRatio / pictureSrcRect.height();
        RectF rect = new RectF(cropLeftRatio, cropTopRatio,
        cropLeftRatio + cropWidthRatio,cropTopRatio + cropHeightRatio);
        return rect;
    }


    /**
     * 设置剪切区域
     */
    public void setCropRect(Rect cropRect){
        // Copies the values, so later changes to the caller's Rect are not seen; postInvalidate
        // lets this be called off the UI thread.
        this.cropRect.set(cropRect);
        postInvalidate();
    }

    /**
     * 图片缩放事件
     */
    @Override
    protected void onZoom(float scale){
        super.onZoom(scale);
        // Called after the base class has applied the zoom.
        cropChangeListener.onCropChanged();
    }


    /**
     * 图片缩放事件监听
     */
    public interface CropChangeListener{
        public void onCropChanged();
    }

    /**
     * 设置图片缩放事件监听
     */
    public void setCropChangeListener(CropChangeListener cropChangeListener){
        // Replaces the default no-op listener; passing null makes the next onZoom throw.
        this.cropChangeListener = cropChangeListener;
    }

    //重写移动功能
    /**
     * 移动图片,并保持图片覆盖剪切框
     */
    @Override
    public void scrollBy(float x, float y)
    {
        RectF bitmapRect = getBitmapRect();
        //根据裁剪框位置矫正
        if (isTopWithin(bitmapRect) || isLeftWithin(bitmapRect))
        {
            if (isRightWithin(bitmapRect) || isBottomWithin(bitmapRect))
            {
                // x and y go into left and top, which updateRect(rect, delta) reads as the x and y
                // shift.
                mScrollRect.set(x, y, 0, 0);
                updateRect(bitmapRect, mScrollRect);
                //移动图片
                postTranslate(mScrollRect.left, mScrollRect.top);
                //校正图片位置
                clampToLeftTop(getBitmapRect());
                // getBitmapRect() is fetched again rather than reusing bitmapRect, so the clamps see the state
                // after postTranslate().
                clampToRightBottom(getBitmapRect());
            }
            else
            {
                // The image does not cover the right or bottom edges, so it is pushed back without
                // applying x or y.
                clampToRightBottom(bitmapRect);
            }
        }
        else
        {
            clampToLeftTop(bitmapRect);
        }
    }

    /**
     * 移动逻辑修正(剪切框和图片的移动边界切换)
     */
    @Override
    protected void updateRect(RectF rect, RectF delta)
    {
        if (rect == null) {
            return;
        }
        // If the image already lies inside the frame vertically, vertical movement is cancelled.
        if (rect.top >= cropRect.top && rect.bottom <= cropRect.bottom) {
            delta.top = 0;
        }
        // Limits a downward move so the image top stops exactly at the frame top, e.g. top 80,
        // frame top 100, dy 40 gives dy 20.
        if (rect.top + delta.top >= cropRect.top && rect.bottom > cropRect.bottom) {
            delta.top = (int) (cropRect.top - rect.top);
        }
        // Limits an upward move so the image bottom stops at the frame bottom.
        if (rect.bottom + delta.top <= cropRect.bottom && rect.top < cropRect.top) {
            delta.top = (int) (cropRect.bottom - rect.bottom);
        }
        if (rect.left >= cropRect.left && rect.right <= cropRect.right) {
            delta.left = 0;
        }
        // Unlike the vertical checks, these horizontal checks do not look at the opposite edge, so
        // either one can replace delta.left.
        if (rect.left + delta.left >= cropRect.left ) {
            delta.left = (int) (cropRect.left - rect.left);
        }
        if (rect.right + delta.left <= cropRect.right) {
            delta.left = (int) (cropRect.right - rect.right);
        }
    }


    /**
     * 获取以控件左上角为0,0的矩形
     */
    public RectF getCropRect()
    {
        // Returns the live field, so changing the returned rect changes what is drawn and
        // measured.
        return cropRect;
    }

    /**
     * 缩放逻辑校正(剪切框和图片的缩放边界切换)
     */
    @Override
    protected void zoomTo(float scaleFactor, final float focusX, final float focusY)
    {
        // The scale factor is capped at getMaxScale() before any check.
        if (scaleFactor > getMaxScale())
        {
            scaleFactor = getMaxScale();
        }
        RectF bitmapRect = getBitmapRect();
        if (isTopWithin(bitmapRect) || isLeftWithin(bitmapRect))
        {
            if (isRightWithin(bitmapRect) || isBottomWithin(bitmapRect))
            {
                //缩放图片
                postScale(scaleFactor / getScale(), focusX, focusY);
                // Both clamps read a new getBitmapRect() so they see the rect after scaling.
                clampToLeftTop(getBitmapRect());
                clampToRightBottom(getBitmapRect());
            }else
                {
                clampToRightBottom(bitmapRect);
            }
        }
        else
		{
            clampToLeftTop(bitmapRect);
        }
    }

    /**
     * 移动事件的边界检查
     */
    private void clampToLeftTop(RectF bitmapRect)
    {
        if (cropRect != null && bitmapRect != null) {
            // Example: image left 120, frame left 100 gives deltaX 20, and the image moves 20 left
            // so its edge meets the frame.
            int deltaX = Math.round(bitmapRect.left - cropRect.left);
            int deltaY = Math.round(bitmapRect.top - cropRect.top);
            if (deltaX > 0) {
                postTranslate(-deltaX, 0);
            }
            if (deltaY > 0) {
                postTranslate(0, -deltaY);
            }
        }
    }

    /**
     * 移动事件的边界检查
     */
    private void clampToRightBottom(RectF bitmapRect)
    {
        if (cropRect != null && bitmapRect != null) {
            // Positive when the image edge is inside the frame; moving by that amount puts the
            // edge back on the frame edge.
            int deltaX = Math.round(cropRect.right - bitmapRect.right);
            int deltaY = Math.round(cropRect.bottom - bitmapRect.bottom);
            if (deltaX > 0) {
                postTranslate(deltaX, 0);
            }
            if (deltaY > 0) {
                postTranslate(0, deltaY);
            }
        }
    }

    private boolean isLeftWithin(RectF bitmapRect)
    {
        // The floor on the image edge lets a fractional edge count as covering, e.g. image left
        // 100.4 and frame left 100 passes.
        return cropRect != null && bitmapRect != null && cropRect.left >= Math.floor(bitmapRect.left);
    }

    private boolean isTopWithin(RectF bitmapRect)
    {
        return cropRect != null && bitmapRect != null && cropRect.top >= Math.floor(bitmapRect.top);
    }

    private boolean isRightWithin(RectF bitmapRect)
    {
        // The ceiling does the same for the right edge: image right 399.6 and frame right 400
        // passes.
        return cropRect != null && bitmapRect != null && cropRect.right <= (int) Math.ceil(bitmapRect.right);
    }

    private boolean isBottomWithin(RectF bitmapRect)
    {
        return cropRect != null && bitmapRect != null && cropRect.bottom <= (int) Math.ceil(bitmapRect.bottom);
    }
}
