/*
 * Serializable source of the list of product sizes offered for a project.
 */
package com.minoto.productbase.model.project;

import com.minoto.productbase.model.ASProductSizeVo;

import java.io.Serializable;
import java.util.ArrayList;

public interface ProjectSizesProvider extends Serializable {

    ArrayList<ASProductSizeVo> getSizes();

}
