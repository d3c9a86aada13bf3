/*
 * A rectangular region of a book cover, holding typed elements plus optional backend, template and
 * bleed data, with JSON round-tripping. applyTemplate rebuilds the element list from a template
 * spread: it positions each element by its proportional fields against this container's size and
 * carries existing photos over by photo order. useImages and useText then fill the current photo
 * and text elements in place. The Full, Front and Spine type strings are what other code uses to
 * pick containers out of a cover.
 */
package com.minoto.productbase.book;

import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.project.Backend;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.Image;
import com.minoto.common.project.Serializer;
import com.minoto.common.project.Template;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.StickerElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsBaseElement;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.LocaleHelper;
import com.minoto.productbase.model.template.TemplateSpreadInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Container implements Serializer<JSONObject> {
    private static final long serialVersionUID = -2070250319552137955L;
    public String id;
    /**
     * In the same units as the template proportions are scaled into: element sizes and positions
     * are fractions of width and height.
     */
    public double width;
    public double height;
    public String type;
    public Backend backend;
    public Template template;
    public Bleed bleed;
    public String bgColor;
    public List<BaseElement> elements = new LinkedList<>();

    /**
     * The comparisons are exact and case-sensitive, and a null type matches none of the three.
     */
    public boolean isFullContainer() {
        return TextUtils.equals("Full", type);
    }

    public boolean isFrontContainer() {
        return TextUtils.equals("Front", type);
    }

    public boolean isSpineContainer() {
        return TextUtils.equals("Spine", type);
    }

    @Override
    public void deserialize(JSONObject obj) throws Exception {
        // optDouble yields NaN for a missing key and optString yields "", so absent fields do not
        // become null.
        width = obj.optDouble("width");
        height = obj.optDouble("height");
        type = obj.optString("type");
        id = obj.optString("id");
        bgColor = obj.optString("bgColor");

        // Nested objects are rebuilt only when present. If the key is absent, the existing
        // backend, template or bleed value stays as it was.
        JSONObject backendObj = obj.optJSONObject("backend");
        if (backendObj != null) {
            backend = new Backend();
            backend.deserialize(backendObj);
        }

        JSONObject tempObj = obj.optJSONObject("template");
        if (tempObj != null) {
            template = new Template();
            template.deserialize(tempObj);
        }

        JSONObject bleedObj = obj.optJSONObject("bleed");
        if (bleedObj != null) {
            bleed = new Bleed();
            bleed.deserialize(bleedObj);
        }

        extendDeserializeElements(obj.optJSONArray("elements"));
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("width", width);
        obj.put("height", height);
        obj.put("type", type);
        obj.put("id", id);
        obj.put("bgColor", bgColor);
        if (backend != null) {
            obj.put("backend", backend.serialize());
        }
        if (template != null) {
            obj.put("template", template.serialize());
        }
        if (bleed != null) {
            obj.put("bleed", bleed.serialize());
        }

        obj.put("elements", extendSerializeElements());
        return obj;
    }

    /**
     * The current elements are discarded first, and entries the factory cannot build (null) are
     * skipped. getJSONObject throws if an item is not an object, which aborts deserialization.
     */
    private void extendDeserializeElements(JSONArray array) throws Exception {
        elements.clear();
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject obj = array.getJSONObject(i);
                BaseElement element = ElementFactory.fromJson(obj);
                if (element != null) {
                    elements.add(element);
                }
            }
        }

    }

    private JSONArray extendSerializeElements() throws Exception {
        JSONArray array = new JSONArray();
        for (BaseElement element : elements) {
            array.put(element.serialize());
        }
        return array;
    }

    /**
     * A null spread leaves everything unchanged. The photo elements are captured before the list
     * is cleared so their images can be carried over into the new layout.
     */
    public void applyTemplate(TemplateSpreadInfo spreadInfo) {
        if (spreadInfo == null)
            return;
        List<PhotoElement> arr = getPhotoElements();
        elements.clear();
        List<AsBaseElement> spreadElements = spreadInfo.spread.elements();
        int photoIndex = 0;
        for (int i = 0; i < spreadElements.size(); ++i) {
            AsBaseElement el = spreadElements.get(i);
            BaseElement element = ElementFactory.createElement(el.getType());
            element.fromXmlElement(el);
            if (element.isTextElement()) {
                // Text elements get a Japanese font only when the app locale's language is "ja".
                // Other locales keep the font from the template.
                Locale locale = LocaleHelper.getAppLocale(AppContext.getApplication());
                if ("ja".equalsIgnoreCase(locale.getLanguage())) {
                    ((TextElement)element).setFontFamily("MotoyaLCedar");
                }
            }
            // A fresh id is assigned, so every application of a template produces new element ids.
            element.id = DeviceUtils.randomUuid();
            // The template gives fractions of the container. For example, pw 0.5 with width 1000
            // gives a width of 500, and px 0.1 gives x 100.
            element.width = element.pw * width;
            element.height = element.ph * height;
            element.x = element.px * width;
            element.y = element.py * height;
            if (element.isPhotoElement()) {
                // photoIndex counts only photo elements. The old photo taken is the one at the
                // same photo position.
                if (arr != null && photoIndex < arr.size()) {
                    // Old photos without an image are skipped, but photoIndex still advances, so
                    // the pairing stays by position. Extra new photo slots stay empty.
                    if (arr.get(photoIndex).isExistImage()) {
                        PhotoElement photoElement = (PhotoElement)element;
                        photoElement.copyImageFrom(arr.get(photoIndex));
                        photoElement.matchOldCropValue();
                    }
                }
                ++photoIndex;
            }
            elements.add(element);
        }

        // The old photo elements release their images only after copying is done, and they are no
        // longer in the list.
        if (arr != null) {
            for (PhotoElement pe : arr)
                pe.releaseImage();
        }

        // The template is created on demand so that its guid can record which spread was applied.
        if (template == null)
            template = new Template();
        template.tplGuid = spreadInfo.code;
    }

    /**
     * Pairs images with photo elements in order and stops at the shorter list. For example, 3
     * photo slots and 2 images fill the first two and leave the third as it was.
     */
    public void useImages(List<Image> images) {
        List<PhotoElement> arr = getPhotoElements();
        int i = 0;
        while (i < arr.size() && i < images.size()) {
            applyImageToPhotoElement(images.get(i), arr.get(i));
            ++i;
        }
    }

    public void useImages(Image... images) {
        List<PhotoElement> arr = getPhotoElements();
        int i = 0;
        while (i < arr.size() && i < images.length) {
            applyImageToPhotoElement(images[i], arr.get(i));
            ++i;
        }
    }

    /**
     * Returns a new list, so changing it does not change elements, though the elements themselves
     * are shared.
     */
    public List<PhotoElement> getPhotoElements() {
        List<PhotoElement> ret = new ArrayList<>();
        for (BaseElement e : elements) {
            if (e.isPhotoElement()) {
                PhotoElement photoElement = (PhotoElement) e;
                ret.add(photoElement);
            }
        }
        return ret;
    }

    public TextElement getTextElement() {
        for (BaseElement e : elements) {
            if (e.isTextElement()) {
                return (TextElement) e;
            }
        }
        return null;
    }

    public StickerElement getStickerElement() {
        for (BaseElement element : elements) {
            if (element.isStickerElement()) {
                return (StickerElement) element;
            }
        }
        return null;
    }

    /**
     * Setting an image also resets the EXIF rotation and the crop, so any earlier crop of that
     * element is discarded. A null image or element is ignored.
     */
    private void applyImageToPhotoElement(Image image, PhotoElement lp) {
        if (image != null && lp != null) {
            lp.setImage(image);
            lp.resetExifImgRot();
            lp.resetCropValue();
        }
    }

    /**
     * Only the first text element is updated. A null source clears its text and font colour to
     * empty strings, and nothing happens if there is no text element.
     */
    public void useText(TextElement textElement) {
        TextElement lt = getTextElement();
        if (lt != null) {
            String text = "";
            String fontColor = "";
            if (textElement != null) {
                text = textElement.getText();
                fontColor = textElement.getFontColor();
            }
            lt.setText(text);
            lt.setFontColor(fontColor);
        }
    }

}
