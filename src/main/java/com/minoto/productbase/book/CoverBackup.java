/*
 * Saves and reapplies a photo element's rotation and crop corners, with the image URL kept
 * alongside, and persists them as JSON. Missing numeric keys deserialize to 0 and a missing URL to
 * "".
 */
package com.minoto.productbase.book;

import com.minoto.common.project.Serializer;
import com.minoto.common.project.element.PhotoElement;

import org.json.JSONObject;

public class CoverBackup implements Serializer<JSONObject> {
    private static final long serialVersionUID = -758654880847559731L;
    public int imgRot;
    public String imageUrl;
    public double cropLUX;
    public double cropLUY;
    public double cropRLX;
    public double cropRLY;

    @Override
    public void deserialize(JSONObject obj) throws Exception {
        imgRot = obj.optInt("imgRot", 0);
        imageUrl = obj.optString("imageUrl");
        cropLUX = obj.optDouble("cropLUX", 0);
        cropLUY = obj.optDouble("cropLUY", 0);
        cropRLX = obj.optDouble("cropRLX", 0);
        cropRLY = obj.optDouble("cropRLY", 0);
    }

    @Override public JSONObject serialize() throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("imgRot", imgRot);
        obj.put("imageUrl", imageUrl);
        obj.put("cropLUX", cropLUX);
        obj.put("cropLUY", cropLUY);
        obj.put("cropRLX", cropRLX);
        obj.put("cropRLY", cropRLY);
        return obj;
    }

    /**
     * A photo without an image is recorded with an empty URL rather than null.
     */
    public void backup(PhotoElement photo) {
        imageUrl = (photo.image() == null) ? "" : photo.image().imageUrl;
        imgRot = photo.imgRot;
        cropLUX = photo.cropLUX;
        cropLUY = photo.cropLUY;
        cropRLX = photo.cropRLX;
        cropRLY = photo.cropRLY;
    }

    /**
     * Only rotation and the four crop values are written back to the photo. The stored imageUrl is
     * not applied here.
     */
    public void restore(PhotoElement photo) {
        photo.imgRot = imgRot;
        photo.cropLUX = cropLUX;
        photo.cropLUY = cropLUY;
        photo.cropRLX = cropRLX;
        photo.cropRLY = cropRLY;
    }

}
