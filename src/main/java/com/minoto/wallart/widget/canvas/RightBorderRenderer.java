package com.minoto.wallart.widget.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows a cropped right-edge strip scaled and sheared so it reads as the side face
 * of a canvas. Scale type FIT_XY with wrap-content sizing makes the view take the rendered
 * bitmap's size.
 */
public class RightBorderRenderer extends AppCompatImageView {

  protected Bitmap renderedBitmap;

  private Camera camera = new Camera();
  private Matrix matrix = new Matrix();

  /**
   * The y last set from outside. Renders re-base on it so repeated renders never add their
   * adjustments together.
   */
  private float yOffset = 0;

  public RightBorderRenderer(Context context) {
    super(context);
    initView();
  }

  public RightBorderRenderer(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public RightBorderRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    this.setScaleType(ImageView.ScaleType.FIT_XY);
  }

  /*
   * Set the y coordinate of the view and keep track of the offset
   * so that it can be adjusted (with the bitmap size change) after
   * the renderer runs
   */
  @Override
  public void setY(float y) {
    // renderBorder moves the view through super.setY, which leaves this value alone. Only
    // positions set from outside change the base.
    yOffset = y;
    super.setY(y);
  }

  public void renderBorder(Bitmap bitmap, float scaleX) {

    /*
     * The border is drawn as an edge view on the right of the image by
     * skewing and scaling the bitmap around its center.
     */
    camera.save();
    // A fresh Camera gives an identity matrix here, so the reused matrix is reset on every render
    // and earlier skews and scales never accumulate.
    camera.getMatrix(matrix);
    camera.restore();

    // A vertical shear of -1 about the centre lifts each column by its distance right of centre.
    // For a 20 px wide strip the right column rises 10 px and the left one drops 10 px.
    matrix.postSkew(0.0f, -1.0f, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

    // Pre-scaling narrows the strip before the shear, so the vertical spread equals the scaled
    // width. For 20 x 100 at scaleX 0.5 the output is about 10 x 110.
    matrix.preScale(scaleX, 1.0f, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

    /*
     * The matrix transformation creates a new bitmap which is used in the
     * ImageView; the source and the previously rendered bitmap are recycled
     */
    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    // The caller's bitmap is consumed here and must not be used after this call.
    bitmap.recycle();
    if (renderedBitmap != null && !renderedBitmap.isRecycled())
      renderedBitmap.recycle();
    renderedBitmap = newBitmap;
    setImageBitmap(newBitmap);

    /*
     * The bitmap size changes during distortion so adjust the position of the view
     * to compensate for the new bitmap size to keep the view positioned correctly.
     */
    float yAdj = newBitmap.getHeight() - bitmap.getHeight();
    // Taller output extends upward, so the view is lifted by the growth. In the 10 x 110 example
    // that is 10 px above yOffset.
    super.setY(yOffset - yAdj);

  }


  public void setPosition(float x, float y) {
    setX(x);
    setY(y);
  }


}
