/*
 * Supplies the Intents and result parsers that feature modules ask for when they need to open an
 * app-level screen, by implementing ten navigator or factory interfaces in one stateless class.
 * Each method hands its arguments to a static factory on the target Activity and returns the
 * result, so that Activity owns the layout of its extras. StartupTask creates one instance and
 * installs it into every registry that asks for one of these interfaces. Several interfaces
 * declare a createIntent with different parameter lists, and Java picks the overload by argument
 * types.
 */
package com.minoto.photobooks.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.model.cloudmessage.entry.ASCampaignEntry;
import com.minoto.appbase.common.order.model.AdditionalFeeData;
import com.minoto.appbase.common.order.model.AddressData;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.appbase.common.order.ui.ShoppingCartAdapter;
import com.minoto.appbase.common.ui.activity.ASSelectSizeActivity;
import com.minoto.appbase.common.ui.activity.CropImageActivity;
import com.minoto.appbase.common.ui.activity.EditImageActivity;
import com.minoto.appbase.common.ui.activity.upload.ASImageUploadActivity;
import com.minoto.appbase.common.ui.activity.upload.ASOrderSucceedActivity;
import com.minoto.archive.ArchiveEditTitleActivity;
import com.minoto.archive.ArchiveHost;
import com.minoto.archive.ArchivePreviewActivity;
import com.minoto.book.BookModuleProvider;
import com.minoto.book.activity.BookSpineTextActivity;
import com.minoto.calendar.CalendarBridge;
import com.minoto.common.ProductType;
import com.minoto.common.project.element.TextElement;
import com.minoto.lbb.LbbAppContext;
import com.minoto.matrix.MatrixNavigator;
import com.minoto.network.service.NativeOrder;
import com.minoto.photobooks.order.ui.AddressActivity;
import com.minoto.photobooks.order.ui.CheckoutActivity;
import com.minoto.photobooks.order.ui.OrderDetailsActivity;
import com.minoto.photobooks.pp.PpCartSubscribeActivity;
import com.minoto.photobooks.ui.ASJustOneMoreStepActivity;
import com.minoto.photobooks.ui.ASMainActivity;
import com.minoto.photobooks.ui.ASSelectPhotosActivity;
import com.minoto.photobooks.ui.ASSignInActivity;
import com.minoto.photobooks.ui.ASSplashActivity;
import com.minoto.photobooks.ui.ProductIntroduceActivity;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.EditTitleResult;
import com.minoto.productbase.model.SimpleSelectSizeBinder;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.user.ASThirdPartyLoginInfo;
import com.minoto.timeline.AppNavigator;
import com.minoto.uilib.UiHost;
import com.minoto.wallart.ArtsNavigator;

import java.util.ArrayList;

/**
 * 应用Intent桥接
 * <p/>
 */
public class AppIntentBridge implements 
        ProductBase.CartNavigator, 
        AppNavigator.IntentFactory,
        CalendarBridge.CalendarActions,
        ArtsNavigator.IntentFactory,
        LbbAppContext.ActivityNavigator,
        ArchiveHost.IntentFactory,
        BookModuleProvider.BookIntentFactory,
        UiHost.UiIntentSource,
        MatrixNavigator.IntentFactory,
        AppRouter.AppComponent {

    /**
     * Cart entry point for product modules; startFromCart is passed through unchanged to
     * ShoppingCartActivity.
     */
    @Override
    public Intent createCartIntent(Context context, boolean startFromCart) {
        return ShoppingCartActivity.createIntent(context, startFromCart);
    }

    @Override
    public Intent createProductIntroIntent(Context context, ProductType type, boolean startFromCart) {
        return ProductIntroduceActivity.createIntent(context, type, startFromCart);
    }

    @Override
    public Intent createLoginIntent(Context context, ASThirdPartyLoginInfo loginInfo) {
        return ASJustOneMoreStepActivity.createIntent(context, loginInfo);
    }

    /**
     * Overloads by parameter list: (Context, Uri) opens ASMainActivity directly, while the
     * three-argument form with an ASCampaignEntry goes to ASSplashActivity.
     */
    @Override
    public Intent createIntent(Context context, Uri uri) {
        return ASMainActivity.createIntent(context, uri);
    }

    /**
     * Opens the main screen on a page chosen by a resource id rather than a Uri.
     */
    @Override
    public Intent createIntentForPage(Context context, int pageResId) {
        return ASMainActivity.createIntentForPage(context, pageResId);
    }

    @Override
    public Intent createIntent(Context context, Uri uri, ASCampaignEntry campaignEntry) {
        return ASSplashActivity.createIntent(context, uri, campaignEntry);
    }

    @Override
    public Intent createSignInIntent(Context context, boolean expectResult) {
        return ASSignInActivity.createIntent(context, expectResult);
    }
    
    @Override
    public Intent createOrderDetailsIntent(Context context, String orderId) {
        return OrderDetailsActivity.createIntent(context, orderId);
    }

    /**
     * The product list and fee data go to CheckoutActivity as given; supportPayPal is passed
     * through, not decided here.
     */
    @Override
    public Intent newIntent(Context context, boolean supportPayPal, AdditionalFeeData feeData, ArrayList<String> products) {
        return CheckoutActivity.newIntent(context, supportPayPal, feeData, products);
    }

    @Override
    public Intent createAddressIntent(Context context, int titleResId, boolean isShipping, AddressData addressData, boolean isAdd) {
        return AddressActivity.createIntent(context, titleResId, isShipping, addressData, isAdd);
    }

    /**
     * Reads the address back out of a result Intent by the key "INTENT_EXTRA_ADDRESS_DATA", which
     * must match the key the address screen writes. An absent extra gives null, an extra of
     * another type throws ClassCastException, and a null data Intent throws NullPointerException.
     */
    @Override
    public AddressData parseAddressData(Intent data) {
        return (AddressData) data.getSerializableExtra("INTENT_EXTRA_ADDRESS_DATA");
    }

    /**
     * Cart overload for a planner plan item, routed to PpCartSubscribeActivity.
     */
    @Override
    public Intent createIntent(Context context, ShoppingCartAdapter.PlannerPlanItem item) {
        return PpCartSubscribeActivity.createIntent(context, item);
    }

    @Override
    public Intent createTextEditIntent(Context context, TextElement element, String productCode, int acId) {
        return BookSpineTextActivity.createIntent(context, element, productCode, acId);
    }

    /**
     * Pairs with createTextEditIntent; the request and result codes go straight to
     * BookSpineTextActivity, which interprets them.
     */
    @Override
    public TextElement parseTextResult(int requestCode, int resultCode, Intent data) {
        return BookSpineTextActivity.parseResult(requestCode, resultCode, data);
    }
    
    /**
     * Archive overload: a product type plus a project id opens ArchivePreviewActivity.
     */
    @Override
    public Intent createIntent(Context context, ProductType type, long projectId) {
        return ArchivePreviewActivity.createIntent(context, type, projectId);
    }

    @Override
    public Intent createIntentWithExtras(Context context, ProductType type, long projectId, String title, String productCode) {
        return ArchiveEditTitleActivity.createIntent(context, type, projectId, title, productCode);
    }

    /**
     * Counterpart of createIntentWithExtras, decoding the edited title from
     * ArchiveEditTitleActivity's result.
     */
    @Override
    public EditTitleResult parseEditTitleResult(int requestCode, int resultCode, Intent data) {
        return ArchiveEditTitleActivity.parseTitleResult(requestCode, resultCode, data);
    }

    /**
     * Unlike the other methods, builds a plain explicit Intent with no extras instead of calling a
     * factory on the Activity.
     */
    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, ASSelectPhotosActivity.class);
    }

    /**
     * With an Activity-typed argument Java selects this overload and CropImageActivity; a
     * Context-typed argument selects the later overload, which opens EditImageActivity.
     */
    @Override
    public Intent createCropIntent(Activity context, CropImageValue cropImageValue) {
        return CropImageActivity.createIntent(context, cropImageValue);
    }

    @Override
    public CropImageValue parseCropResult(int requestCode, int resultCode, Intent data) {
        return EditImageActivity.parseResult(requestCode, resultCode, data);
    }

    /**
     * Wraps the product code, size list and selection action into a SimpleSelectSizeBinder, which
     * is what ASSelectSizeActivity receives.
     */
    @Override
    public Intent createSizeIntent(Context context, String productCode, ArrayList<ASProductSizeVo> sizeVoList,
                                   ProjectOnSelectSizeAction action) {
        return ASSelectSizeActivity.createIntent(context, new SimpleSelectSizeBinder(productCode, sizeVoList, action));
    }

    @Override
    public Intent createCropIntent(Context context, CropImageValue cropImageValue) {
        return EditImageActivity.createIntent(context, cropImageValue);
    }

    @Override
    public Intent createUploadIntent(Context context, String code) {
        return ASImageUploadActivity.createIntent(context, code);
    }

    @Override
    public Intent createOrderSucceedIntent(Context context, String orderId) {
        return ASOrderSucceedActivity.createIntent(context, orderId);
    }

    /**
     * Callers get a null Intent here and must check for it before starting an activity.
     */
    @Override
    public Intent createNativeOrderIntent(Context context, NativeOrder nativeOrder) {
        // Unsupported.
        return null;
    }
}
