/*
 * Carries out the three outcomes OrderValidator can choose: opening the cart editor, asking the
 * user to confirm an order that has blank blocks, and placing the order. placeOrder first saves
 * the project thumbnail from the provided view. It then hands the project, a MatrixProjectExporter
 * and a cart request factory to the navigator's launcher, and forwards the callback's messages to
 * the optional block listener. All three actions use the activity context, to start intents and to
 * build dialogs.
 */
package com.minoto.matrix.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.minoto.common.utils.ProjectThumbnailUtils;
import com.minoto.matrix.MatrixNavigator;
import com.minoto.matrix.R;
import com.minoto.matrix.model.MatrixProjectExporter;
import com.minoto.matrix.model.MatrixProjectHolder;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.productbase.model.AppCallback;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.order.ShoppingCartRequests;
import com.minoto.uilib.widget.dialog.AlertDialogs;

/**
 * Handles the order actions requested by {@link OrderValidator}.
 */
class OrderActionHandler implements OrderValidator.OrderActions {

    public interface BlockChangeListener {
        void onUpdated();
    }

    public interface OrderViewProvider {
        View getView();
    }

    private Context context;

    /**
     * Supplies the view whose thumbnail placeOrder saves. It is required, because placeOrder calls
     * it without a null check.
     */
    private OrderViewProvider viewProvider;

    /**
     * Optional; placeOrder's callback checks it for null before notifying.
     */
    private BlockChangeListener blockListener;

    OrderActionHandler(BaseActivity context, BlockChangeListener blockListener, OrderViewProvider provider) {
        this.context = context;
        this.blockListener = blockListener;
        this.viewProvider = provider;
        // The check runs after the fields are assigned, so a null provider aborts construction
        // with IllegalStateException.
        if (provider == null) {
            throw new IllegalStateException("Get interface should not be null");
        }
    }

    @Override
    public void openEditor() {
        Intent intent = MatrixNavigator.getInstance().getIntentFactory().createCartIntent(context, true);
        context.startActivity(intent);
    }

    @Override
    public void placeOrder(MatrixProjectHolder projectHolder, Long id, final boolean isFiveInch) {

        // save thumbnail to local explicitly
        ProjectThumbnailUtils.saveThumbnail(id, viewProvider.getView());

        final MatrixProjectExporter holderTaskRunner = new MatrixProjectExporter(projectHolder);
        ShoppingCartRequests.RequestFactory shoppingCartItemFactory = new ShoppingCartRequests.RequestFactory() {
            @Override
            public AddShoppingCartItem.RequestData shoppingCartRequestData(String jsonDataStr) {
                // The serialized string from the launcher is passed straight through as the
                // project id, and quality is fixed at 1.
                return new AddShoppingCartItem.RequestData().setProjectId(jsonDataStr).setQuality(1);
            }
        };

        // notify the block listener when the order callback receives a message
        AppCallback callback = new AppCallback() {
            @Override
            public void onMessage(String msg) {
                super.onMessage(msg);
                if (blockListener != null) blockListener.onUpdated();
            }
        };
        MatrixNavigator.getInstance().getLauncher().launchEditor(context, projectHolder, holderTaskRunner, shoppingCartItemFactory, callback);
    }

    @Override
    public void showConfirmDialog(View.OnClickListener onClickListener) {
        new AlertDialogs.AlertDialogBuilder(context)
                .setMessage("It seems some blank blocks exist. Are you sure to continue?")
                .setPositiveButton(R.string.str_continue, onClickListener)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
