/*
 * Serializable callback that receives the product size the user selected.
 */
package com.minoto.productbase.model.project;

import com.minoto.productbase.model.ASProductSizeVo;

import java.io.Serializable;

public interface ProjectOnSelectSizeAction extends Serializable {

    void onSelectSize(ASProductSizeVo selectedItem);

}
