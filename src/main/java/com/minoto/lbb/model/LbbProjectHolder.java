/*
 * Wraps a book Project and gives direct access to its cover containers, pages, images and string
 * option map. Cover containers are picked by role (full, spine or front) and by whether their
 * backend is marked for printing; switchContainer flips which full container prints. Setup methods
 * replace the option map with defaults, set the summary and the inner pages, then place photos two
 * per printed page. Size, cover and colour-scheme choices are stored as entries of that option
 * map.
 */
package com.minoto.lbb.model;

import android.text.TextUtils;

import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.Image;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.Summary;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.book.model.layout.PhotoPageFiller;
import com.minoto.productbase.model.spec.SpecDefaultsFiller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holder whose project is always a Project.
 */
public class LbbProjectHolder extends BaseBookHolder {
    private static final long serialVersionUID = 7434489812274678132L;

    public LbbProjectHolder(ProductType productType) {
        super(productType);
        project = new Project();
    }
    
    /**
     * Returns the first full container whose backend prints, or null if there is none; this is the
     * same test as full().
     */
    public Container findFullCoverContainer() {
        for (Container container : project.cover.containers) {
            if (!(container.isFullContainer() && container.backend.isPrint)) {
                continue;
            }

            return container;
        }
        return null;
    }

    /**
     * These two getters rely on position: index 0 is taken as the classic cover and index 1 as the
     * design cover, which is where LbbVersionUpgradePatch inserts the design container. A list
     * with too few entries makes get throw IndexOutOfBoundsException.
     */
    public Container findClassicCoverContainer() {
        return project.cover.containers.get(0);
    }

    public Container findCoverDesignContainer() {
        return project.cover.containers.get(1);
    }

    /**
     * Among full containers, the one holding a sticker prints when changeColor is false, and the
     * others print when it is true. Changing colour also clears the design id. useLogo is reset
     * inside the loop, so it is cleared only when at least one full container exists.
     */
    public void switchContainer(boolean changeColor) {
        for (Container container : project.cover.containers) {
            if (!container.isFullContainer()) {
                continue;
            }

            if (container.getStickerElement() != null) {
                container.backend.isPrint = !changeColor;
            } else {
                container.backend.isPrint = changeColor;
            }

            if (changeColor) {
                project.summary.designId = "";
            }
            project.summary.useLogo = false;
        }
    }


    public Container findSpineTextContainer() {
        for (Container container : project.cover.containers) {
            if (container.isSpineContainer()) {
                return container;
            }
        }
        return null;
    }

    /**
     * Asks the spine container for its text element. findSpinePaintedTextElement instead scans the
     * elements and returns the first one reporting isTextElement. Both return null when there is
     * no spine container.
     */
    public TextElement findSpineTextElement() {
        Container container = findSpineTextContainer();
        if (container != null) {
            return container.getTextElement();
        }
        return null;
    }

    public TextElement findSpinePaintedTextElement() {
        Container container = findSpineTextContainer();
        if (container == null) {
            return null;
        }

        for (BaseElement element : container.elements) {
            if (element.isTextElement()) {
                return (TextElement) element;
            }
        }

        return null;
    }

    /**
     * A hex prefix in either case becomes "#", so "0xff0000" is upper-cased to "0XFF0000" and
     * stored as "#FF0000". A value without the prefix is stored unchanged, in its original case.
     */
    public void setBackLogoColor(String color) {
        if (color.toUpperCase().startsWith("0X")) {
            color = color.toUpperCase().replace("0X", "#");
        }

        project.summary.editorSetting.font.color = color;
    }

    /**
     * Returns "" only when no project is set; otherwise it returns the "product" entry, which is
     * null if absent.
     */
    public String getProductType() {
        if (project == null) {
            return "";
        }

        return spec().get("product");
    }

    /**
     * Picks the image whose height-to-width ratio is closest to the cover's. For example, a 2000
     * by 1000 cover gives a target of 0.5; a 4000 by 2000 photo scores 0 and a 4000 by 3000 photo
     * scores 0.25, so the first wins. The strict comparison keeps the earlier image on ties, and
     * an empty image list yields null.
     */
    public Image findBestCoverImage() {
        double height = project.cover.height;
        double width = project.cover.width;
        double bestRatio = height / width;
        double bestOffset = -1;
        Image coverImage = null;

        for (Image image : project.images) {
            // Only images taller than wide are skipped, so square images stay candidates in the
            // first pass.
            if (image.width < image.height) {
                continue;
            }

            int rotation = AsBitmapUtils.getExifRotation(image.imageUrl);
            if (rotation == 90 || rotation == 270) {
                // 已旋转横图不占位置
                continue;
            }

            double myRatio = image.height * 1.0 / image.width;
            double offset = Math.abs(bestRatio - myRatio);
            if (bestOffset == -1 || (bestOffset > offset)) {
                bestOffset = offset;
                coverImage = image;
            }
        }

        // The fallback pass runs only when no landscape, unrotated image was found, and it
        // considers every image regardless of orientation or EXIF rotation.
        if (coverImage == null) {
            for (Image image : project.images) {
                double myRatio = image.height * 1.0 / image.width;
                double offset = Math.abs(bestRatio - myRatio);
                if (bestOffset == -1 || (bestOffset > offset)) {
                    bestOffset = offset;
                    coverImage = image;
                }
            }
        }
        return coverImage;

    }

    public int pageCount() {
        return project.pages.size();
    }

    public void setBaseValue(String version) {
        project.initBaseValue(UserSession.getInstance(), version);
    }

    /**
     * Replaces the option map with a new sorted map. It adds client=android and the spec defaults
     * to newOptions, then copies newOptions in, so the caller's map is modified too.
     */
    public void setSpecDefaultOptions(AsSpec spec, HashMap<String, String> newOptions) {
        project.spec = new TreeMap<String, String>();
        newOptions.put("client", "android");
        SpecDefaultsFiller fillTool = new SpecDefaultsFiller();
        fillTool.fillDefaults(spec, newOptions);
        project.spec.putAll(newOptions);
    }

    public void setDefaultSummary() {
        project.summary = Summary.defaultSummary();
        project.summary.useLogo = false;
    }

    public void setDefaultInnerPages(List<Page> pages) {
        project.pages.clear();
        project.pages.addAll(pages);
    }

    /**
     * Fills printed pages in order with two consecutive images each: page 0 gets images 0 and 1,
     * page 1 gets images 2 and 3. The loop stops when fewer than two images remain or the pages
     * run out. With 5 images and 10 printed pages, only two pages are filled and image 4 goes
     * unused.
     */
    public void useImagesToPages(AsSpec spec) {
        List<BasePage> pages = new ArrayList<BasePage>();
        for (BasePage page : project.pages) {
            if (page.backend.isPrint) {
                pages.add(page);
            }
        }
        
        PhotoPageFiller fillTool = new PhotoPageFiller(spec(), spec);
        int imageIndex = 0;
        for (int i = 0; (project.images.size() > imageIndex + 1) && (i < pages.size()); i += 1) {
            List<Image> aImages = new ArrayList<Image>();
            aImages.add(project.images.get(imageIndex + 0));
            aImages.add(project.images.get(imageIndex + 1));
            
            fillTool.fillPage(pages.get(i), aImages);
            imageIndex += 2;
        }
        
    }

    /**
     * Returns the previous size value, as Map.put does, or null if none was set.
     */
    @Override public String setSizeOption(String value) {
        return spec().put("size", value);
    }

    @Override public String getSizeOption() {
        return spec().get("size");
    }

    /**
     * A hard cover is one whose cover option equals the string form of AsBookCoverType.LBHC; a
     * null option is not a hard cover.
     */
    public boolean isHardCover() {
        return TextUtils.equals(getCoverOption(), AsBookCoverType.LBHC.toString());
    }

    @Override public String getCoverOption() {
        return spec().get("cover");
    }

    public void setCoverOption(String value) {
        spec().put("cover", value);
    }

    public BasePage findFirstPage() {
        return project.pages.get(0);
    }

    public String findColorSchemeId() {
        return spec().get("colorScheme");
    }

    public String findCoverBackgroundColor() {
        return project.cover.getBackgroundColor();
    }

    public void setColorScheme(String id, String coverColor) {
        spec().put("colorScheme", id);
        project.cover.setBackgroundColor(coverColor);
    }

    public void setCoverBackgroundColor(String value) {
        project.cover.setBackgroundColor(value);
    }

    public Map<String, String> spec() {
        return project.spec;
    }

    /**
     * Counts photo elements without an image across every inner page and every cover container,
     * including cover containers that are not printed.
     */
    public int getBlankPageCount() {
        int blankCount = 0;
        for (BasePage page : project().pages) {
            for (BaseElement element : page.elements) {
                if (!element.isPhotoElement()) {
                    continue;
                }

                PhotoElement photoElement = (PhotoElement) element;
                if (!photoElement.isExistImage()) {
                    blankCount += 1;
                }
            }
        }

        for (Container container : project.cover.containers) {
            for (BaseElement element : container.elements) {
                if (!element.isPhotoElement()) {
                    continue;
                }

                PhotoElement photoElement = (PhotoElement) element;
                if (!photoElement.isExistImage()) {
                    blankCount += 1;
                }
            }
        }

        return blankCount;
    }

    /**
     * Expects an upper-case "X" between the two sides, as in "8X8", which is square. A size with
     * no "X" makes sizes[1] throw ArrayIndexOutOfBoundsException.
     */
    public boolean isSquareSize(String size) {
        String[] sizes = size.split("X");
        if (sizes[0].equals(sizes[1])) {
            return true;
        } else {
            return false;
        }
    }

    @Override public Container full() {
        for (Container container : project.cover.containers) {
            if (!container.isFullContainer()) {
                continue;
            }

            if (!container.backend.isPrint) {
                continue;
            }

            return container;
        }
        return null;
    }

    /**
     * Returns the first printed container that is either full or front, in list order, so a
     * printed front container ahead of the full ones is chosen first.
     */
    @Override public Container designContainer() {
        for (Container container: ((Project ) project()).cover.containers)
        {
            if (container.isFullContainer()|| container.isFrontContainer())
            {
                if (container.backend.isPrint) {
                    return container;
                }
            }
        }
        return null;
    }

}
