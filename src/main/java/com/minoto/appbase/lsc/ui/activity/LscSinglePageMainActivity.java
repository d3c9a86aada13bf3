/*
 * Single-page editor screen driven by EditorPresenter. The activity wires the toolbar and buttons
 * to presenter calls, and the presenter calls back to fetch the holder, show the editor and
 * preview, show project info, add to cart or raise photo alerts. Launch arguments come from the
 * Intent through LaunchParams. The preview container is captured as a thumbnail on pause and
 * before adding to cart, and the project is reloaded on restart.
 */
package com.minoto.appbase.lsc.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.analytics.tracking.events.editor.OrderEvents;
import com.minoto.appbase.R;
import com.minoto.appbase.lsc.model.LscPageScaleModel;
import com.minoto.appbase.lsc.model.LscPageWidgetModel;
import com.minoto.appbase.lsc.model.LscProjectHolder;
import com.minoto.appbase.lsc.model.LscProjectHolderLoader;
import com.minoto.appbase.lsc.ui.widget.ElementImageView;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.StringResources;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.model.AppCallback;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;

public class LscSinglePageMainActivity extends BaseActivity implements EditorPresenter.EditorCallbacks {
    private EditorPresenter presenter;
    protected LaunchParams launchParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_page_editor);
        presenter = new EditorPresenter(this);
        ZnoToolbar toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackRequested();
            }
        });
        toolbar.addButton(Gravity.RIGHT).setTextResource(R.string.add_to_cart)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // launchParams is assigned later in onCreate, but this code runs only on a
                        // click, after onCreate has returned.
                        OrderEvents.tapOrder(launchParams.productType.getId());
                        presenter.onAddToCartClicked();
                    }
                });

        findViewById(R.id.btnReplaceImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onReplaceImageClicked();
            }
        });
        findViewById(R.id.btnEditImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onEditImageClicked();
            }
        });
        // getHolder, getUidPk and getSpec all read launchParams, so it is assigned before
        // presenter.load starts.
        launchParams = new LaunchParams(getIntent());
        this.presenter.load();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asks the presenter to reload the project each time the activity comes back from the
        // stopped state.
        presenter.reloadProject();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capturePreview();
    }

    private void capturePreview() {
        // Captures whatever the preview container currently shows. A null bitmap skips saving.
        final Bitmap thumbnail = ProjectThumbnailUtils.captureThumbnail(findViewById(R.id.flPreviewContainer));
        if (thumbnail == null) {
            return;
        }
        presenter.saveThumbnail(thumbnail);
    }

    @Override
    public LscProjectHolder getHolder() {
        // Looks up the project by uidpk first. If no project has that id, it falls back to the
        // product type; the result can still be null.
        LscProjectHolder projectHolder = LscProjectHolderLoader.loadByUidpk(getUidPk(), launchParams.productType);
        if (projectHolder == null) {
            projectHolder = LscProjectHolderLoader.loadByProductType(launchParams.productType);
        }
        return projectHolder;
    }

    public AsSpec getSpec() {
        return SpecCache.getSpec(launchParams.productType);
    }

    @Override
    public long getUidPk() {
        return launchParams.uidPk;
    }

    @Override
    public void onProjectNotFound(long uidPk) {
        // A missing project simply closes the screen; the id is not used.
        closeScreen();
    }

    @Override
    public void showEditor(LscProjectHolder projectHolder) {
        final AsSpec spec = getSpec();
        // The calculator scales the first page so it covers the face asset's padded inner area on
        // screen.
        final BleedFitCalculator bleedFitCalculator = new BleedFitCalculator(this, spec, projectHolder, launchParams.faceAsset);
        final ElementImageView editor = new ElementImageView(this, new LscPageWidgetModel(spec, projectHolder, bleedFitCalculator), launchParams.faceAsset);
        final FrameLayout editorContainer = (FrameLayout) findViewById(R.id.flEditorContainer);
        // Containers are cleared before views are added, so calling showEditor again replaces the
        // editor and preview rather than stacking them.
        editorContainer.removeAllViews();
        editorContainer.addView(editor);

        // The preview uses a scale model, while the editor uses the widget model with the bleed
        // fit. Both render the same holder and the same face asset.
        final ElementImageView preview = new ElementImageView(this, new LscPageScaleModel(this, spec, projectHolder, launchParams.faceAsset), launchParams.faceAsset);
        final FrameLayout previewContainer = (FrameLayout) findViewById(R.id.flPreviewContainer);
        previewContainer.removeAllViews();
        previewContainer.addView(preview);
    }

    @Override
    public void showProjectInfo(ProjectInfoRender.ProjectInfoSource infoSource) {
        final ProjectInfoRender projectInfoRender = (ProjectInfoRender) findViewById(R.id.projectInfoRender);
        projectInfoRender.setInfo(infoSource);
    }

    @Override
    public void addToCart(LscProjectHolder projectHolder) {
        // A fresh thumbnail is taken before the upload starts.
        capturePreview();
        final AddToCartObserver action = new AddToCartObserver(this, projectHolder);
        action.uploadAndAddToCart(new AppCallback());
    }

    @Override
    public void showPhotosNotFound(int count) {
        // The count fills the message's format argument, and the OK button has no listener.
        new AlertDialogs.AlertDialogBuilder(this)
                .setTitle(R.string.photos_not_found_title)
                .setFormattedMessage(R.string.photos_not_found_message, count)
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .create();
    }

    @Override
    public void showNoPhotosAlert() {
        new AlertDialogs.AlertDialogBuilder(this)
                .setMessage(StringResources.getString2(R.string.no_photos_alert_message))
                .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                .create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the presenter after the base class has seen them.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the default finish is skipped. Back from both the hardware key
        // and the toolbar goes through the presenter.
        presenter.onBackRequested();
    }
    

}
