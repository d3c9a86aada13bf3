package com.minoto.uilib.model.order;

import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.GetShoppingCart;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Adds a saved project to the shopping cart (AddShoppingCartItem).
 */
public final class ShoppingCartRequests {

    /**
     * Builds the cart item of a saved project from the guid the save returned.
     */
    public interface RequestFactory {
        /** The project with quality 1. */
        RequestFactory DEFAULT = new RequestFactory() {
            @Override
            public AddShoppingCartItem.RequestData shoppingCartRequestData(String projectId) {
                return new AddShoppingCartItem.RequestData().setProjectId(projectId).setQuality(1);
            }
        };

        AddShoppingCartItem.RequestData shoppingCartRequestData(String projectId);
    }

    private ShoppingCartRequests() {
    }

    /**
     * Posts the item in the background; the observer gets the whole cart on the main thread.
     */
    public static void addItem(AddShoppingCartItem.RequestData request, Observer<GetShoppingCart.Result> observer) {
        new AddShoppingCartItem(request).async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
