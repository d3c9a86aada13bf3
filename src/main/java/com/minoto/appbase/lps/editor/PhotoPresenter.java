package com.minoto.appbase.lps.editor;

import android.graphics.Bitmap;

import com.minoto.appbase.lps.model.LpsProjectHolder;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.spec.AsSpec;
import com.minoto.productbase.model.ProjectRef;

public class PhotoPresenter {
	public interface PhotoView {

		public void showPhotoCount(LpsProjectHolder holder, AsSpec spec, int phototCount, int emptyCount);

		public void showPhotoEditor(LpsProjectHolder holder, AsSpec spec);

		public void showNoPhoto();

	}

	private PhotoView view;
	
	private ProjectRef<LpsProjectHolder> projectSource;
	
	public PhotoPresenter(PhotoView photoView, ProjectRef<LpsProjectHolder> projectRef) {
		this.view = photoView;
		this.projectSource = projectRef;
	}

	/**
	 * Projects in the cart never open the editor. If the project image is empty or any photo element is
	 * empty, the view shows counts instead of the editor.
	 */
	public void openPhotoEditor() {
		if (projectSource.isInCart()) {
			view.showNoPhoto();
			return;
		}
		LpsProjectHolder holder = projectSource.getProject();
		
		int emptyCount = holder.project().emptyPhotoElementCount();
		boolean isEmpty = holder.project().isEmptyImage() || emptyCount > 0;
		if (isEmpty) {
			int photoCount  = holder.findPhotoElements().size();
			view.showPhotoCount(holder, projectSource.getSpec(), photoCount, emptyCount);	
		} else {
			view.showPhotoEditor(holder, projectSource.getSpec());
		}
	}

	public void savePhoto(Bitmap image) {
		ImageRepository.saveBitmap(projectSource.getId(), image);
		// The bitmap is recycled after saving, so callers must not draw or reuse it after this
		// call.
		image.recycle();
	}

}
