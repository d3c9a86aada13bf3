/*
 * Hosts a crop screen that reads a CropImageValue from the launching intent and hands it to an
 * ImageCropPresenter. It then acts as that presenter's view, showing the bitmap and crop rectangle
 * it supplies, toggling the done button and showing or hiding the loading dialog. Taps on rotate,
 * done and close go to the presenter. The CropRenderer calls back here when its drawable is ready,
 * to set the zoom, and when the crop changes, to scroll the image into place. A finished value
 * goes back to the caller under result code 65, with the same extra key used to launch.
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
import com.minoto.appbase.common.ui.album.ImageCropPresenter;
import com.minoto.common.utils.RectUtils;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.crop.CropRenderer;
import com.minoto.uilib.widget.zoom.ImageViewTouch;

public class CropImageActivity extends BaseActivity implements ImageCropPresenter.CropView, CropRenderer.CropChangeListener, ImageViewTouch.OnImageDrawableReadyListener {

    private CropRenderer cropView;

    private ImageCropPresenter presenter;


    /**
     * onCreate reads the value back under this same key and casts it, so it must be a
     * CropImageValue.
     */
    public static Intent createIntent(Context context, CropImageValue imageValue) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("INTENT_KEY_IMAGE_VALUE", imageValue);
        return intent;
    }


    /**
     * The click listeners read presenter only when tapped, which is after onCreate has assigned
     * it. The intent must carry the image value, because a missing extra leaves imageValue null
     * and reading shapeType then throws.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_crop_image);
        findViewById(R.id.btn_rotate_container).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.rotate(90);
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.applyCrop(cropView.getCropRatio());
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                presenter.cancel();
            }
        });

        cropView = (CropRenderer) findViewById(R.id.iv_crop);
        cropView.setOnImageDrawableReadyListener(this);
        cropView.setCropChangeListener(this);
        cropView.setDisplayType(ImageViewTouch.DisplayType.NONE);
        CropImageValue imageValue = (CropImageValue) getIntent().getSerializableExtra("INTENT_KEY_IMAGE_VALUE");
        presenter = new ImageCropPresenter(this, imageValue);
        // Brightness controls are hidden for cropping.
        findViewById(R.id.llBrightContainer).setVisibility(View.GONE);
        cropView.setCropShape(imageValue.shapeType);
        presenter.loadImage();
    }

    /**
     * The size given to the presenter comes from dimension resources, not from the laid-out view.
     */
    @Override public int getViewWidth() {
        return DimensionUtils.getWidthPixels(this, R.dimen.edit_image_crop_view_width);
    }

    @Override public int getViewHeight() {
        return DimensionUtils.getHeightPixels(this, R.dimen.edit_image_crop_view_height);
    }

    /**
     * Zooms in two steps: first it jumps to the presenter's fit scale times the current scale,
     * then it moves from that new scale by the crop width ratio, passing 100 as the second zoomTo
     * argument. For example, at scale 1 with fit 2 and ratio 1.5, the first call gives 2 and the
     * second targets 3.
     */
    @Override public void onImageDrawableReady(Drawable drawable) {
        float ratio = presenter.getCropWidthRatio();
        float scaleForWidth = presenter.getFitScale();
        cropView.zoomTo(scaleForWidth * cropView.getScale());
        cropView.zoomTo(ratio * cropView.getScale(), 100);
    }

    /**
     * Scrolls so that the image point at fractions cropLUX and cropLUY of the bitmap rect lands on
     * the crop rect's top-left corner. With a bitmap rect left of 20 and width of 400, cropLUX
     * 0.25 and a crop left of 50, moveX is 100 + (20 - 50) = 70, and scrollBy gets -70. If
     * RectUtils judges the rect invalid, nothing moves.
     */
    @Override public void onCropChanged() {
        RectF cropRect = cropView.getBitmapRect();
        if (!RectUtils.isValid(cropRect)) {
            return;
        }
        CropImageValue crop = presenter.getCropValue();
        float moveX = (float) (cropRect.width() * crop.cropLUX)
                + (cropRect.left - cropView.getCropRect().left);
        float moveY = (float) (cropRect.height() * crop.cropLUY)
                + (cropRect.top - cropView.getCropRect().top);
        cropView.scrollBy(-moveX, -moveY);
    }

    /**
     * Either field is still null if onCreate stopped before assigning it, hence the checks.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (cropView != null) {
            cropView.clearImage();
        }
        if (presenter != null) {
            presenter.releaseBitmap();
        }
    }

    @Override public void showBitmap(Bitmap bitmap, Rect cropRect) {
        cropView.setCropBitmap(bitmap);
        cropView.setCropRect(cropRect);
        cropView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        LoadingDialogs.showLoading();
    }

    @Override
    public void hideLoading() {
        LoadingDialogs.dismissLoading();
    }

    /**
     * The presenter calls this with the final value, and the caller receives it under result code
     * 65.
     */
    @Override public void onCropChanged(CropImageValue imageValue) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_IMAGE_VALUE", imageValue);
        setResult(65, intent);
        finish();
    }

    @Override public void setCropVisible(boolean visible) {
        findViewById(R.id.btn_done).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override public Context getContext() {
        return this;
    }
}
