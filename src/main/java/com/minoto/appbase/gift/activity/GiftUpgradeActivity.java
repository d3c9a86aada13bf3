/*
 * Size-upgrade screen shown before a gift goes into the cart, with a read-only preview of the
 * page, a size picker and a single Add to cart action. Loading and size logic sit in
 * GiftEditPresenter, which is asked to reload on each resume and calls back showPage,
 * showSizePicker or showEmpty. Add to cart first has the presenter write its choices to the
 * holder. It then saves the product view as the thumbnail and uploads, and finishes once the
 * upload callback reports a message.
 */
package com.minoto.appbase.gift.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.appbase.R;
import com.minoto.appbase.gift.model.GiftProjectHolder;
import com.minoto.appbase.gift.model.Page;
import com.minoto.appbase.gift.preview.ActivityGiftPageHost;
import com.minoto.appbase.gift.preview.GiftEditorPage;
import com.minoto.appbase.gift.preview.GiftPageHost;
import com.minoto.appbase.gift.preview.GiftPageModel;
import com.minoto.appbase.gift.preview.mirror.GiftIcePage;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.productbase.book.widget.UpgradeSizePicker;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.model.AppCallback;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.price.PriceLoader;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.widget.OptionSwitchView;

import java.util.List;
import java.util.Map;

public class GiftUpgradeActivity extends ToolbarActivity implements GiftEditPresenter.EditView, OptionSwitchView.OnOptionChangedListener {
    private GiftEditPresenter presenter;
    /**
     * Kept here as well as in the presenter: it gives the thumbnail id and the project handed to
     * the upload.
     */
    private ProjectRef<GiftProjectHolder> holderSource;
    private UpgradeSizePicker sizePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_table_top);
        holderSource = new ProjectRef<GiftProjectHolder>(getIntent());
        bindAddToCartButton();
        sizePicker = (UpgradeSizePicker) findViewById(R.id.upgradeSizeList);
        presenter = new GiftEditPresenter(this, holderSource);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadProject();
    }

    private void bindAddToCartButton() {
        getToolbar().addButton(Gravity.END)
                .setTextResource(R.string.add_to_cart)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder is updated before the upload, so the project added to the
                        // cart carries the chosen size.
                        presenter.updateHolder();
                        addToCart();
                    }
                });
    }

    private void addToCart() {
        // The thumbnail is saved before the upload starts, from the same product view the page is
        // drawn into.
        saveThumbnail();
        // The project is fetched from the reference at click time, after updateHolder has run.
        AddToCartObserver observer = new AddToCartObserver(this, holderSource.getProject());
        observer.uploadAndAddToCart(new AppCallback() {
            @Override
            public void onMessage(String tip) {
                super.onMessage(tip);
                // The base message handling runs first; then the screen closes.
                onAddedToCart();
            }
        });
    }

    @Override
    public void onOptionChanged(boolean isCheck) {
        // The switch's checked state is passed as is to the presenter's size selection.
        presenter.selectSize(isCheck);
    }

    @Override
    public void showPage(GiftProjectHolder holder, AsSpec spec, Page page) {
        // A view model, so the page here cannot be edited.
        GiftPageModel gift = new GiftPageModel.GiftPageViewModel(holder, spec, page);
        FrameLayout layoutPage = (FrameLayout) productView();
        layoutPage.removeAllViews();

        GiftPageHost pageHost = new ActivityGiftPageHost(this);
        ProductType productType = gift.getHolder().productType;
        boolean isIce = productType == ProductType.GIFT_ICE || productType == ProductType.TT_ICE;
        if (isIce) {
            new GiftIcePage(pageHost, gift).show();
        } else {
            new GiftEditorPage(pageHost, gift).show();
        }
        // Only the two ice product types use GiftIcePage; the page host's view replaces whatever
        // the container held before.
        layoutPage.addView(pageHost.getView());
    }

    @Override
    public void showEmpty() {
        // No project to upgrade: the screen closes.
        exitWithoutProject();
    }

    @Override
    public void showSizePicker(List<ASProductSizeVo> sizes, String defSize, PriceLoader priceLoader,
                               Map<String, String> currentOptions, UpgradeSizePicker.OnSizeSelectedListener listener) {
        // Sizes, default size, price loader, current options and selection listener all come from
        // the presenter.
        sizePicker.setSizes(sizes, defSize, priceLoader, currentOptions, listener);
    }

    private void onAddedToCart() {
        finish();
    }

    private void saveThumbnail() {
        // The thumbnail is keyed by the reference's id, while the main screen uses the holder's
        // uidpk.
        ProjectThumbnailUtils.saveThumbnail(holderSource.getId(), productView());
    }

    private View productView() {
        return findViewById(R.id.layoutProduct);
    }
}
