/*
 * Sorts album images ascending by the natural order of their date field; a null date on vo1 throws
 * when compare runs.
 */
package com.minoto.productbase.ui.model;

import com.minoto.productbase.model.project.AlbumImageVO;

public class SelectPhotosOrderByDateAsc implements SelectPhotosOrderBy {
    private static final long serialVersionUID = -6618884885585452238L;

    public SelectPhotosOrderByDateAsc() {
    }

    @Override
    public int compare(final AlbumImageVO vo1, final AlbumImageVO vo2) {
        return vo1.date.compareTo(vo2.date);
    }

}
