/*
 * Serializable callback that receives the chosen album images together with extra string key-value
 * information.
 */
package com.minoto.productbase.model.project;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public interface ProjectOnSelectPhotosAction extends Serializable {
    void onSelectPhotos(List<AlbumImageVO> data, HashMap<String, String> exInfo);
}
