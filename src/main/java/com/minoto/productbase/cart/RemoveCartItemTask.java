/*
 * Removes cart entries by cart id. A RemoveShoppingCartItem request is subscribed on the io
 * scheduler and observed on the main thread. Progress is shown from the start until completion or
 * error. On success, the local records of the given project guids that are still marked as in the
 * cart are reset before the new cart goes to the caller. On failure, a dialog is shown instead.
 * The two lists have separate uses: cart ids go to the server and project guids drive the local
 * cleanup, and no index pairs them.
 */
package com.minoto.productbase.cart;

import android.content.Context;
import android.view.View;

import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.network.service.RemoveShoppingCartItem;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.R;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps required to remove a cart item, start up a request, and manage call backs.
 */
public class RemoveCartItemTask
{
    /**
     * Both lists are stored as passed, without a copy, and are read only when the request
     * succeeds.
     */
    public RemoveCartItemTask(Context context, List<String> projectUids, List<String> cartIds)
    {
        super();
        this.context = context;
        this.projectUids = projectUids;
        this.cartIds = cartIds;
    }

    /**
     * Single-item form that wraps each id in its own one-element list.
     */
    public RemoveCartItemTask(Context context, String projectUid, String cartId)
    {
        super();
        this.context = context;
        this.projectUids = new ArrayList<String>();
        this.projectUids.add(projectUid);
        this.cartIds = new ArrayList<String>();
        this.cartIds.add(cartId);
    }

    public interface SuccessCallback
    {
        void onSuccess(GetShoppingCart.Result shoppingCartResponse);
    }

    public void removeFromCart(final SuccessCallback callback)
    {
        ProductBase.getInstance().getUiHelper().showProgress();

        DisposableObserver<GetShoppingCart.Result> observerBase = new DisposableObserver<GetShoppingCart.Result>()
        {
            @Override
            public void onNext(GetShoppingCart.Result shoppingCartResponse)
            {
                onRemoveSuccess(shoppingCartResponse);
            }

            public void onRemoveSuccess(GetShoppingCart.Result shoppingCartResponse)
            {
                // Various local changes are needed after this action
                clearLocalProjects();
                // Local records are reset before the callback runs, so the caller already sees the
                // updated statuses.
                callback.onSuccess(shoppingCartResponse);
            }

            @Override
            public void onError(Throwable error)
            {
                // The dialog is built first, then progress is hidden before the dialog is shown.
                final AlertDialogs.AlertDialogBuilder dialog = new AlertDialogs.AlertDialogBuilder(context).setMessage(StringResources.getString(R.string.remove_cart_item_failed)).setPositiveButton(R.string.ok, (View.OnClickListener) null);
                ProductBase.getInstance().getUiHelper().hideProgress();
                dialog.create();
            }

            @Override
            public void onComplete()
            {
                ProductBase.getInstance().getUiHelper().hideProgress();
            }
        };

        // TokenRedirectObserver wraps the observer above, and only the wrapper subscribes to the
        // request.
        TokenRedirectObserver observer = new TokenRedirectObserver<>(observerBase);
        new RemoveShoppingCartItem(this.cartIds, "")
            .async()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
    }

    private void clearLocalProjects()
    {
        // Reset the kind of the local records of the removed items
        for (String pk : this.projectUids)
        {
            // Guids with no local record are skipped; only kind 1 records go back to 0, undoing
            // the mark set when the item was added.
            ASProjectEntity record = ImageRepository.findRecordByProjectGuid(pk);
            if (record != null && ImageRepository.isInCart(record.getId().longValue()))
            {
                ImageRepository.setStatus(record.getId().longValue(), 0);
            }
        }
    }

    private Context context;
    /**
     * Holds project guids, which clearLocalProjects looks up with findRecordByProjectGuid.
     */
    private List<String> projectUids;
    /**
     * Holds the cart ids sent to the server in the remove request.
     */
    private List<String> cartIds;
}
