/*
 * Adds one project to the shopping cart in three asynchronous stages. First ImageUploadHelper
 * uploads the holder's images. Then HolderTaskRunner runs a product-image task and a refresh task
 * whose save result arrives in an inner observer. Finally, that observer builds an add-item
 * request from the saved project's guid. The instance itself is the last observer: a cart result
 * marks a draft record and reports the project guid through MessageCallback. The callback field is
 * only assigned once uploading finishes, so the observer methods depend on that order.
 */
package com.minoto.productbase.cart;

import android.content.Context;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Image;
import com.minoto.common.project.ImageRepository;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.network.service.SaveJsonProject;
import com.minoto.productbase.ProductBase;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.productbase.upload.ImageUploadHelper;
import com.minoto.productbase.upload.UploadImageCache;
import com.minoto.uilib.model.task.HolderTaskRunner;
import com.minoto.uilib.model.order.ShoppingCartRequests;

import io.reactivex.observers.DisposableObserver;

/**
 * Contains the steps needed to add a single cart item: upload its images,
 * save the project and add it to the shopping cart.
 */
public class AddToCartObserver extends DisposableObserver
{
    private Context context;

    private BaseProjectHolder projectHolder;
    private MessageCallback callback;

    public AddToCartObserver(Context context, BaseProjectHolder projectHolder)
    {
        this.context = context;
        this.projectHolder = projectHolder;
    }

    /**
     * Passing a null factory makes the later cart request use RequestFactory.DEFAULT.
     */
    public void uploadAndAddToCart(HolderTaskRunner.SyncTask sync, MessageCallback callback)
    {
        uploadAndAddToCart(sync, null, callback);
    }

    public void uploadAndAddToCart(HolderTaskRunner.SyncTask sync, ShoppingCartRequests.RequestFactory requestFactory, MessageCallback callback)
    {
        ImageUploadHelper helper = new ImageUploadHelper(context);
        helper.uploadHolder(projectHolder, new UploadImageCache.UploadCallback()
        {
            @Override
            public void onProgress(int uploads, int images)
            {
            }

            @Override
            public void onCountKnown(int images)
            {
                // Progress is shown once the number of images is known and hidden on a missing
                // image or when the cart request ends.
                ProductBase.getInstance().getUiHelper().showProgress();
            }

            @Override
            public void onMissingImage(Image image)
            {
                ProductBase.getInstance().getUiHelper().hideProgress();
            }

            @Override
            public void onFinished()
            {
                // The save and cart stages begin only after every upload has finished.
                saveProjectAndAdd(sync, requestFactory, callback);
            }
        });
    }

    private void saveProjectAndAdd(HolderTaskRunner.SyncTask sync, final ShoppingCartRequests.RequestFactory requestFactory, MessageCallback callback)
    {
        // The field lets the inner save observer and this object's onNext and onError reach the
        // same callback.
        this.callback = callback;

        // Save project on success, then add to cart
        projectHolder.project().trimImages();
        HolderTaskRunner.ProductImageTask productImageTask = new HolderTaskRunner.ProductImageTask(projectHolder);
        // The save observer is wrapped in TokenRedirectObserver, and its onNext starts the cart
        // request.
        HolderTaskRunner.HolderRefreshTask refreshTask = new HolderTaskRunner.HolderRefreshTask(projectHolder, new TokenRedirectObserver<>(new DisposableObserver<SaveJsonProject.Result>()
        {
            @Override
            public void onNext(SaveJsonProject.Result saveResult)
            {
                addToCartAfterSave(saveResult);
            }

            public void addToCartAfterSave(SaveJsonProject.Result saveResult)
            {
                ShoppingCartRequests.RequestFactory factory = requestFactory == null
                        ? ShoppingCartRequests.RequestFactory.DEFAULT
                        : requestFactory;
                // The request uses the guid from the save response, not any id held locally.
                AddShoppingCartItem.RequestData request = factory.shoppingCartRequestData(saveResult.data.guid);

                // This object receives the cart result. The ErrorForwardingObserver around it
                // consumes SkuInvalidException with a dialog, so onError here does not see that
                // case.
                TokenRedirectObserver<GetShoppingCart.Result> observer = new TokenRedirectObserver<>(AddToCartObserver.this);
                ShoppingCartRequests.addItem(request, new ErrorForwardingObserver<>(observer));
            }

            @Override
            public void onError(Throwable e)
            {
                // A failed save ends the flow: progress is hidden, the callback is told, and the
                // error is logged.
                hideProgress();
                AddToCartObserver.this.callback.onFailure(e);
                ErrorLogger.logError(e);
            }

            @Override
            public void onComplete()
            {
            }
        }));

        HolderTaskRunner.run(sync, productImageTask, refreshTask);
    }

    /**
     * Convenience overload that syncs through a HolderSyncTask for the same holder and uses the
     * default request factory.
     */
    public void uploadAndAddToCart(MessageCallback callback)
    {
        uploadAndAddToCart(new HolderTaskRunner.HolderSyncTask(projectHolder), callback);
    }

    @Override
    public void onNext(Object result)
    {
        // The cast relies on this observer being subscribed only to the add-item request built in
        // addToCartAfterSave.
        handleResult((GetShoppingCart.Result) result);
    }

    public void handleResult(GetShoppingCart.Result value)
    {
        if (ImageRepository.isDraft(projectHolder.uidpk))
        {
            // Status 1 is the mark that RemoveCartItemTask later resets to 0 when the item leaves
            // the cart.
            ImageRepository.setStatus(projectHolder.uidpk, 1);
        }

        // The callback gets the project guid of the record, not a value from the cart response.
        callback.onMessage(ImageRepository.getProjectGuid(projectHolder.uidpk));
    }

    @Override
    public void onError(Throwable value)
    {
        // The callback hears about the failure before progress is hidden.
        callback.onFailure(value);
        hideProgress();
    }

    @Override
    public void onComplete()
    {
        hideProgress();
    }

    private void hideProgress()
    {
        ProductBase.getInstance().getUiHelper().hideProgress();
    }
}
