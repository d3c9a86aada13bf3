/*
 * Runs the gift product screen: an editable gift page, a separate read-only preview of the same
 * page, project info, and a toolbar action that either adds to cart or moves on to the size
 * upgrade. The activity only draws and forwards: toolbar, options, back and activity-result events
 * go to GiftMainPresenter, which answers through the GiftMainView methods. Each resume has the
 * presenter reload the project, prune lost images, then refresh info and cart state. Each pause
 * saves the preview as the project thumbnail.
 */
package com.minoto.appbase.gift.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.appbase.R;
import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.preview.ActivityGiftPageHost;
import com.minoto.appbase.gift.preview.GiftEditorPage;
import com.minoto.appbase.gift.preview.GiftPageHost;
import com.minoto.appbase.gift.preview.GiftPageModel;
import com.minoto.appbase.gift.preview.mirror.GiftIcePage;
import com.minoto.common.ProductType;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;

public class GiftMainActivity extends ToolbarActivity implements GiftMainPresenter.GiftMainView {
    private GiftMainPresenter presenter;
    /**
     * Toolbar action whose label the presenter switches between the next and add-to-cart strings
     * through setActionButtonText.
     */
    private ToolbarButton actionButton;
    /**
     * Hidden with INVISIBLE, not GONE, while the project is in the cart, so the layout keeps its
     * space.
     */
    private View optionsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_main);
        optionsButton = findViewById(R.id.btnOptions);
        ZnoToolbar toolbar = getToolbar();
        toolbar.setNavigationOnClickListener(new BackButtonListener());
        (actionButton = toolbar.addButton(Gravity.END))
                .setTextResource(R.string.next)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads the presenter field only when clicked, so assigning
                        // presenter at the end of onCreate is early enough.
                        presenter.onNextClicked();
                    }
                });

        // The project reference is rebuilt from the launching Intent; the presenter reads the
        // holder, spec and cart state through it.
        ProjectRef<GiftProjectHolder> projectSource = new ProjectRef<GiftProjectHolder>(getIntent());
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openOptions();
            }
        });

        presenter = new GiftMainPresenter(this, projectSource);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadProject must come first because the later calls read the holder it sets.
        presenter.loadProject();
        presenter.removeLostImages();
        presenter.updateProjectInfo();
        presenter.refreshCartState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The thumbnail is refreshed every time the screen leaves the foreground, not only when
        // items are added to the cart.
        saveThumbnail();
    }

    @Override
    public void showGiftEditor(GiftPageModel gift) {
        FrameLayout layoutGift = (FrameLayout) findViewById(R.id.layoutGift);
        // Clearing first matters because bindProject runs again after each editor change; without
        // it the pages would stack up in the container.
        layoutGift.removeAllViews();
        GiftPageHost pageHost = new ActivityGiftPageHost(this);
        ProductType productType = gift.getHolder().productType;
        // Only the two ice product types use GiftIcePage; every other type uses GiftEditorPage.
        boolean isIce = productType == ProductType.GIFT_ICE || productType == ProductType.TT_ICE;
        if (isIce) {
            new GiftIcePage(pageHost, gift).show();
        } else {
            new GiftEditorPage(pageHost, gift).show();
        }
        layoutGift.addView(pageHost.getView());
    }

    @Override
    public void showGiftPreview(GiftPageModel gift) {
        // Same steps as showGiftEditor, but into the preview container, which also supplies the
        // thumbnail.
        FrameLayout layoutGift = (FrameLayout) findViewById(R.id.layoutPreviewGift);
        layoutGift.removeAllViews();
        GiftPageHost pageHost = new ActivityGiftPageHost(this);
        ProductType productType = gift.getHolder().productType;
        boolean isIce = productType == ProductType.GIFT_ICE || productType == ProductType.TT_ICE;
        if (isIce) {
            new GiftIcePage(pageHost, gift).show();
        } else {
            new GiftEditorPage(pageHost, gift).show();
        }
        layoutGift.addView(pageHost.getView());
    }

    @Override
    public void onProjectRemoved(long uidpk) {
        // The id is not used; any removal leaves the screen through exitWithoutProject.
        exitWithoutProject();
    }

    @Override
    public void showProjectInfo(ProjectInfoRender.ProjectInfoSource projectInfo) {
        // This undoes what setCartStatusVisible(true) sets. onResume calls updateProjectInfo
        // before refreshCartState, so the cart state decides the final visibility.
        findViewById(R.id.tvCartStatusTip).setVisibility(View.GONE);
        findViewById(R.id.projectInfoRender).setVisibility(View.VISIBLE);
        ((ProjectInfoRender)findViewById(R.id.projectInfoRender)).setInfo(projectInfo);
    }

    @Override
    public void setCartStatusVisible(boolean inCart) {
        // When inCart is true, options are hidden, the cart tip is shown and the info view is
        // removed. When it is false, the opposite applies.
        optionsButton.setVisibility(inCart ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.tvCartStatusTip).setVisibility(inCart ?  View.VISIBLE : View.GONE);
        findViewById(R.id.projectInfoRender).setVisibility(inCart ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showNoPhotosAlert() {
        new AlertDialogBuilder(this).setMessage(StringResources.getString(R.string.no_photos_alert_message)).setPositiveButton(R.string.ok, (View.OnClickListener) null).create();
    }

    @Override
    public void saveThumbnail() {
        // The preview container is captured, not the editor. The editor's render options add
        // frames and empty-photo hints that should not appear in the thumbnail.
        presenter.saveThumbnail(findViewById(R.id.layoutPreviewGift));
    }

    @Override
    public void setActionButtonText(int id) {
        actionButton.setTextResource(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the presenter only if it exists; the presenter in turn passes them to its
        // editor controller.
        if (presenter != null) {
            presenter.onEditorResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back and toolbar navigation share one path, so projects in and out of the cart
        // exit the same way.
        presenter.navigateBack();
    }

    /**
     * Toolbar navigation takes the same presenter path as the hardware back key.
     */
    private class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            presenter.navigateBack();
        }
    }
}
