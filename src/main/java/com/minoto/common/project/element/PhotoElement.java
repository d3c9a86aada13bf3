/*
 * Places an image in a page slot with rotation, flip, crop, border and style. The live Image
 * object is held separately from its serialized ids and is reference-counted through useCount:
 * setImage increments the count, and releaseImage decrements it and clears every image-related
 * value. Crop values are recomputed through CropCalculator from the image's pixel size, the
 * rotation and the element's width and height. This happens on demand and again whenever the
 * parent page is resized.
 */
package com.minoto.common.project.element;

import android.text.TextUtils;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Border;
import com.minoto.common.project.Image;
import com.minoto.common.spec.ImageSize;
import com.minoto.common.spec.NormalizedRect;
import com.minoto.common.spec.media.CropCalculator;
import com.minoto.common.utils.AsBitmapUtils;

import org.json.JSONObject;

public class PhotoElement extends BaseElement {
	
	private static final long serialVersionUID = 2510730696489521061L;
	/**
	 * Transient, so it is not part of Java serialization. imageid and encImgId hold the persisted
	 * link to it.
	 */
	private transient Image image;
	private String imageid;
	public String maskId;
	public int imgRot;
	public boolean imgFlip=false;
	/**
	 * The four crop values map to NormalizedRect left, top, right and bottom, in that order.
	 */
	public double cropLUX;
	public double cropLUY;
	public double cropRLX;
	public double cropRLY;
	private Border border=new Border();
	private Style style = new Style();
	private String encImgId;
	
	@Override
	public void deserialize(JSONObject input) throws Exception{
		super.deserialize(input);
		
		imgRot = input.optInt("imgRot",0);
		imgFlip = input.optBoolean("imgFlip");
		
		cropLUX = input.optDouble("cropLUX", 0d);
		cropLUY = input.optDouble("cropLUY", 0d);
		cropRLX = input.optDouble("cropRLX", 0d);
		cropRLY = input.optDouble("cropRLY", 0d);
		
		imageid = input.optString("imageid");
		
		// Accepts the key with either capitalization, and "imageid" wins when both are present.
		if(TextUtils.isEmpty(imageid)){
			imageid=input.optString("imageId");
		}
		
		encImgId = input.optString("encImgId");
		
		maskId = input.optString("maskId");
		
		JSONObject borderJson = input.optJSONObject("border");
		
		// When there is no "border" object, the existing Border is kept unchanged.
		if(borderJson!=null){
			border = new Border();
			border.deserialize(borderJson);
		}
		
		JSONObject styleJson = input.optJSONObject("style");
		
		// Style is read into the existing instance, so keys missing from the JSON get Style's
		// deserialize defaults.
		if(styleJson!=null)
			style.deserialize(styleJson);
	}
	
	@Override
	public JSONObject serialize() throws Exception{
		
		// Refreshes imageid and encImgId from the attached Image before writing. With no Image
		// attached, both are written as empty strings.
		this.setRelateImage();
		JSONObject output = super.serialize();
		
		output.put("imgRot", imgRot);
		output.put("maskId", maskId);
		output.put("imgFlip", imgFlip);
		
		output.put("cropLUX", cropLUX);
		output.put("cropLUY", cropLUY);
		output.put("cropRLX", cropRLX);
		output.put("cropRLY", cropRLY);
		
		output.put("imageid",imageid);
		output.put("encImgId", encImgId);
		
		if(border!=null){
			output.put("border", border.serialize());
		}
		
		if(style!=null)
			output.put("style", style.serialize());
		
		return output;
	}
	
	/**
	 * The old image is released first, which decrements its count and also resets rotation, flip
	 * and crop to zero. Passing the same image again therefore leaves its count unchanged but
	 * still clears the crop.
	 */
	public void setImage(Image image) {
		if(this.image != null) {
			this.releaseImage();	
		}
		this.image = image;
		if(image != null) {
			image.useCount ++;
		}
		
		imageid = image == null ? "" : image.id;
		encImgId = image!=null?image.encImgId:"";
	}
	
	public void copyImageFrom(PhotoElement src){
		this.setImage(src.image);
		
		// Crop and rotation are copied only when the source actually had an image. Otherwise the
		// values reset by the release stay at zero.
		if(this.isExistImage()){
			copyCropAttributesFrom(src);
		}
	}
	
	public void copyCropAttributesFrom(PhotoElement src){
		imgRot = src.imgRot;
		imgFlip = src.imgFlip;
		cropLUX = src.cropLUX;
		cropLUY = src.cropLUY;
		cropRLX = src.cropRLX;
		cropRLY = src.cropRLY;
	}
	
	public void resetExifImgRot(){
		if(!this.isExistImage())
			return;
		
		imgRot = AsBitmapUtils.getExifRotation(image.imageUrl);
		
		// Reduces the rotation to the 0–359 range, for example 450 becomes 90.
		if(imgRot>=360){
			imgRot%=360;
		}
	}
	
	public void resetCropValue(){
		if(!this.isExistImage())
			return;
		
		// The image's width and height are truncated to int before the crop is fitted to this
		// element's width and height at the current rotation.
		NormalizedRect crop=CropCalculator.cropForSize(new ImageSize((int)image.width,(int) image.height), imgRot, width, height);
		this.cropLUX=crop.left;
		this.cropLUY=crop.top;
		this.cropRLX=crop.right;
		this.cropRLY=crop.bottom;
	}
	
	/**
	 * Unlike resetCropValue, this starts from the current crop values and adjusts them for the
	 * present element size and rotation.
	 */
	public void matchOldCropValue(){
		
		if(image==null){
			return;
		}
		
		NormalizedRect crop = CropCalculator.computeCrop(new ImageSize((int)image.width, (int)image.height), imgRot, this.width, this.height
				, this.cropLUX, this.cropLUY, this.cropRLX, this.cropRLY);
		this.cropLUX = crop.left;
		this.cropLUY = crop.top;
		this.cropRLX = crop.right;
		this.cropRLY = crop.bottom;
		
	} 
	
	public void setRelateImage(){
		imageid = image == null ? "" : image.id;
		this.encImgId = image!=null?image.encImgId:"";
	}
	
	/**
	 * Clears the ids and all crop and rotation state even when no image is attached. The use count
	 * is decremented only when an image is actually held.
	 */
	public void releaseImage(){
		this.imageid="";
		this.encImgId = "";
		this.imgRot = 0;
		this.imgFlip = false;
		this.cropLUX = 0d;
		this.cropLUY = 0d;
		this.cropRLX = 0d;
		this.cropRLY=0d;
		if(this.image!=null){
			this.image.useCount--;
			this.image=null;
		}
	}
	
	public String imageId() {
		return this.imageid;
	}
	
	public boolean isExistImage(){
		return this.image!=null;
	}
	
	public Image image() {
		return this.image;
	}

	/**
	 * The crop is recomputed only after the base class has applied the new page size, so it fits
	 * the element's updated dimensions.
	 */
	@Override
	public void notifyParentSizeChanged(double pageWidth, double pageHeight) {
		super.notifyParentSizeChanged(pageWidth,pageHeight);
		
		matchOldCropValue();
	}
  
}
