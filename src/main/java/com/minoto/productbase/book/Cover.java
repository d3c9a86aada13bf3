/*
 * A book cover made of typed containers, with its own size, background, bleed and an optional
 * backup of a photo's crop, serialized to and from JSON. Lookups walk the containers and their
 * elements in list order and return the first match. Setting the background colour also pushes it
 * into every print container.
 */
package com.minoto.productbase.book;

import android.text.TextUtils;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Serializer;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.StickerElement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cover implements Serializer<JSONObject> {
    private static final long serialVersionUID = -5361387297288134820L;
    public String id;
    public double width;
    public double height;
    /**
     * These defaults hold only for a new cover. deserialize replaces them with "" when the keys
     * are absent.
     */
    public String bgColor = "#FFFFFF";
    public String bgImageUrl = "";
    public Bleed bleed;
    public List<Container> containers = new LinkedList<>();
    public CoverBackup coverBackup;

    public String getBackgroundColor() {
        return bgColor;
    }

    /**
     * A "0x" prefix is normalized to "#", and the whole string is uppercased in that case. For
     * example, "0xff00aa" becomes "#FF00AA", while "#ff00aa" is kept as given.
     */
    public void setBackgroundColor(String color) {
        if (color.toUpperCase().startsWith("0X")) {
            color = color.toUpperCase().replace("0X", "#");
        }
        bgColor = color;
        // Only containers whose backend is marked for print receive the colour. The cover-level
        // bgColor is set either way.
        for (Container cont : containers) {
            if (cont.backend.isPrint) {
                cont.bgColor = color;
            }
        }
    }

    /**
     * Matches the element type string exactly across all containers and returns every match, in
     * container order and then element order.
     */
    public List<BaseElement> findElements(String elementType) {
        List<BaseElement> ret = new ArrayList<>();
        for (Container container : containers) {
            for (BaseElement element : container.elements) {
                if (TextUtils.equals(element.type, elementType.toString())) {
                    ret.add(element);
                }
            }
        }
        return ret;
    }

    /**
     * Returns the first photo element in any container, whether or not it holds an image.
     */
    public PhotoElement findPhotoElement() {
        for (Container container : containers) {
            for (BaseElement element : container.elements) {
                if (element.isPhotoElement()) {
                    return (PhotoElement) element;
                }
            }
        }
        return null;
    }

    public StickerElement findStickerElement() {
        for (Container container : containers) {
            StickerElement element = container.getStickerElement();
            if (element != null) {
                return element;
            }
        }
        return null;
    }

    @Override
    public void deserialize(JSONObject obj) throws Exception {
        id = obj.optString("id");
        width = obj.optDouble("width");
        height = obj.optDouble("height");
        bgColor = obj.optString("bgColor");
        bgImageUrl = obj.optString("bgImageUrl");

        JSONObject coverBackupObj = obj.optJSONObject("coverBackup");
        if (coverBackupObj != null) {
            coverBackup = new CoverBackup();
            coverBackup.deserialize(coverBackupObj);
        }

        JSONObject bleedObj = obj.optJSONObject("bleed");
        if (bleedObj != null) {
            bleed = new Bleed();
            bleed.deserialize(bleedObj);
        }

        // Containers are replaced rather than merged, and each one is rebuilt through
        // Container.deserialize in array order.
        containers.clear();
        JSONArray containerArray = obj.optJSONArray("containers");
        if (containerArray != null) {
            for (int i = 0; i < containerArray.length(); ++i) {
                JSONObject containerObj = containerArray.optJSONObject(i);
                Container cont = new Container();
                cont.deserialize(containerObj);
                containers.add(cont);
            }
        }
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("width", width);
        obj.put("height", height);
        obj.put("bgColor", bgColor);
        obj.put("bgImageUrl", bgImageUrl);

        if (coverBackup != null) {
            obj.put("coverBackup", coverBackup.serialize());
        }

        if (bleed != null) {
            obj.put("bleed", bleed.serialize());
        }

        obj.put("containers", extendSerializeContainers());

        return obj;
    }

    private JSONArray extendSerializeContainers() throws Exception {
        JSONArray array = new JSONArray();
        for (Container cont : containers) {
            array.put(cont.serialize());
        }
        return array;
    }

    /**
     * The first Full (or, in spineContainer, Spine) container in list order, or null. This matches
     * the holder's full and spine lookups.
     */
    public Container fullContainer() {
        for (Container cont : containers) {
            if (cont.isFullContainer())
                return cont;
        }
        return null;
    }

    public Container spineContainer() {
        for (Container cont : containers) {
            if (cont.isSpineContainer())
                return cont;
        }
        return null;
    }

}
