/*
 * Shared base for calendar project holders. It builds the Project's pages from an AsSpec, sizes
 * them and keeps the project's spec map. Subclasses supply initPages, updatePage and
 * renderAssertsKey: addPage creates a page through newPage, lets updatePage fill it, and then
 * appends it. Spec parameters such as bleed, base size, calendar area and foreground assets are
 * found through key patterns resolved against projectSpec(). Because of that, "size" and the other
 * spec keys must be set, usually by initSpec, before pages are created or resized.
 * initCalendarSetting must also run before initPages, which reads the start year and month.
 */
package com.minoto.calendar.model;

import android.text.TextUtils;

import com.minoto.calendar.model.spec.CalendarAreaEntry;
import com.minoto.calendar.model.spec.CalendarForegroundAssetsEntry;
import com.minoto.common.ProductType;
import com.minoto.common.project.Backend;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.BaseProjectHolder;
import com.minoto.common.project.Bleed;
import com.minoto.common.project.CalendarSetting;
import com.minoto.common.project.Image;
import com.minoto.common.project.ImageAssigner;
import com.minoto.common.project.element.CalendarElement;
import com.minoto.common.project.element.ElementFactory;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.AsVariables;
import com.minoto.common.spec.KeyPatterns;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.SizeInInchEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.productbase.model.spec.SpecParamsBuilder;
import com.minoto.productbase.model.template.TemplateSpreadInfo;
import com.minoto.productbase.template.TemplateCoverTypes;
import com.minoto.uilib.model.common.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseCalendarProjectHolder extends BaseProjectHolder<Project> {

    private static final long serialVersionUID = -8258108348153882388L;

    /**
     * This selector finds the cover and inner-page templates used by addElementsFromTemplate.
     */
    private CalendarTemplateSelector templateDao;

    public BaseCalendarProjectHolder(ProductType type) {
        super(type, new Project());
        templateDao = new CalendarTemplateSelector();
    }

    public void initCalendarSetting() {
        project.calendarSetting = new CalendarSetting();

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar.MONTH is zero-based, so the check month <= 5 covers January through June.
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        // semester 1: 1 - 6
        // semester 2: 7 - 12
        if (month <= 5) {
            // In the first half of the year the calendar starts in the current year. From July on
            // it starts in the next year, so any date in August of year Y gives a start year of
            // Y+1. The start month is always 1.
            project.calendarSetting.setStartYear(year);
        } else {
            project.calendarSetting.setStartYear(year + 1);
        }
        project.calendarSetting.setStartMonth(1);
    }

    public void initSpec(AsSpec spec , HashMap<String,String> map) {

        // 1. init default spec
        project.setDefaultSpec(new SpecParamsBuilder().buildParams(productType, spec));

        // 2. init spec from argument
        for (Map.Entry<String, String> entry : map.entrySet()) {
            project.defaultSpec().put(entry.getKey(), entry.getValue());
        }
    }

    public abstract void initPages(AsSpec spec);

    public String keyByKeyPattern(String keyPattern) {
        // each parameter has its own keyPattern, resolved against the project spec
        return KeyPatterns.resolveKeys(projectSpec(), keyPattern);
    }

    protected void addPage(AsSpec spec,int year, int month, String type,Image ... images){
        // updatePage runs before the page is added, so the page enters the list with its elements
        // already in place.
        Page page = (Page) newPage(spec, year, month, type);
        updatePage(page, spec, year, month, type, images);
        project.pages.add(page);
    }

    protected BasePage newPage(AsSpec spec, int year, int month, String type) {
        // 1. create page
        final Page page = new Page();
        page.type = type;
        page.year = year;
        page.month = month;
        page.backend = Backend.defaultBackend();
        // The page bleed is stored on the page, and the page width and height include it, because
        // createPageSize adds it to the base size.
        page.bleed = createBleed(spec);
        Size size = createPageSize(spec);
        page.width = size.getWidth();
        page.height = size.getHeight();
        return page;
    }
    /**
     * Returns the first cover page in page order, or null when there is none.
     */
    public Page coverPage(){
        List<Page> pages = project().pages;
        for(BasePage page : pages){
            if(page.isCoverPage()){
                return (Page)page;
            }
        }
        return null;
    }

    public abstract BasePage updatePage(Page page, AsSpec spec, int year, int month, String type, Image ... images);

    protected void addElementsFromTemplate(Page page, Image ... images) {
        String productTypeId = TemplateCoverTypes.productId(productType);
        // The gift pack and PC_LITTLE_MOMENTS both reuse LC's templates.
        if(productType == ProductType.LC_GIFT_PACK || productType == ProductType.PC_LITTLE_MOMENTS){
            productTypeId = TemplateCoverTypes.productId(ProductType.LC);
        }
        TemplateSpreadInfo info = null;
        // The cover page takes the primary template and every other page the secondary one. Both
        // are looked up by the current size option, so "size" must be set before this runs.
        if(page.isCoverPage()){
            info = templateDao.findPrimaryTemplate(getSizeOption(), productTypeId);
        }else {
            info = templateDao.findSecondaryTemplate(getSizeOption(), productTypeId);
        }
        page.applyTemplate(info.code, info.spread.elements());
        // Images are placed into the template's elements in the order given.
        ImageAssigner.fillElementsInOrder(Arrays.asList(images), page.elements);
    }

    private Bleed createBleed(AsSpec spec) {
        AsParameters params = spec.getParameters("pageBleed");
        // The bleed entry is the one whose key comes from resolving the parameter's key pattern
        // against the current project spec.
        UDLREntry entry = (UDLREntry) params.getParameterEntry(keyByKeyPattern(params.getKeyPattern()));

        Bleed bleed = new Bleed();
        bleed.bottom = entry.bottom();
        bleed.left = entry.left();
        bleed.right = entry.right();
        bleed.top = entry.top();

        return bleed;
    }

    private Size createPageSize(AsSpec spec) {
        Bleed bleed = createBleed(spec);
        Size childSize = createBaseSize(spec);

        // With a base size of 100x80 and a bleed of 5 on each side, the page is 110x90.
        double width = childSize.getWidth() + bleed.left + bleed.right;
        double height = childSize.getHeight() + bleed.top + bleed.bottom;
        return new Size(width, height);
    }

    private Size createBaseSize(AsSpec spec) {
        double width;
        double height;

        AsParameters params = spec.getParameters("baseSize");
        // Remote-spec sizes are used as they are. Other sizes are in inches and are multiplied by
        // the spec's dpi, so 7 inches at 300 dpi gives 2100.
        if (ProductType.isSupportRemoteSpec(productType)) {
            SizeEntry entry = (SizeEntry) params.getParameterEntry(keyByKeyPattern(params.getKeyPattern()));
            height = entry.height();
            width = entry.width();
        } else {
            SizeInInchEntry entry = (SizeInInchEntry) params.getParameterEntry(keyByKeyPattern(params.getKeyPattern()));
            height = entry.height() * spec.getGlobal().getDpi();
            width = entry.width() * spec.getGlobal().getDpi();
        }

        return new Size(width, height);
    }

    protected CalendarElement createCalendarElement(AsSpec spec, final Page page) {
        CalendarElement calendarElement = (CalendarElement) ElementFactory.createElement("CalendarElement");

        calendarElement.type = "CalendarElement";
        calendarElement.year = page.year;
        calendarElement.month = page.month;

        calendarElement.rot = 0;
        // Position and size come from the spec's calendarArea entry. setRelativeParentValue then
        // takes the page's full width and height, bleed included.
        final CalendarAreaEntry entry = calendarAreaEntry(spec);
        calendarElement.width = entry.width();
        calendarElement.height = entry.height();
        calendarElement.x = entry.x();
        calendarElement.y = entry.y();
        calendarElement.setRelativeParentValue(page.width, page.height);
        calendarElement.dep = 999;

        return calendarElement;
    }

    public PhotoElement findPhotoElement(BasePage page) {
        return page.findPhotoElement();
    }

    /**
     * Collects the photo elements of every page, following page order and then element order.
     */
    public List<PhotoElement> findPhotoElements() {
        List<PhotoElement> collector = new ArrayList<PhotoElement>();
        for (BasePage page : project().pages) {
            for (BaseElement element : page.elements) {
                if (element.isPhotoElement()) {
                    collector.add((PhotoElement) element);
                }
            }
        }

        return collector;
    }

    public String  getSizeOption(){
        return projectSpec().get("size");
    }

    public void changeSize(AsSpec spec, String size) {
        // The new size is written first, so createPageSize looks up the bleed and base size for
        // that size.
        project.defaultSpec().put("size", size);

        List<Page> pages = project().pages;
        for (int i = 0; i < pages.size(); i++) {
            changeSize(spec, size, i);
        }
    }
    public void changeSize(AsSpec spec, String size, int index) {
        // An out-of-range index is ignored without an error.
        if (index < 0 || index >= project().pages.size()) {
            return;
        }

        Page page = project().pages.get(index);
        // projectSpec() returns the same map as defaultSpec(), so this write repeats the value
        // already set by the loop above it.
        projectSpec().put("size",size);
        Size pageSize = createPageSize(spec);
        page.notifySizeChanged(pageSize.getWidth(), pageSize.getHeight());
    }

    public Page firstPage() {
        // This assumes at least one page. An empty list throws IndexOutOfBoundsException.
        return project.pages.get(0);
    }

    public Map<String, String> projectSpec() {
        return project.defaultSpec();
    }

    public CalendarForegroundAssetsEntry foregroundAssetsEntry(AsSpec spec, Page page, boolean isPreview) {
        // The subclass chooses which variables group to read, and the entry inside it is picked by
        // resolving its key pattern against the project spec.
        String key = renderAssertsKey(page, isPreview);
        AsVariables assertsParams = spec.getVariables(key);
        CalendarForegroundAssetsEntry entry = (CalendarForegroundAssetsEntry) assertsParams.getVariablesEntry(KeyPatterns.resolveKeys(projectSpec(), assertsParams.getKeyPattern()));

        return entry;
    }

    public CalendarAreaEntry calendarAreaEntry(AsSpec spec) {
        AsParameters params = spec.getParameters("calendarArea");
        CalendarAreaEntry entry = (CalendarAreaEntry) params.getParameterEntry(KeyPatterns.resolveKeys(projectSpec(), params.getKeyPattern()));
        return entry;
    }

    @Override
    public void deserialize(String json) throws Exception {
        super.deserialize(json);

        // buildSheets runs only after super.deserialize has loaded the JSON, so it works on the
        // loaded pages.
        project.buildSheets();
    }

    public abstract String renderAssertsKey(Page page, boolean isPreview);

    protected BasePage getPage(String type) {
        for (BasePage basePage : project.pages) {
            // TextUtils.equals accepts null on either side, so a page with no type simply does not
            // match.
            if (TextUtils.equals(basePage.type, type)) {
                return basePage;
            }
        }

        return null;
    }

    /**
     * copies the photos of the calendar sheets into the photo elements of the cover
     * @return true if the project has a cover page
     */
    public boolean updateCover() {
        BasePage coverPage = getPage("coverPage");
        if (coverPage != null) {
            Page page = (Page) coverPage;
            List<PhotoElement> photoElementList = new ArrayList<PhotoElement>();
            // The loop starts at index 1, so sheet 0 is skipped. Sheets with no photo element add
            // nothing to the list.
            for (int i = 1; i < project.sheets().size(); i++) {
                PhotoElement pe = project.sheets().get(i).findPhotoElement();
                if (pe != null) {
                    photoElementList.add(pe);
                }
            }
            List<PhotoElement> coverElementList = page.findPhotoElements();
            // Photos are copied only when the two counts match. Otherwise nothing is copied, but
            // the method still returns true because a cover exists.
            if (coverElementList.size() == photoElementList.size()) {
                for (int i = 0; i < coverElementList.size(); i++) {
                    PhotoElement pe = coverElementList.get(i);
                    pe.copyImageFrom(photoElementList.get(i));
                }
            }
            return true;
        }

        return false;
    }

    public boolean isLandscapePreview(AsSpec spec) {
        Page sampleSheet = null;
        // With one sheet, sheet 0 is the sample. Otherwise sheet 1 is used, so sheet 0 is skipped.
        if (project.sheets().size() == 1) {
            sampleSheet = project.sheets().get(0).findPhotoPage();
        } else {
            sampleSheet = project.sheets().get(1).findPhotoPage();
        }
        CalendarForegroundAssetsEntry entry = foregroundAssetsEntry(spec, sampleSheet, true);
        // The preview counts as landscape only when its width is strictly greater than its height.
        // A square asset counts as portrait.
        return entry.width > entry.height;
    }

}
