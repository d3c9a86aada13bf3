/*
 * Hook called with the chosen UIProduct when a product is selected.
 */
package com.minoto.uilib.model.common;

import java.io.Serializable;

/**
 * 在选择产品时需要拦截处理的逻辑
 */
public interface SelectProductInterceptor extends Serializable {
    void onSelectProduct(UIProduct uiProduct);
}
