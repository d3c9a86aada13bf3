/*
 * Refreshing means registering the push token again, with a new PushTokenRegistrar for each
 * refresh call.
 */
package com.minoto.photobooks.bridge;

import com.minoto.photobooks.firebase.PushTokenRegistrar;
import com.minoto.productbase.ProductBase;

/**
 * 用于刷新内容
 *
 */
public class RefreshBridge implements ProductBase.Refreshable {
    @Override
    public void refresh() {
        new PushTokenRegistrar().register();
    }
}
