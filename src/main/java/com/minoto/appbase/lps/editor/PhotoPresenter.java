package com.minoto.appbase.lps.editor;

import android.graphics.Bitmap;

import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ProjectRef;

public class PhotoPresenter {
	public interface PhotoView {

		public void showMissingPhotosAlert(LpsProjectHolder holder, AsSpec spec, int photoCount, int emptyCount);

		public void addToCart(LpsProjectHolder holder, AsSpec spec);

		public void openCart();

	}

	private PhotoView view;
	
	private ProjectRef<LpsProjectHolder> projectSource;
	
	public PhotoPresenter(PhotoView photoView, ProjectRef<LpsProjectHolder> projectRef) {
		this.view = photoView;
		this.projectSource = projectRef;
	}

	/**
	 * Projects in the cart open the cart. If the project image is empty or any photo element is
	 * empty, the view shows the missing-photos alert instead of adding to the cart.
	 */
	public void addToCart() {
		if (projectSource.isInCart()) {
			view.openCart();
			return;
		}
		LpsProjectHolder holder = projectSource.getProject();
		
		int emptyCount = holder.project().emptyPhotoElementCount();
		boolean isEmpty = holder.project().isEmptyImage() || emptyCount > 0;
		if (isEmpty) {
			int photoCount  = holder.findPhotoElements().size();
			view.showMissingPhotosAlert(holder, projectSource.getSpec(), photoCount, emptyCount);	
		} else {
			view.addToCart(holder, projectSource.getSpec());
		}
	}

	public void saveThumbnail(Bitmap image) {
		ImageRepository.saveBitmap(projectSource.getId(), image);
		// The bitmap is recycled after saving, so callers must not draw or reuse it after this
		// call.
		image.recycle();
	}

}
