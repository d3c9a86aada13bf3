/*
 * Hosts an image editing screen driven by an EditImagePresenter, which receives the taps on
 * rotate, flip, done, close and replace. The presenter calls back through the EditImageView
 * methods to show a bitmap with its crop rectangle, show or hide progress, toggle the done button
 * and finish with a result. Loading starts from a task posted to the CropRenderer, and the
 * renderer's own size is what getCropWidth and getCropHeight report. Results from the picker reach
 * the presenter through onActivityResult. The final CropImageValue goes back under result code 65,
 * and parseResult reads it only when the request code was 64.
 */
package com.minoto.appbase.common.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.utils.RectUtils;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.crop.CropRenderer;
import com.minoto.uilib.widget.zoom.ImageViewTouch;

public class EditImageActivity extends BaseActivity implements EditImagePresenter.EditImageView, CropRenderer.CropChangeListener, ImageViewTouch.OnImageDrawableReadyListener {

    private CropRenderer cropRenderer;

    private EditImagePresenter controller;

    public static Intent createIntent(Context from, CropImageValue imageValue) {
        Intent intent = new Intent(from, EditImageActivity.class);
        intent.putExtra("INTENT_KEY_IMAGE_VALUE", imageValue);
        return intent;
    }

    /**
     * Returns the edited value only for request code 64 with result code 65 and non-null data. Any
     * other combination gives null, including a result code other than 65. Callers must launch
     * with request code 64 for the value to be read here.
     */
    public static CropImageValue parseResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 64 && resultCode == 65) {
            if (data != null) {
                CropImageValue cropImageValue =
                        (CropImageValue) data.getSerializableExtra("INTENT_KEY_IMAGE_VALUE");
                return cropImageValue;
            }
        }
        return null;
    }

    /**
     * Flip and done both pass the renderer's current crop ratio, so the presenter works from what
     * the user has framed. The intent must carry the image value, since imageValue.shapeType is
     * read without a null check.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_edit_image);
        //rotate
        findViewById(R.id.rotateLayout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                controller.rotate(90);
            }
        });

        //flip
        findViewById(R.id.flipLayout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                controller.flip(cropRenderer.getCropRatio());
            }
        });


        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                controller.saveCrop(cropRenderer.getCropRatio());
            }
        });

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                controller.close();
            }
        });

        //replace
        findViewById(R.id.replaceImageLayout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The photo picker reports back through onActivityResult, which hands the
                // result to the controller.
                controller.openReplaceImage();
            }
        });

        cropRenderer = (CropRenderer) findViewById(R.id.cropRenderer);
        cropRenderer.setOnImageDrawableReadyListener(this);
        cropRenderer.setCropChangeListener(this);
        cropRenderer.setDisplayType(ImageViewTouch.DisplayType.NONE);
        CropImageValue imageValue = (CropImageValue) getIntent().getSerializableExtra("INTENT_KEY_IMAGE_VALUE");
        controller = new EditImagePresenter(this, imageValue);
        cropRenderer.setCropShape(imageValue.shapeType);
        EditImageActivity activity = this;
        // Load once the renderer has been laid out, so its size is known.
        cropRenderer.post(() -> {
            activity.loadImage();
        });
        // The replace option appears only when the passed value enables it, and its click listener
        // is set either way.
        if (imageValue.isEnableReplaceImage) {
            findViewById(R.id.replaceImageLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.replaceImageLayout).setVisibility(View.GONE);
        }
    }

    private void loadImage() {
        controller.loadBitmap();
    }


    /**
     * The null checks cover an onCreate that stopped before the fields were set.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (cropRenderer != null) {
            cropRenderer.clearImage();
        }
        if (controller != null) {
            controller.recycleBitmap();
        }
    }


    /**
     * Every result is forwarded to the controller, whatever its request code, after super has
     * handled it.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onReplaceImageResult(requestCode, resultCode, data);
    }

    /**
     * Uses the same two-step zoom as the crop screen: it jumps to the controller's min scale times
     * the current scale, then moves from there by the crop ratio, with 100 as the second argument.
     * At scale 1, min 2 and ratio 0.5, this gives 2 and then targets 1.
     */
    @Override public void onImageDrawableReady(Drawable drawable) {
        float ratio = controller.getCropRatio();
        float scaleForWidth = controller.getMinScale();
        cropRenderer.zoomTo(scaleForWidth * cropRenderer.getScale());
        cropRenderer.zoomTo(ratio * cropRenderer.getScale(), 100);
    }

    /**
     * Aligns the image so the point at fractions cropLUX and cropLUY of the bitmap rect sits on
     * the crop rect's top-left corner. For example, a top of 10, height of 300, cropLUY 0.5 and a
     * crop top of 40 give moveY = 150 - 30 = 120, and so a scroll of -120. Invalid bitmap rects
     * are skipped.
     */
    @Override public void onCropChanged() {
        RectF cropRect = cropRenderer.getBitmapRect();
        if (!RectUtils.isValid(cropRect)) {
            return;
        }
        CropImageValue crop = controller.getCropImageValue();
        float moveX = (float) (cropRect.width() * crop.cropLUX)
                + (cropRect.left - cropRenderer.getCropRect().left);
        float moveY = (float) (cropRect.height() * crop.cropLUY)
                + (cropRect.top - cropRenderer.getCropRect().top);
        cropRenderer.scrollBy(-moveX, -moveY);
    }

    @Override public void showBitmap(Bitmap bitmap, Rect cropRect) {
        // Clears whatever the renderer held before setting the new bitmap, so each call, including
        // any after a replacement, starts from an empty renderer.
        cropRenderer.clearImage();
        cropRenderer.setCropBitmap(bitmap);
        cropRenderer.setCropRect(cropRect);
        cropRenderer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        LoadingDialogs.showLoading();
    }

    @Override
    public void hideProgress() {
        LoadingDialogs.dismissLoading();
    }

    /**
     * Returns the value under result code 65, the code that parseResult checks for.
     */
    @Override public void finishWithResult(CropImageValue imageValue) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_IMAGE_VALUE", imageValue);
        setResult(65, intent);
        finish();
    }

    @Override public void setDoneButtonVisible(boolean visible) {
        findViewById(R.id.doneButton).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * These report the renderer's laid-out size and read 0 until layout has happened.
     */
    @Override public int getCropWidth() {
        return cropRenderer.getWidth();
    }

    @Override public int getCropHeight() {
        return cropRenderer.getHeight();
    }
}
