/*
 * Models one page: its size, kind, background, optional backend, bleed and template, a string spec
 * map, and an ordered list of elements. serialize writes the keys that deserialize reads, handing
 * each element to its own serialize and each JSON element back through ElementFactory.fromJson.
 * The search helpers scan the element list in order. applyTemplate rebuilds that list from
 * template elements and carries the images and crop settings over from the old photo elements.
 */
package com.minoto.common.project;

import android.text.TextUtils;

import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsBaseElement;
import com.minoto.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasePage implements Serializer<JSONObject> {
    private static final long serialVersionUID = 3887589385593584822L;
    public String id;
    /**
     * Page 页面
     * Sheet 面
     * Print 打印
     */
    public String type;
    public double width;
    public double height;

    /**
     * Copy count; both the constructor and deserialize default it to 1.
     */
    public int quantity;
    /**
     * Starts as white, but deserialize overwrites it with optString, which returns an empty string
     * when the key is absent.
     */
    public String bgColor = "#FFFFFF";

    public Template template;
    /**
     * 出血区域
     */
    public Bleed bleed;
    /**
     * Elements are written to JSON and returned by every search in the order of this list.
     */
    public final List<BaseElement> elements = new LinkedList<>();
    public Backend backend;
    /**
     * A TreeMap keeps the keys sorted, so spec entries are iterated and serialized in key order.
     */
    public final Map<String, String> spec = new TreeMap<>();

    public BasePage() {
        super();
        this.quantity = 1;
        // Each new page gets a fresh random id; deserialize replaces it with the stored id.
        this.id = DeviceUtils.randomUuid();
    }


    @Override
    public void deserialize(JSONObject jsonOb) throws Exception {
        this.id = jsonOb.optString("id");
        this.type = jsonOb.optString("type");
        this.bgColor = jsonOb.optString("bgColor");
        this.width = jsonOb.optDouble("width", 0);
        this.height = jsonOb.optDouble("height", 0);

        JSONObject backendOb = jsonOb.optJSONObject("backend");
        if (backendOb != null) {
            this.backend = new Backend();
            this.backend.deserialize(backendOb);
        }

        JSONObject bleedOb = jsonOb.optJSONObject("bleed");
        if (bleedOb != null) {
            this.bleed = new Bleed();
            this.bleed.deserialize(bleedOb);
        }
        extendDeserializeElements(jsonOb.optJSONArray("elements"));
        JSONObject specJo = jsonOb.optJSONObject("spec");
        if (specJo != null) {
            // Each spec value is read with optString, so a number or boolean in the JSON is stored
            // as its string form.
            Iterator<String> it = specJo.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = specJo.optString(key);
                this.spec.put(key, value);
            }

        }

        this.quantity = jsonOb.optInt("quantity", 1);
        JSONObject templateOb = jsonOb.optJSONObject("template");
        if (templateOb != null) {
            this.template = new Template();
            this.template.deserialize(templateOb);
        }
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject jsonOb = new JSONObject();
        jsonOb.put("width", this.width);
        jsonOb.put("height", this.height);
        jsonOb.put("type", this.type);
        jsonOb.put("id", this.id);
        jsonOb.put("bgColor", this.bgColor);
        if (this.backend != null) {
            jsonOb.put("backend", this.backend.serialize());
        }
        if (this.bleed != null) {
            jsonOb.put("bleed", this.bleed.serialize());
        }
        jsonOb.put("elements", extendSerializeElements());

        JSONObject specJo = new JSONObject();
        // spec is written only when it is non-empty, so an empty map round-trips as an absent key.
        if (this.spec.size() > 0) {
            for (String key : this.spec.keySet()) {
                String value = this.spec.get(key);
                specJo.put(key, value);
            }
            jsonOb.put("spec", specJo);
        }

        jsonOb.put("quantity", quantity);
        if (this.template != null) {
            jsonOb.put("template", this.template.serialize());
        }

        return jsonOb;
    }

    private void extendDeserializeElements(JSONArray elementArray) throws Exception {
        // Clearing first makes deserialize replace existing elements rather than append to them.
        // Entries for which fromJson returns null are dropped.
        this.elements.clear();
        if (elementArray != null) {
            for (int i = 0; i < elementArray.length(); i++) {
                // getJSONObject throws if an entry is not an object, which aborts loading the
                // whole page.
                JSONObject element = elementArray.getJSONObject(i);
                BaseElement baseElement = ElementFactory.fromJson(element);
                if (baseElement != null) {
                    this.elements.add(baseElement);
                }
            }
        }
    }

    private JSONArray extendSerializeElements() throws Exception {
        JSONArray elementArray = new JSONArray();
        for (BaseElement item : this.elements) {
            elementArray.put(item.serialize());
        }
        return elementArray;
    }

    /**
     * ImageAssigner pairs the given images with the live element list.
     */
    public void useImages(List<Image> images) {
        ImageAssigner.assignImagesToElements(images, this.elements);
    }

    /**
     * Collects images in element order and skips photo elements that hold no image.
     */
    public List<Image> findImages() {
        List<Image> images = new ArrayList<>();
        List<PhotoElement> photoElements = findPhotoElements();
        for (PhotoElement item : photoElements) {
            if (item.isExistImage()) {
                images.add(item.image());
            }
        }

        return images;
    }

    public List<PhotoElement> findPhotoElements() {
        List<PhotoElement> rv = new ArrayList<>();
        for (BaseElement item : this.elements) {
            if (item.isPhotoElement()) {
                // The cast relies on every element typed PhotoElement being a PhotoElement
                // instance.
                rv.add((PhotoElement) item);
            }
        }
        return rv;
    }

    /**
     * Exact, case-sensitive match on the type string; a null type matches only elements whose type
     * is also null.
     */
    public List<BaseElement> findElements(String type) {
        List<BaseElement> rv = new ArrayList<>();
        for (BaseElement item : this.elements) {
            if (TextUtils.equals(item.type, type)) {
                rv.add(item);
            }
        }
        return rv;
    }

    public boolean isPage() {
        return TextUtils.equals("Page", this.type);
    }

    public boolean isSheet() {
        return TextUtils.equals("Sheet", this.type);
    }


    public boolean isPrint() {
        return TextUtils.equals("Print", this.type);
    }

    /**
     * 是否为封面页
     */
    public boolean isCoverPage() {
        return TextUtils.equals(this.type, "coverPage");
    }

    /**
     * 是否为topPage
     */
    public boolean isTopPage() {
        return TextUtils.equals(this.type, "topPage");
    }

    /**
     * 是否是竖版
     */
    public boolean isPortrait() {
        // A square page does not count as portrait.
        return this.width < this.height;
    }

    /**
     * Stores the new size, then rescales every element from its px, py, pw and ph fractions, so
     * those fractions must be current before this call.
     */
    public void notifySizeChanged(double width, double height) {
        this.width = width;
        this.height = height;
        for (BaseElement item: this.elements) {
            item.notifyParentSizeChanged(this.width, this.height);
        }
    }

    /**
     * Returns the first photo element in list order, or null when there is none.
     */
    public PhotoElement findPhotoElement() {
        for (BaseElement element : elements) {
            if (element.isPhotoElement()) {
                return (PhotoElement) element;
            }
        }
        return null;
    }

    /**
     * Returns the first text or spine text element, or null.
     */
    public TextElement findTextElement() {
        for (BaseElement element : elements) {
            if (element.isTextElement()) {
                return (TextElement) element;
            }
        }
        return null;
    }

    /**
     * 保持原有的图片不变
     */
    public void applyTemplate(String tplGuid, List<AsBaseElement> tplElements) {
        // The old photo elements and their images are captured before the list is cleared, because
        // the elements list no longer reaches them afterwards.
        List<PhotoElement> oldPhotoElements = findPhotoElements();
        List<Image> oldImages = findImages();
        this.elements.clear();
        for (int i = 0; i < tplElements.size(); i++) {
            AsBaseElement item = tplElements.get(i);
            BaseElement element = ElementFactory.createElement(item.getType());
            element.fromXmlElement(item);
            // The template id is replaced with a fresh random id, so each application creates new
            // element ids.
            element.id = DeviceUtils.randomUuid();

            // Absolute geometry comes from the template fractions and this page's size; for
            // example, pw 0.5 on a page 600 wide gives width 300.
            element.width = element.pw * this.width;
            element.height = element.ph * this.height;

            element.x = element.px * this.width;
            element.y = element.py * this.height;

            this.elements.add(element);
        }
        // ImageAssigner places the previously used images into the new element list.
        ImageAssigner.assignImagesToElements(oldImages, this.elements);
        List<PhotoElement> curPhotoElements = findPhotoElements();
        // For each old photo element, the first new photo element holding the same Image object
        // inherits its crop settings. That element is then removed from the candidates so it is
        // matched only once, and break ends the inner loop right after the removal.
        for (PhotoElement photoElementA: oldPhotoElements) {
            for (PhotoElement item: curPhotoElements) {
                if (item.image() == photoElementA.image()) {
                    item.copyCropAttributesFrom(photoElementA);
                    item.matchOldCropValue();
                    curPhotoElements.remove(item);
                    break;
                }
            }
            // Every old photo element drops its image, whether or not a match was found.
            photoElementA.releaseImage();
        }

        // Only the template guid is recorded; an existing Template object is kept and updated in
        // place.
        if (this.template == null) {
            this.template = new Template();
        }
        this.template.tplGuid = tplGuid;
    }

}
