/*
 * Base adapter holding the photo element currently being edited and handing out index providers
 * tied to it. Subclasses implement swapPhotos; onPhotoIndexChanged does nothing here.
 */
package com.minoto.productbase.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.project.element.PhotoElement;
import com.minoto.uilib.widget.element.ElementIndexProvider;

/**
 * Adapter for recycler view supporting photo index change on selected photo element
 * */
public abstract class PhotoSwappableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private PhotoElement currentPhoto;

    PhotoElement getCurrentPhoto() {
        return currentPhoto;
    }

    void setCurrentPhoto(PhotoElement currentPhoto) {
        this.currentPhoto = currentPhoto;
    }

    /**
     * The provider reads currentPhoto on each call, so it sees later setCurrentPhoto changes,
     * while its index stays fixed.
     */
    protected ElementIndexProvider createPhotoHolder(final int index) {
        return new ElementIndexProvider() {
            @Override
            public PhotoElement getPhotoElement() {
                return currentPhoto;
            }

            @Override
            public int getIndex() {
                return index;
            }
        };
    }

    protected void onPhotoIndexChanged(int newPhotoIndex) {

    }

    public abstract void swapPhotos(PhotoElement a, PhotoElement b);
}
