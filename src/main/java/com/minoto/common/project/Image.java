/*
 * Describes one photo: its location, identifiers, stored dimensions, order and timestamps,
 * round-tripped through JSON under matching keys. createImage builds one from a local file path
 * and measures it with SizeUtils. Orientation is worked out again on each call: isPortrait calls
 * orientation, which calls getActualSize. getActualSize measures the image at imageUrl and falls
 * back to the stored width and height when a measured side is zero.
 */
package com.minoto.common.project;

import com.minoto.common.model.AsOrientation;
import com.minoto.common.spec.ImageSize;
import com.minoto.common.spec.media.UrlEncryption;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.SizeUtils;

import java.io.File;

import org.json.JSONObject;

public class Image implements Serializer<JSONObject> {

    private static final long serialVersionUID = -4544659484445244087L;
    public String id;
    public String imageUrl;
    public String thumbnailImageUrl;
    public String name;
    public String guid;
    public String encImgId; //编码信息
    public double width;
    public double height;
    public int order;
    public long shotTime;

    /**
     * Private: it is set only by createImage and deserialize and leaves the object only through
     * serialize.
     */
    private long uploadTime;

    /**
     * transient, so Java serialization skips it, and serialize leaves it out of the JSON form too.
     */
    public transient int useCount;

    /**
     * The path serves as both id and imageUrl; SizeUtils gives width at index 0 and height at
     * index 1. File.lastModified returns 0 for a missing file, so shotTime is then 0.
     */
    public static Image createImage(String path) {
        Image image = new Image();
        int[] size = SizeUtils.getImageSize(path);
        File imageFile = new File(path);
        image.id = path;
        image.imageUrl = path;
        image.guid = DeviceUtils.randomUuid();
        image.height = size[1];
        image.width = size[0];
        image.name = UrlEncryption.fileNameFromUrl(path);
        image.shotTime = imageFile.lastModified();
        image.uploadTime = System.currentTimeMillis();
        return image;
    }

    @Override
    public void deserialize(JSONObject json) throws Exception {
        id = json.optString("id");
        imageUrl = json.optString("imageUrl");
        thumbnailImageUrl = json.optString("thumbnailImageUrl");
        name = json.optString("name");
        guid = json.optString("guid");
        encImgId = json.optString("encImgId");
        width = json.optDouble("width", 0);
        height = json.optDouble("height", 0);
        order = json.optInt("order", 0);
        shotTime = json.optLong("shotTime", 0);
        uploadTime = json.optLong("uploadTime", 0);
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("imageUrl", imageUrl);
        json.put("thumbnailImageUrl", thumbnailImageUrl);
        json.put("name", name);
        json.put("guid", guid);
        json.put("encImgId", encImgId);
        json.put("width", width);
        json.put("height", height);
        json.put("order", order);
        json.put("shotTime", shotTime);
        json.put("uploadTime", uploadTime);
        return json;
    }

    public boolean isPortrait() {
        return AsOrientation.Portrait == this.orientation();
    }

    /**
     * Measures the file on every call, so orientation and isPortrait pay that cost each time.
     */
    public ImageSize getActualSize() {
        ImageSize size = null;
        int[] actualSize = SizeUtils.getActualImageSize(this.imageUrl);

        if (actualSize[0] != 0 && actualSize[1] != 0) {
            size = new ImageSize(actualSize[0], actualSize[1]);
        } else {
            // Reached when either measured side is 0; the casts truncate the stored values, so
            // 1200.7 becomes 1200.
            size = new ImageSize((int) this.width, (int) this.height);
        }

        return size;
    }

    public AsOrientation orientation() {

        AsOrientation orientation;

        ImageSize size = this.getActualSize();

        if (size.getHeight() != 0 && size.getWidth() != 0) {
            orientation = AsOrientation.orientation(size.getWidth(), size.getHeight());
        } else {
            // Reached only when the size still has a zero side; this passes the untruncated
            // doubles, which can differ, since a stored 0.6 became 0 in getActualSize.
            orientation = AsOrientation.orientation(this.width, this.height);
        }

        return orientation;
    }

}
