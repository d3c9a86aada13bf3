/*
 * A serializable comparator of AlbumImageVO, so an ordering can travel inside an intent.
 */
package com.minoto.productbase.ui.model;

import com.minoto.productbase.model.project.AlbumImageVO;

import java.io.Serializable;
import java.util.Comparator;

public interface SelectPhotosOrderBy extends Serializable, Comparator<AlbumImageVO> {

}
