package com.minoto.book.model;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;

/**
 * Assigns an image to a single element identified by id.
 */
public final class ElementImageAssigner {

	private BookProjectHolder projectHolder;

	public ElementImageAssigner(BookProjectHolder projectHolder) {
		this.projectHolder = projectHolder;
	}

	/**
	 * Assign an image to an element with the given id. Returns true when the element was found
	 * and an image was assigned.
	 */
	public boolean assignImageToElement(String elementId, String imagePath) {
		// The image is found or added to the project before the element is checked, so it stays
		// registered even when false is returned.
		Image image = projectHolder.project().findImageByUrl(imagePath);
		if (image == null) {
			image = projectHolder.project().addImage(imagePath);
		}

		BaseElement element = projectHolder.project().findElementById(elementId);
		// Only photo and cameo elements accept an image. An unknown id also returns false.
		if (element == null || !(element.isPhotoElement() || element.isCameoElement())) {
			return false;
		}

		PhotoElement photoElement = (PhotoElement) element;
		photoElement.setImage(image);
		// Rotation and crop from the previous image do not carry over.
		photoElement.resetExifImgRot();
		photoElement.resetCropValue();
		return true;
	}
}
