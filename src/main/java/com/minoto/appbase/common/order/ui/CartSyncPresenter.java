/*
 * Fetches the shopping cart off the main thread and reports progress and the outcome to a
 * CartView, first bringing local project records in line with the cart. refreshCart calls
 * onLoadStart, then subscribes an observer wrapped in a TokenRedirectObserver. On success, onNext
 * runs onCartLoaded, which syncs local records before calling onCartReady or onCartEmpty;
 * onComplete then calls onLoadEnd. On failure, onError calls onLoadEnd, logs the message and calls
 * onCartLoadFailed.
 */
package com.minoto.appbase.common.order.ui;

import android.text.TextUtils;

import com.minoto.common.data.UserSession;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.productbase.model.ProjectHolderFactory;
import com.minoto.productbase.model.TokenRedirectObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

class CartSyncPresenter {
	/**
	 * Set once in the constructor; every callback from a load goes to this view.
	 */
	private CartView view;

	CartSyncPresenter(CartView cartView) {
		this.view = cartView;
	}

	void refreshCart() {
		this.view.onLoadStart();
		TokenRedirectObserver<GetShoppingCart.Result> disposable;
		disposable = new TokenRedirectObserver<GetShoppingCart.Result>(new DisposableObserver<GetShoppingCart.Result>() {
			@Override
			public void onNext(GetShoppingCart.Result result) {
				onCartLoaded(result);
			}

			@Override
			public void onError(Throwable e) {
				CartSyncPresenter.this.view.onLoadEnd();
				showError(e.getMessage());
			}

			@Override
			public void onComplete() {
				CartSyncPresenter.this.view.onLoadEnd();
			}
		});

		// The request runs on the io scheduler and results come back on the main thread, so every
		// CartView callback runs on the UI thread.
		new GetShoppingCart().async()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(disposable);
	}

	private void showError(String s) {
		ErrorLogger.logError(s);
		this.view.onCartLoadFailed();
	}

	private void onCartLoaded(GetShoppingCart.Result shoppingCart) {
		// The sync runs before the view hears about the cart, so local record statuses are already
		// updated when onCartReady or onCartEmpty is called.
		this.syncProjectsWithCart(shoppingCart);
		if (shoppingCart.data == null || shoppingCart.data.cartItemsGroupPackage == null || shoppingCart.data.cartItemsGroupPackage.isEmpty()) {
			this.view.onCartEmpty();
		} else {
			this.view.onCartReady(shoppingCart);
		}
	}

    /**
     * make sure both side have same data.
     */
    private void syncProjectsWithCart(GetShoppingCart.Result shoppingCart) {
        // Only records in status 1 for the current user are checked; records with any other status
        // are left alone.
        final List<Long> list = ImageRepository.listIdsByStatus(UserSession.getUserId(), 1);
        if (list == null || list.isEmpty()) {
            return;
        }

        for (long id : list) {
            boolean found = false;
            ASProjectEntity record = ImageRepository.findRecord(id);
            if (record == null) {
                continue;
            }

            // An empty or missing cart clears the guid, project guid and status of every local record.
            if (shoppingCart.data == null || shoppingCart.data.cartItemsGroupPackage == null || shoppingCart.data.cartItemsGroupPackage.isEmpty()) {
                BaseProjectHolder holder = ProjectHolderFactory.getProjectById(id);
                holder.project().setGuid("");
                holder.update();
                ImageRepository.setProjectGuid(id, "");
                ImageRepository.setStatus(id, 0);
                continue;
            }

            // Matches on projectId across every group. The break leaves only the inner loop, but
            // found stays true. For example, a record whose projectId is "p1" against cart items
            // "p2" and "p1" ends with found true.
            for (GetShoppingCart.CartItemsGroup group : shoppingCart.data.cartItemsGroupPackage) {
                for (GetShoppingCart.CartItem cartItem : group.shoppingCartItemDTOList) {
                    if (TextUtils.equals(cartItem.projectId, record.getProjectId())) {
                        found = true;
                        break;
                    }
                }
            }

            // A project absent from a non-empty cart only has its status reset; its guid and project
            // guid stay.
            if (!found) {
                ImageRepository.setStatus(id, 0);
            }
        }
    }

	/**
	 * Callbacks the presenter drives. onLoadStart comes first, and onLoadEnd closes both the
	 * success and the failure paths.
	 */
	public interface CartView {
		void onLoadStart();
		void onCartReady(GetShoppingCart.Result shoppingCart);
		void onCartEmpty();
		void onLoadEnd();
		void onCartLoadFailed();
	}
}
