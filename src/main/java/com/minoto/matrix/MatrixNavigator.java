/*
 * Holds one process-wide navigator, stored by setInstance and read by getInstance. Its subclass
 * supplies an intent factory for the product intro and cart screens, and a launcher for the
 * editor. getInstance returns null until setInstance has been called, so callers such as the main
 * activity's info button depend on it being set first.
 */
package com.minoto.matrix;

import android.content.Context;
import android.content.Intent;

import com.minoto.common.ProductType;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.productbase.cart.MessageCallback;
import com.minoto.uilib.model.task.HolderTaskRunner;
import com.minoto.uilib.model.order.ShoppingCartRequests;

public abstract class MatrixNavigator {
    private static MatrixNavigator instance;

    public abstract IntentFactory getIntentFactory();

    public abstract ProjectLauncher getLauncher();

    public static void setInstance(MatrixNavigator navigator){
        instance = navigator;
    }

    public static MatrixNavigator getInstance(){
        return instance;
    }

    public interface IntentFactory{
        Intent createProductIntroIntent(Context context, ProductType productType, boolean isEdit);

        Intent createCartIntent(Context context, boolean isPreview);
    }

    public interface ProjectLauncher{
        void launchEditor(Context context, BaseProjectHolder holder, HolderTaskRunner.SyncTask taskRunner, ShoppingCartRequests.RequestFactory storeValidateListener, MessageCallback messageCallback);
    }

}
