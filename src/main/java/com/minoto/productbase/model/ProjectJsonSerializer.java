/*
 * Builds one JSON object keyed by page id, with an entry per project page. Each entry holds the
 * project-wide fields, the page quantity and every spec entry of that page.
 */
package com.minoto.productbase.model;

import com.minoto.common.project.BasePage;
import com.minoto.common.project.BaseProject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class ProjectJsonSerializer {
    public static String toJson(BaseProject project) {
        JSONObject root = new JSONObject();
        try {
            Iterator it = project.pages.iterator();
            while (it.hasNext()) {
                BasePage page = (BasePage) it.next();
                // Pages sharing an id overwrite each other; a JSONException ends the loop, but the
                // pages added so far are still returned.
                root.put(page.id, pageToJson(project, page));
            }
        } catch (JSONException pex) {
            pex.printStackTrace();
        }
        return root.toString();
    }

    public static JSONObject pageToJson(BaseProject project, BasePage page) throws JSONException {
        JSONObject jpage = new JSONObject();
        jpage.put("id", page.id);
        jpage.put("version", project.version);
        jpage.put("clientId", project.clientId);
        jpage.put("createAuthor", project.createAuthor);
        jpage.put("userId", project.userId);
        jpage.put("artisan", project.artisan);
        jpage.put("quantity", page.quantity);
        // Spec entries are written after the fixed fields, so a spec key such as id or quantity
        // replaces the fixed value.
        Iterator it = page.spec.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            jpage.put(key, page.spec.get(key));
        }
        return jpage;
    }
}
