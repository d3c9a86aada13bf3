/*
 * Shows the panoramic project's photo in two PicDisplayRender views, an editor view and a
 * light-grey preview view, both with touch turned off. It wires the toolbar to add-to-cart,
 * preview and options, and two buttons to replacing and cropping the photo. onResume reloads the
 * project from the launch intent's ProjectRef each time the screen returns, so the views pick up
 * changes made by the options screen or the pickers. Results from the photo picker and the crop
 * editor arrive in onActivityResult, where they change the holder and call update(). A thumbnail
 * is drawn from the preview view on every pause and again before an upload to the cart.
 */
package com.minoto.appbase.panoramic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.minoto.appbase.R;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.appbase.common.ui.activity.EditImageActivity;
import com.minoto.appbase.panoramic.PicInfoRender;
import com.minoto.appbase.panoramic.project.PicProjectCreator;
import com.minoto.appbase.panoramic.project.PicProjectHolder;
import com.minoto.appbase.panoramic.widget.PicDisplayRender;
import com.minoto.appbase.print.model.Page;
import com.minoto.appbase.print.model.Project;
import com.minoto.common.AppContext;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.utils.StringResources;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.model.AppCallback;
import com.minoto.productbase.model.CropImageApplier;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.CropLauncher;
import com.minoto.productbase.ui.model.PhotoSelector.SelectPhotosArgs;
import com.minoto.productbase.ui.model.PhotoSelector.SelectPhotosIntentBuilder;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.model.task.HolderTaskRunner;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs;
import com.minoto.uilib.widget.crop.CropShapeType;

import java.util.ArrayList;

/**
 * Editor for a panoramic project. The photo it shows and edits is the first element of the first
 * page. A reference to a project in the cart skips this screen and opens the preview instead.
 */
public class PicMainActivity extends ToolbarActivity {

    // request/result codes of the photo picker used to replace the photo
    private static final int REQUEST_CODE_SELECT_PHOTO = 274;
    /**
     * Only this result code from the picker counts as a successful pick; any other code leaves the
     * project unchanged.
     */
    private static final int RESULT_CODE_SELECT_PHOTO = 1;

    /**
     * Assigned in onResume, not in onCreate, so the button handlers and saveThumbnail in onPause
     * depend on onResume having run first.
     */
    private PicProjectHolder projectHolder;

    private PicDisplayRender displayRender;
    /**
     * Besides showing the photo, this view is what saveThumbnail draws the stored thumbnail from.
     */
    private PicDisplayRender previewRender;

    /**
     * Built from the launch intent; it supplies the project, its id, spec and product type, and
     * the cart flag.
     */
    private ProjectRef<PicProjectHolder> intentParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_panoramic_main);

        displayRender = (PicDisplayRender) findViewById(R.id.panoramicView);
        displayRender.setTouchEnabled(false);

        previewRender = (PicDisplayRender) findViewById(R.id.panoramicPreviewView);
        previewRender.setBackgroundColor(0xfff0f0f0);
        previewRender.setTouchEnabled(false);

        // Built here but read only from onResume on, where the project is fetched.
        intentParams = new ProjectRef<>(getIntent());

        ZnoToolbar toolbar = getToolbar();
        toolbar.setNavigationOnClickListener(new NavigationClickListener());

        toolbar.addButton(Gravity.RIGHT).setTextResource(R.string.add_to_cart).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToCart();
                    }
                });

        toolbar.addButton(Gravity.RIGHT).setTextResource(R.string.preview).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview();
                    }
                });

        toolbar.addButton(Gravity.LEFT).setIconResource(R.drawable.ic_options).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOptions();
                    }
                });

        findViewById(R.id.replaceButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replacePhoto();
            }
        });
        findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPhoto();
            }
        });

        displayRender.setLoadingView(findViewById(R.id.loading));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps the thumbnail in step with the latest edits whenever the
        // screen is left, including for the preview and options screens.
        saveThumbnail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For a project in the cart the editor is never shown: the preview opens and this screen
        // closes.
        if (intentParams.isInCart()) {
            // The holder must be set before openPreview, which reads its productType.
            projectHolder = intentParams.getProject();
            openPreview();
            finish();
        } else {
            projectHolder = intentParams.getProject();
            // post queues both loads to run later on the UI thread, after onResume has returned;
            // both views get the same first page and element.
            displayRender.post(new Runnable() {
                @Override
                public void run() {
                    displayRender.loadPhoto(getFirstPage(), getFirstElement());
                    previewRender.loadPhoto(getFirstPage(), getFirstElement());
                }
            });

            initProjectInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop results are checked first; anything parseResult does not return a value for falls
        // through to the photo-picker check.
        CropImageValue cropResult = EditImageActivity.parseResult(requestCode, resultCode, data);
        if (cropResult != null) {
            new CropImageApplier(projectHolder).applyCrop(cropResult);
            // onActivityResult runs before onResume, so the reload in onResume shows the cropped
            // photo.
            projectHolder.update();
        } else if (requestCode == REQUEST_CODE_SELECT_PHOTO) {
            if (resultCode == RESULT_CODE_SELECT_PHOTO) {
                if (data != null) {
                    SelectPhotosArgs selectArgs = new SelectPhotosArgs(data);
                    // The picker is limited to exactly one photo, so the first selected image is
                    // the whole selection.
                    new PicProjectCreator(intentParams.getProductType())
                            .replaceImage(projectHolder, selectArgs.getFirstSelectedImage());
                    projectHolder.update();
                }
            }
        }
    }

    @Override public void onBackPressed() {
        // Back does exactly what the toolbar navigation does.
        new NavigationClickListener().onClick(null);
    }

    private PhotoElement getFirstElement() {
        // Assumes the project has at least one page whose first element is a PhotoElement;
        // otherwise the get or the cast throws.
        return (PhotoElement) ((Project)projectHolder.project()).pages.get(0).elements.get(0);
    }

    private Page getFirstPage() {
        return ((Project)projectHolder.project()).pages.get(0);
    }

    private void replacePhoto() {
        PhotoElement photoElement = getFirstElement();
        // The current photo's URL is disabled in the picker so it can't be picked as its own
        // replacement; the list stays empty when the element has no image.
        ArrayList<String> disables = new ArrayList<>();
        if (photoElement.isExistImage()) {
            disables.add(photoElement.image().imageUrl);
        }
        // The picker allows exactly one photo (min and max both 1) and carries the element id as
        // the key of the image being replaced.
        SelectPhotosIntentBuilder builder = new SelectPhotosIntentBuilder(AppContext.getActivity())
                .setMinSelectSize(1)
                .setMaxSelectSize(1)
                .setDoneTitleText(R.string.replace)
                .setShowSelectedDesc(false)
                .setDisabledImages(disables)
                .setReplaceImageKeyId(photoElement.id);
        AppContext.getActivity().startActivityForResult(builder.build(), REQUEST_CODE_SELECT_PHOTO);
    }

    private void openOptions() {
        // The options screen gets only the product type and project id and rebuilds its own
        // ProjectRef from that intent.
        ProductLaunchParams productLaunchParams = new ProductLaunchParams(projectHolder.productType, intentParams.getId());
        AppContext.getActivity().startActivity(productLaunchParams.createIntent(AppContext.getActivity(), PicOptionsActivity.class));
    }

    private void openPreview() {
        ProductLaunchParams productLaunchParams = new ProductLaunchParams(projectHolder.productType, intentParams.getId());
        AppContext.getActivity().startActivity(productLaunchParams.createIntent(AppContext.getActivity(), PicPreviewActivity.class));
    }

    private void editPhoto() {
        PhotoElement photoElement = getFirstElement();
        // With no image in the element there is nothing to crop, so the button does nothing.
        if (!photoElement.isExistImage()) {
            return;
        }
        CropLauncher.launch(photoElement, CropShapeType.RECT);
    }

    void addToCart() {
        // A project already in the cart is not uploaded again; the cart opens instead.
        if (projectHolder.isExistInCart()) {
            ShoppingCartActivity.start(AppContext.getActivity());
        } else {
            // Any photo element without an image blocks the upload and takes the alert branch.
            if (projectHolder.project().emptyPhotoElementCount() > 0) {
                new AlertDialogs.AlertDialogBuilder(this)
                        .setMessage(StringResources.getString(R.string.no_photos_alert_message))
                        .setPositiveButton(R.string.ok, (View.OnClickListener) null)
                        .create();
            } else {

                // The thumbnail is redrawn right before the upload so it matches the project being
                // sent.
                saveThumbnail();
                AddToCartObserver observer = new AddToCartObserver(AppContext.getActivity(), projectHolder);
                observer.uploadAndAddToCart(new HolderTaskRunner.OrderItemFactory(projectHolder), new AppCallback());
            }
        }

    }

    private void saveThumbnail() {
        // Stored under the project's uidpk and drawn from the preview view, not the editor view.
        ProjectThumbnailUtils.saveThumbnail(projectHolder.uidpk, previewRender);
    }

    private void initProjectInfo() {
        ProjectInfoRender infoRender = (ProjectInfoRender) findViewById(R.id.projectInfoRender);
        // Wraps the same info source the options screen uses, but reports no price entries here.
        infoRender.setInfo(new PicInfoRender(intentParams.getSpec(), projectHolder) {

            @Override
            public boolean hasPriceEntries() {
                return false;
            }

        });
    }

    /**
     * Projects in the cart just close. Others exit without a project.
     */
    private class NavigationClickListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            if (intentParams.isInCart()) {
                finish();
            } else {
                exitWithoutProject();
            }
        }
    }

}
