/*
 * Shows a wall-art project for editing. The screen has a main preview, a secondary preview used
 * for the saved thumbnail, project info, an options button, an optional square/round shape switch
 * and a next button. User actions and lifecycle events go to EditPresenter, which calls back
 * through the EditView methods to render previews, info, cart state and shape. The project is
 * reloaded on every resume and its thumbnail is saved on every pause.
 */
package com.minoto.wallart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.common.ProductType;
import com.minoto.common.spec.types.AsShapeType;
import com.minoto.common.utils.StringResources;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoButton;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.minoto.wallart.R;
import com.minoto.wallart.widget.ContainerView;
import com.minoto.wallart.widget.ShapeItemView;
import com.minoto.wallart.widget.ViewContainer;
import com.minoto.wallart.widget.WidgetContext;
import com.minoto.wallart.widget.WidgetSelector;

public class ArtsMainActivity extends ToolbarActivity implements EditPresenter.EditView {
    private View renderArea;
    private ZnoButton optionsButton;
    private EditPresenter presenter;
    private ToolbarButton nextButton;

    private View shapeLayout;
    private ShapeItemView rectShapeItem;
    private ShapeItemView roundShapeItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_arts_main);
        this.renderArea = this.findViewById(R.id.renderArea);
        this.optionsButton = (ZnoButton) this.findViewById(R.id.btnOptions);

        shapeLayout = findViewById(R.id.shapeLayout);
        // The shape switch starts hidden, and only setShapeSwitchVisible or setShape change that.
        shapeLayout.setVisibility(View.GONE);
        rectShapeItem = (ShapeItemView) findViewById(R.id.shapeRectItem);
        rectShapeItem.setSelected(false);
        rectShapeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These clicks read the presenter field, which is assigned at the end of onCreate.
                presenter.setSquareShape();
            }
        });
        roundShapeItem = (ShapeItemView) findViewById(R.id.shapeRoundItem);
        roundShapeItem.setSelected(false);
        roundShapeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setRoundShape();
            }
        });

        ZnoToolbar toolbar = this.getToolbar();
        toolbar.setNavigationOnClickListener(new BackButtonListener());
        this.nextButton = toolbar.addButton(Gravity.END);
        this.nextButton.setTextResource(R.string.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onAddToCart();
            }
        });

        ProjectRef productRef = new ProjectRef<>(this.getIntent());
        // For GIFT_WOOD_PUZZLE the button reads rotate and keeps its drawables. Every other
        // product shows options with its compound drawables cleared.
        if (productRef.getProductType() == ProductType.GIFT_WOOD_PUZZLE) {
            optionsButton.setText(R.string.rotate);
        } else {
            optionsButton.setCompoundDrawablesRelative(null, null, null, null);
            optionsButton.setText(R.string.options);
        }

        this.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.edit();
            }
        });
        // Created last, after every view the presenter's callbacks use has been looked up.
        presenter = new EditPresenter(this, productRef);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads first, because info, cart button and image cleanup all rely on the loaded project. This
        // runs again on every resume, for example after returning from options.
        presenter.load();
        presenter.showInfo();
        presenter.updateCartButton();
        presenter.removeLostImages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the secondary preview as the project thumbnail each time the activity is paused.
        this.showCheckout();
    }

    @Override
    public void setPreview(WidgetContext context) {
        FrameLayout imageLayout = (FrameLayout) this.findViewById(R.id.layoutGift);
        // Old views are removed first because each call builds a fresh container from the given
        // context.
        imageLayout.removeAllViews();
        ViewContainer container = new ContainerView(this);
        new WidgetSelector(container, context).render();
        imageLayout.addView(container.getView());
    }

    @Override
    public void setSecondaryPreview(WidgetContext context) {
        FrameLayout imageLayout = (FrameLayout) this.findViewById(R.id.layoutPreviewGift);

        imageLayout.removeAllViews();
        ViewContainer container = new ContainerView(this);
        new WidgetSelector(container, context).render();
        imageLayout.addView(container.getView());
    }

    @Override
    public void openProduct(long sessionId) {
        // Shows the not-found state whatever sessionId is passed.
        this.showNotFound();
    }

    @Override
    public void setInfo(ProjectInfoRender.ProjectInfoSource info) {
        // Info replaces the in-cart tip: the tip is hidden and the info view is shown.
        this.findViewById(R.id.tvCartStatusTip).setVisibility(View.GONE);
        ProjectInfoRender infoRender = (ProjectInfoRender) this.findViewById(R.id.projectInfoRender);
        infoRender.setVisibility(View.VISIBLE);
        infoRender.setInfo(info);
    }

    @Override
    public void setInCart(boolean inCart) {
        // In the cart, options become invisible but keep their space, the tip is shown and the
        // info is hidden. Out of the cart, the reverse applies.
        this.optionsButton.setVisibility(inCart ? View.INVISIBLE : View.VISIBLE);
        this.findViewById(R.id.tvCartStatusTip).setVisibility(inCart ? View.VISIBLE : View.GONE);
        this.findViewById(R.id.projectInfoRender).setVisibility(inCart ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showEmptyPhotos() {
        // Builds an alert with the no-photos message and an OK button that has no listener.
        new AlertDialogs.AlertDialogBuilder(this)
            .setMessage(
                StringResources.getString2(R.string.no_photos_alert_message))
            .setPositiveButton(
                R.string.ok,
                (View.OnClickListener) null)
            .create();
    }

    @Override
    public void showCheckout() {
        // The thumbnail is taken from the secondary preview layout and stored under the
        // presenter's uidpk.
        ProjectThumbnailUtils.saveThumbnail(this.presenter.getUidpk(), this.findViewById(R.id.layoutPreviewGift));
    }

    @Override
    public void setShapeSwitchVisible(boolean visible) {
        shapeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setShape(AsShapeType shapeType) {
        String serviceId = presenter.getProductType().getServiceId();
        // Square and round types are resolved from the product type's service id. Any other shape
        // hides the whole switch, even if it was made visible before.
        if (AsShapeType.getSquareSheetType(serviceId) == shapeType) {
            rectShapeItem.setSelected(true);
            roundShapeItem.setSelected(false);
        } else if (AsShapeType.getRoundSheetType(serviceId) == shapeType) {
            rectShapeItem.setSelected(false);
            roundShapeItem.setSelected(true);
        } else {
            // 不知道的方形屏样式隐藏方形屏样式
            shapeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void render() {
        // Posting defers the work until the render area has been laid out, so its width and height
        // reflect its real size. The isDestroyed check covers the activity closing before the post
        // runs.
        this.renderArea.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                } else {
                    presenter.showPreview(renderArea.getWidth(), renderArea.getHeight());
                }
            }
        });
    }

    @Override
    public void setButtonText(int resId) {
        this.nextButton.setTextResource(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once the presenter exists.
        if (this.presenter != null) {
            this.presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes only to the presenter. super.onBackPressed is not called, so the default
        // finish does not happen here.
        this.presenter.onBack();
    }

    /**
     * Toolbar navigation takes the same path as the hardware back button.
     */
    private class BackButtonListener implements View.OnClickListener {
        private BackButtonListener() {
        }

        @Override
        public void onClick(View view) {
            presenter.onBack();
        }
    }

}
