/*
 * Serializable description of a product for the UI, holding display data, product codes and the
 * classes that carry out its making flow, version patch and selection hook. startProject creates a
 * fresh instance of makeMediatorClass and hands it this product and a project uid.
 */
package com.minoto.uilib.model.common;

import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;

import java.io.Serializable;
import java.util.HashSet;

/**
 * ui层用到的产品描述信息
 */

public class UIProduct implements Serializable {
    private static final long serialVersionUID = 5881065003365186796L;
    public CharSequence title;
    public int imageResId;
    public ProductType productType;
    //有折扣的尺寸
    public HashSet<String> discountSizes;
    //原来的价格格式化模板
    public String originPriceFormat;
    //制作端方案
    public Class<? extends ZnoProductMakeMediator> makeMediatorClass;
    public Class<? extends VersionUpgradePatch> productVersionPatch;
    //产品编码
    public String productCode;
    //web上的产品编码
    public String webProductCode;
    //是否是maker的产品
    public boolean isMakerPlanProduct;
    //是否是new
    public boolean isNew;
    //选择产品时的拦截处理
    public Class<? extends SelectProductInterceptor> selectProductInterceptor;

    /**
     * Passing -1 starts a new project through the mediator, any other uid resumes it; a null class
     * does nothing, and any failure, including a class without a usable no-argument constructor,
     * is logged and not rethrown.
     */
    public void startProject(long uidPk) {
        if (makeMediatorClass != null) {
            try {
                makeMediatorClass.newInstance().onStartProject(this, uidPk);
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
    }
}
