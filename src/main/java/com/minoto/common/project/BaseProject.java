/*
 * Generic project root that holds metadata strings, an ordered list of pages of type P and a
 * shared pool of Image objects. deserialize reads the metadata, builds pages by reflection from
 * pageClass and reads the image pool. applyImages then links each photo or cameo element to its
 * pool Image by id, so the pool must be loaded before that step. The remaining methods manage the
 * pool (adding by URL, trimming unused images, renumbering order), release images from elements
 * when pages or elements are removed, and search pages and elements by id.
 */
package com.minoto.common.project;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.minoto.common.AppConfig;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.media.UrlEncryption;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseProject<P extends BasePage> implements Serializer<JSONObject> {
    private static final long serialVersionUID = -6082829487936100653L;

    public String title;
    public String subname;
    public String name;
    public String version;
    public String createdDate;
    private String updatedDate;
    public String userId;
    public String guid;

    public String createAuthor;

    public String artisan;

    public String clientId;

    /**
     * deserializePages creates pages of this type through its no-argument constructor.
     */
    private Class<P> pageClass;


    public final List<P> pages = new LinkedList<>();
    /**
     * Shared image pool; addImage and trimImageOrder set each image's order to its position in the
     * list.
     */
    public List<Image> images = new LinkedList<>();

    public BaseProject(Class<P> pageClass) {
        this.pageClass = pageClass;
    }

    @Override
    public void deserialize(JSONObject jsonOb) throws Exception {
        // A null object leaves every field as it was.
        if (jsonOb == null) {
            return;
        }
        this.version = jsonOb.optString("version");
        this.clientId = jsonOb.optString("clientId");
        this.createAuthor = jsonOb.optString("createAuthor");
        this.userId = jsonOb.optString("userId");
        this.artisan = jsonOb.optString("artisan");
        this.title = jsonOb.optString("title");
        this.subname = jsonOb.optString("subname");
        this.name = jsonOb.optString("name");
        this.updatedDate = jsonOb.optString("updatedDate");
        this.createdDate = jsonOb.optString("createdDate");
        this.guid = jsonOb.optString("guid");
        // Pages are read first, then images, then the links between them. applyImages looks images
        // up by id in the pool, so the pool must already be filled when it runs.
        deserializePages(jsonOb.optJSONArray("pages"));
        deserializeImages(jsonOb.optJSONArray("images"));
        applyImages();
    }


    @Override
    public JSONObject serialize() throws Exception {
        JSONObject jsonOb = new JSONObject();

        jsonOb.put("version", this.version);
        jsonOb.put("clientId", this.clientId);
        jsonOb.put("createAuthor", this.createAuthor);
        jsonOb.put("userId", this.userId);
        jsonOb.put("artisan", this.artisan);
        jsonOb.put("title", this.title);
        jsonOb.put("updatedDate", this.updatedDate);
        jsonOb.put("createdDate", this.createdDate);
        jsonOb.put("guid", this.guid);
        jsonOb.put("name", this.name);
        jsonOb.put("subname", this.subname);
        jsonOb.put("pages", serializePages());
        jsonOb.put("images", serializeImages());
        return jsonOb;
    }

    private void deserializePages(JSONArray pageJa) throws Exception {
        this.pages.clear();
        if (pageJa == null) {
            return;
        }
        for (int i = 0; i < pageJa.length(); i++) {
            // newInstance throws if P is abstract or has no accessible no-argument constructor. A
            // non-object entry hands null to the page's deserialize.
            P basePage = this.pageClass.newInstance();
            basePage.deserialize(pageJa.optJSONObject(i));
            this.pages.add(basePage);
        }
    }

    private JSONArray serializePages() throws Exception {
        JSONArray pageItems = new JSONArray();
        for (P it : this.pages) {
            pageItems.put(it.serialize());
        }
        return pageItems;
    }

    private void deserializeImages(JSONArray imagesJa) throws Exception {
        // A fresh list replaces the pool even when the array is missing or empty.
        this.images = new LinkedList<>();
        if (imagesJa == null || imagesJa.length() <= 0) {
            return;
        }
        for (int i = 0; i < imagesJa.length(); i++) {
            Image image = new Image();
            image.deserialize(imagesJa.optJSONObject(i));
            this.images.add(image);
        }
    }

    private JSONArray serializeImages() throws Exception {
        JSONArray images = new JSONArray();
        for (Image it : this.images) {
            images.put(it.serialize());
        }
        return images;
    }

    /**
     * userId is taken from the user's name and artisan from their title. Created and updated dates
     * are both set to now.
     */
    public void initBaseValue(Layout2 user, String version) {
        this.clientId = AppConfig.getClientKey();
        this.userId = user.getName();
        this.artisan = user.getTitle();
        // createAuthor joins the client key, the app version name and the app guid as
        // key|version|guid.
        this.createAuthor = createAuthor();
        this.version = version;
        // The title and both dates come from the device clock in the default locale.
        setTitle();
        setCreatedDate();
        setUpdatedDate();
    }

    private String createAuthor() {
        String versionName = AppConfig.getVersionName();
        String guid = AppConfig.getGuid();
        return AppConfig.getClientKey() + "|" + versionName + "|" + guid;
    }

    /**
     * Adds the URLs in list order; addImage skips any URL already in the pool.
     */
    public void addImages(List<String> images) {
        for (int i = 0; i < images.size(); i++) {
            String imageUrl = images.get(i);
            addImage(imageUrl);
        }
    }

    /**
     * Returns the existing Image for an equal URL, or appends a new one whose order is its index;
     * a new image added to a pool of three gets order 3.
     */
    public Image addImage(String imageUrl) {
        if (this.images == null) {
            this.images = new LinkedList<>();
        }
        Image rv = findImageByUrl(imageUrl);
        if (rv == null) {
            rv = Image.createImage(imageUrl);
            rv.order = this.images.size();
            this.images.add(rv);
        }
        return rv;
    }

    public Image findImageByUrl(String imageUrl) {
        if (this.images != null && !this.images.isEmpty()) {
            for (Image it : this.images) {
                if (TextUtils.equals(imageUrl, it.imageUrl)) {
                    return it;
                }
            }
        }
        return null;
    }

    private Image findImageById(String id) {
        if (this.images != null && !this.images.isEmpty()) {
            for (Image it : this.images) {
                if (TextUtils.equals(id, it.id)) {
                    return it;
                }
            }
        }
        return null;
    }

    /**
     * Drops images whose useCount is zero or less, then renumbers order from 0 so it matches
     * position again.
     */
    public void trimImages() {
        List<Image> invalidImages = new ArrayList<>();
        for (Image it : this.images) {
            if (it.useCount <= 0) {
                invalidImages.add(it);
            }

        }
        this.images.removeAll(invalidImages);
        trimImageOrder();
    }

    /**
     * Renumbers order to match the list index; after the second of three images is removed, the
     * former third gets order 1.
     */
    private void trimImageOrder() {
        for (int i = 0; i < this.images.size(); i++) {
            Image it = this.images.get(i);
            it.order = i;
        }
    }

    /**
     * 丢失图片
     */
    public List<Image> findLoseImages() {
        // An image counts as lost when its URL is neither a content URL nor a network URL and no
        // file exists at that path.
        List<Image> rv = new ArrayList<>();
        for (Image it : this.images) {
            if (!(URLUtil.isContentUrl(it.imageUrl)) && !(URLUtil.isNetworkUrl(it.imageUrl))
                    && !(new File(it.imageUrl).exists())) {
                rv.add(it);
            }
        }
        return rv;
    }

    /**
     * Elements that reference the image by id are released before it leaves the pool, and the
     * remaining orders are then renumbered.
     */
    public void removeImage(Image it) {
        if (this.images == null) {
            return;
        }
        releaseImage(it.id);
        this.images.remove(it);
        trimImageOrder();
    }

    /**
     * Cameo elements are cast to PhotoElement here, so they must be PhotoElement instances.
     */
    protected void releaseImage(List<BaseElement> elements, String id) {
        for (BaseElement it : elements) {
            if (it.isPhotoElement() || it.isCameoElement()) {
                PhotoElement photoElement = (PhotoElement) it;
                if (TextUtils.equals(id, photoElement.imageId())) {
                    photoElement.releaseImage();
                }
            }
        }
    }

    /**
     * Links each photo or cameo element to the pool Image with the same id; an id that is not in
     * the pool sets the image to null.
     */
    protected void appImages(List<BaseElement> elements) {
        for (BaseElement it : elements) {
            if (it.isPhotoElement() || it.isCameoElement()) {
                PhotoElement photoElement = (PhotoElement) it;
                photoElement.setImage(findImageById(photoElement.imageId()));

            }
        }
    }

    /**
     * Clears this image id from matching elements on every page; the pool itself is left
     * unchanged.
     */
    public void releaseImage(String imageId) {
        for (P it : this.pages) {
            releaseImage(it.elements, imageId);
        }
    }

    protected void applyImages() {
        for (P it : this.pages) {
            appImages(it.elements);
        }
    }

    /**
     * The title is mobile- followed by the local time formatted as yyyyMMddHHmmss.
     */
    public void setTitle() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        this.title = "mobile-" + sdf.format(new Date());
    }

    public void setUpdatedDate() {
        this.updatedDate = currentTime();
    }

    private void setCreatedDate() {
        this.createdDate = currentTime();
    }

    /**
     * Local time formatted as yyyy-MM-dd HH:mm:ss in the default locale.
     */
    private String currentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }


    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Assigns server ids to pool images by position: the i-th id, and its encrypted form, go to
     * the i-th image. Ids beyond the pool size are ignored, and images beyond the end of the id
     * list keep their old ids.
     */
    public void setServiceImageId(List<String> serviceIdImages) {
        for (int i = 0; i < serviceIdImages.size(); i++) {
            String serviceImageId = serviceIdImages.get(i);
            if (i >= this.images.size()) {
                break;
            }
            Image inItem = this.images.get(i);
            inItem.id = serviceImageId;
            inItem.encImgId = UrlEncryption.encryptUrl(serviceImageId);
        }
    }

    /**
     * 是否没有图片
     */
    public boolean isEmptyImage() {
        return this.images == null || this.images.isEmpty();
    }


    public abstract String skuJson();

    /**
     * Returns the page that holds an element with the same id, or null.
     */
    public P findPage(BaseElement element) {
        int pageIndex = findPageIndex(element);
        if (pageIndex != -1) {
            return this.pages.get(pageIndex);
        }
        return null;
    }

    /**
     * Matches by id rather than identity, so the first page with any element sharing that id wins;
     * returns -1 when there is none.
     */
    public int findPageIndex(BaseElement element) {
        for (int i = 0; i < this.pages.size(); i++) {
            P page = this.pages.get(i);
            for (BaseElement it : page.elements) {
                if (TextUtils.equals(it.id, element.id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Unlike releaseImage(String), this releases every photo element on the page regardless of id
     * and skips cameo elements.
     */
    public void releaseImage(BasePage page) {
        releaseImage(page.elements);
    }

    public void releaseImage(List<BaseElement> elements) {
        for (BaseElement it : elements) {
            if (it.isPhotoElement()) {
                PhotoElement photoElement = (PhotoElement) it;
                photoElement.releaseImage();
            }
        }
    }

    /**
     * 删除元素
     */
    public void removeElement(List<BaseElement> elements, BaseElement element) {
        // The image is released before removal, even when the element is not in the given list.
        if (element.isPhotoElement()) {
            PhotoElement photoElement = (PhotoElement) element;
            photoElement.releaseImage();
        }
        if (elements.contains(element)) {
            elements.remove(element);
        }
    }

    public BaseElement findElementById(String id) {
        for (P page : this.pages) {
            for (BaseElement element : page.elements) {
                if (TextUtils.equals(element.id, id)) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * The URL enters the pool if it is absent, even when the element id is unknown or the element
     * is not a photo element.
     */
    public void setImageByImageUrl(String elementId, String imageUrl) {
        Image image = findImageByUrl(imageUrl);
        BaseElement element = findElementById(elementId);
        if (image == null) {
            image = addImage(imageUrl);
        }
        if (element instanceof PhotoElement) {
            PhotoElement photoElement = (PhotoElement) element;
            photoElement.setImage(image);
            photoElement.resetExifImgRot();
            // A newly set image resets the exif rotation and the crop, so the previous crop is not
            // reused.
            photoElement.resetCropValue();
        }
    }

    /**
     * Counts imageless photo elements across all pages; elements typed CameoElement are not
     * counted.
     */
    public int emptyPhotoElementCount() {
        int count = 0;
        for (P page : this.pages) {
            for (BaseElement element : page.elements) {
                if (!element.isPhotoElement()) {
                    continue;
                }
                PhotoElement photoElement = (PhotoElement) element;
                if (photoElement.isExistImage()) {
                    continue;
                }
                count++;
            }
        }
        return count;
    }

    /**
     * 页面使用图片
     */
    public List<Image> findImages(BasePage page) {
        return findImages(page.elements);
    }

    /**
     * 查找图片
     */
    public List<Image> findImages(List<BaseElement> elements) {
        // Images are listed once per element that uses them, so an image used by two elements
        // appears twice.
        List<Image> images = new ArrayList<>();
        for (BaseElement element : elements) {
            if (!element.isPhotoElement()) {
                continue;
            }
            PhotoElement photoElement = (PhotoElement) element;
            if (photoElement.isExistImage()) {
                images.add(photoElement.image());
            }
        }
        return images;
    }

    /**
     * 移除kind中的某一个page
     */
    public void removePage(int index) {
        // An out-of-range index is ignored without any error.
        if (index < 0 || index > this.pages.size() - 1) {
            return;
        }
        P page = this.pages.get(index);
        removePage(page);

    }

    /**
     * 移除kind中的某一个page
     */
    public void removePage(P page) {
        // Photo elements on the page release their images before the page leaves the list.
        releaseImage(page);
        this.pages.remove(page);
    }

    /**
     * On an empty list the index is ignored and the page becomes the only one. Otherwise the index
     * must be between 0 and size, or add throws IndexOutOfBoundsException.
     */
    public void addPage(P page, int index) {
        if (this.pages.isEmpty()) {
            this.pages.add(page);
        } else {
            this.pages.add(index, page);
        }
    }

}
