/*
 * Entry point for a product's making flow; subclasses supply how to start a new project and how to
 * resume a saved one.
 */
package com.minoto.uilib.model.common;

import java.io.Serializable;

/**
 * 每个类型产品真正制作的流程步骤所在模块和引导类型
 */
public abstract class ZnoProductMakeMediator implements Serializable{

    /**
     * -1 is the no-project value, the same default ProductLaunchParams uses when no uid extra is
     * present; any other uid resumes that project.
     */
    public void onStartProject(UIProduct uiProduct, long restoreProjectUid) {
        if (restoreProjectUid == -1) {
            createNewProject(uiProduct);
        } else {
            recoverOldProject(uiProduct, restoreProjectUid);
        }
    }

    /**
     * 首次制作
     *
     * @param uiProduct 产品类型
     */
    public abstract void createNewProject(UIProduct uiProduct);

    /**
     * 恢复制作
     *
     * @param uiProduct 产品类型
     */
    public abstract void recoverOldProject(UIProduct uiProduct, long projectUid);
}
