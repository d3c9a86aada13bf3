/*
 * Opens a project by uploading it and adding it to the cart.
 */
package com.minoto.photobooks.bridge;

import android.content.Context;

import com.minoto.common.project.BaseProjectHolder;
import com.minoto.matrix.MatrixNavigator;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.cart.MessageCallback;
import com.minoto.uilib.model.task.HolderTaskRunner;
import com.minoto.uilib.model.order.ShoppingCartRequests;

public class ProjectEditorLauncher implements MatrixNavigator.ProjectLauncher {
    @Override
    public void launchEditor(Context context, BaseProjectHolder project, HolderTaskRunner.SyncTask task, ShoppingCartRequests.RequestFactory finish, MessageCallback authRetry) {
        // A new observer is bound to this context and project on each call. The task, request
        // factory and auth-retry callback go to it as they were received.
        AddToCartObserver cartObserver = new AddToCartObserver(context, project);
        cartObserver.uploadAndAddToCart(task, finish, authRetry);
    }
}
