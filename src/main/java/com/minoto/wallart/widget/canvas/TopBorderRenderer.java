package com.minoto.wallart.widget.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows a cropped top-edge strip scaled and sheared so it reads as the top face of
 * a canvas. It mirrors RightBorderRenderer along the other axis.
 */
public class TopBorderRenderer extends AppCompatImageView {

  protected Bitmap renderedBitmap;

  private Camera camera = new Camera();
  private Matrix matrix = new Matrix();

  private float yOffset = 0;

  public TopBorderRenderer(Context context) {
    super(context);
    initView();
  }

  public TopBorderRenderer(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public TopBorderRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    this.setScaleType(ImageView.ScaleType.FIT_XY);
    
  }

  public void renderBorder(Bitmap bitmap, float scaleY) {

    /*
     * The border is drawn as an edge view on the top of the image by
     * skewing and scaling the bitmap around its center.
     */
    camera.save();
    // The reused matrix is reset to identity here, so each render starts from a clean transform.
    camera.getMatrix(matrix);
    camera.restore();

    // A horizontal shear of -1 about the centre shifts rows above centre to the right and rows
    // below it to the left. This widens the bitmap by its scaled height.
    matrix.postSkew(-1.0f, 0.0f, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

    // Only height is scaled. A 20 px tall strip at scaleY 0.5 ends about 10 px tall.
    matrix.preScale(1.0f, scaleY, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

    /*
     * The matrix transformation creates a new bitmap which is used in the
     * ImageView; the source and the previously rendered bitmap are recycled
     */
    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    // The passed bitmap is owned and recycled here. Callers must not reuse it.
    bitmap.recycle();
    if (renderedBitmap != null && !renderedBitmap.isRecycled())
      renderedBitmap.recycle();
    renderedBitmap = newBitmap;
    setImageBitmap(newBitmap);

    /*
     * The bitmap size changes during distortion so adjust the position of the view
     * to compensate for the new bitmap size to keep the view positioned correctly.
     * To get over rounding errors and snap the border to the image don't replicate what
     * RightBorder does but instead add a half pixel here to make sure the border
     * doesn't miss the edge of the image.
     */
    float yAdj = renderedBitmap.getHeight() - bitmap.getHeight();
    // With scaleY below 1, yAdj is negative and the view moves down. For 20 to 10 px that is 10
    // px, plus the 0.5 px snap.
    super.setY(yOffset - yAdj + 0.5f);
    
  }

  public void setPosition(float x, float y) {
    setX(x);
    setY(y);
  }

  @Override
  public void setY(float y) {
    yOffset = y;
    super.setY(y);
  }
}
