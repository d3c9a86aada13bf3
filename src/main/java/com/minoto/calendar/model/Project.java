/*
 * Calendar project model that adds a calendar setting, a default spec summary and a list of month
 * sheets to the base project. Deserialization reads the summary and setting before handing the
 * rest to the base class, and serialization writes them after it. Adding a page through addPage
 * rebuilds every sheet from the full page list, so sheets track pages added that way.
 */
package com.minoto.calendar.model;

import com.minoto.common.project.BasePage;
import com.minoto.common.project.BaseProject;
import com.minoto.common.project.CalendarSetting;
import com.minoto.common.project.ProjectSummary;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Project extends BaseProject<Page> {
    private final static long serialVersionUID = -566742480335959381L;

    /**
     * Derived state: rebuilt from pages by buildSheets and never written by serialize.
     */
    private final List<CalendarSheet> sheets = new LinkedList<CalendarSheet>();
    public CalendarSetting calendarSetting;

    private ProjectSummary summary = new ProjectSummary();

    public void setDefaultSpec(Map<String, String> defaultSpec) {
        // Merges into the existing map: keys already present are overwritten, others are kept.
        this.summary.summary.defaultSetting.putAll(defaultSpec);
    }

    public Map<String, String> defaultSpec() {
        return summary.summary.defaultSetting;
    }

    public Project() {
        super(Page.class);
    }

    @Override
    public void deserialize(JSONObject jsonObject) throws Exception {
        summary.loadSummary(jsonObject);
        JSONObject calendarSettingJson = jsonObject.optJSONObject("calendarSetting");
        if (calendarSettingJson != null) {
            calendarSetting = new CalendarSetting();
            calendarSetting.deserialize(calendarSettingJson);
        }
        // The base class runs afterwards, so the summary and setting are in place before pages
        // load.
        super.deserialize(jsonObject);
    }

    @Override
    public JSONObject serialize() throws Exception {
        JSONObject jsonObject = super.serialize();
        summary.writeSummary(jsonObject);
        if (calendarSetting != null) {
            jsonObject.put("calendarSetting", calendarSetting.serialize());
        }
        return jsonObject;
    }

    @Override
    public String skuJson() {
        // Builds a {"project": {...}} string with the identity fields and every default spec entry
        // flattened into the inner object; a spec key equal to one of those field names overwrites
        // it.
        JSONObject jsonObject = new JSONObject();
        JSONObject project = new JSONObject();
        try {
            jsonObject.put("project", project);
            project.put("version", version);
            project.put("clientId", clientId);
            project.put("createAuthor", createAuthor);
            project.put("userId", userId);
            project.put("artisan", artisan);
            for (String key : defaultSpec().keySet()) {
                project.put(key, defaultSpec().get(key));
            }

        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned as a string.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void addPage(Page basePage, int pageIndex) {
        super.addPage(basePage, pageIndex);
        // Every insertion regroups all pages, so the cost grows with the page count.
        buildSheets();
    }

    // groups the pages of the same month into one sheet, in page order
    public void buildSheets() {
        sheets.clear();
        Map<Integer, CalendarSheet> sheetMap = new HashMap<Integer, CalendarSheet>();
        for(BasePage basePage : pages) {
            Page page = (Page) basePage;
            // Grouping uses month alone, not year; e.g. a wall calendar's cover (month 0) forms
            // its own sheet, while the top and bottom pages of month 3 share one.
            CalendarSheet sheet = sheetMap.get(page.month);
            if (sheet == null) {
                sheet = new CalendarSheet();
                sheetMap.put(page.month, sheet);
                // A sheet is added when its month is first seen, so sheet order follows the first
                // page of each month.
                sheets.add(sheet);
            }
            sheet.pages.add(page);
        }
    }

    public List<CalendarSheet> sheets() {
        // Returns the live list, which each rebuild clears and refills in place.
        return sheets;
    }
}
