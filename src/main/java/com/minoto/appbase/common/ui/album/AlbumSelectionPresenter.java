/*
 * Copies the given images into a list, puts the view into selection mode with a limit of four and
 * no count, shows the list, and sets the toolbar title to the number of photos with a "next"
 * action label. Nothing here changes the list after attach, so confirm hands back the images that
 * attach received, in their original order.
 */
package com.minoto.appbase.common.ui.album;

import com.minoto.appbase.R;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.model.project.AlbumImageVO;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class AlbumSelectionPresenter {

    private AlbumSelectionView view;
    private ArrayList<AlbumImageVO> selectedImages = new ArrayList<>();

    public interface AlbumSelectionView{
        void setSelectionMode(int max, boolean showCount);
        void setToolbarTitle(String title);
        void returnSelection(LinkedHashSet<AlbumImageVO> images);
        void showImages(List<AlbumImageVO> images);
        void setActionText(String txt);
    }

    public void attach(AlbumSelectionView view, LinkedHashSet<AlbumImageVO> paths){
        this.view = view;
        // Appends rather than replaces, so a second attach adds to the images from the first.
        this.selectedImages.addAll(paths);
        this.view.setSelectionMode(4, false);
        this.view.showImages(selectedImages);
        updateToolbar();
    }

    private void updateToolbar(){
        String selectedText = StringResources.getFormattedString(R.string.n_photos_selected, selectedImages.size());
        view.setToolbarTitle(selectedText);
        view.setActionText(StringResources.getString2(R.string.next));
    }

    public void confirm(){
        // A new LinkedHashSet is built on each call, so the view receives its own set in list
        // order.
        view.returnSelection(new LinkedHashSet<AlbumImageVO>(selectedImages));
    }

}
