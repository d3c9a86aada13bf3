/*
 * Hook that checks a product's local data after an app version change and tells the observer
 * whether to remove or upgrade it.
 */
package com.minoto.uilib.model.common;

import io.reactivex.Observer;

import java.io.Serializable;

/**
 * 针对于app版本之间变化，需要对本地数据进行兼容处理
 */
public interface VersionUpgradePatch extends Serializable {

    /**
     * @param uiProduct              产品信息
     * @param patchActionObservable  接收处理动作
     */
    void onPatch(UIProduct uiProduct, Observer<PatchAction> patchActionObservable);

    public static enum PatchAction {
        REMOVE, UPGRADE
    }
}
