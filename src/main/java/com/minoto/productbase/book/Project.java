/*
 * Book project that extends the base project with a cover, a summary and a sorted map of spec
 * options. JSON reading and writing handle these three parts around the base class's own fields,
 * and the spec map always gains a "title" entry when it lacks one. skuJson flattens project
 * fields, summary counts and every spec option into a single "project" row. Image application and
 * element lookup cover both the pages and the cover containers.
 */
package com.minoto.productbase.book;

import android.text.TextUtils;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BaseProject;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Project extends BaseProject<Page> {

	private static final long serialVersionUID = -2268310123135203784L;
	
	public Summary summary;
	public Cover cover;
	/**
	 * TreeMap keeps spec keys sorted, so serialize and skuJson write them in a stable order.
	 */
	public Map<String, String> spec = new TreeMap<String, String>();
	
	public Project() {
		super(Page.class);
	}

	@Override
	public void deserialize(JSONObject json) throws Exception {
    	final JSONObject sumJson = json.optJSONObject("summary");
    	if(sumJson != null) {
    		this.summary = new Summary();
    		this.summary.deserialize(sumJson);
    	}
    	
    	final JSONObject coverJson = json.optJSONObject("cover");
    	if(coverJson != null) {
	    	this.cover = new Cover();
	    	this.cover.deserialize(coverJson);
    	}
    	
    	// The spec map is rebuilt on every deserialize, so keys from an earlier load never carry
    	// over.
    	this.spec = new TreeMap<String, String>();
    	
    	final JSONObject specJson = json.optJSONObject("spec");
    	if(specJson != null) {
    		Iterator<String> keys = specJson.keys();
    		while(keys.hasNext()) {
    			String key = keys.next();
    			// optString turns non-string JSON values, such as numbers or booleans, into their
    			// string form.
    			String value = specJson.optString(key);
    			this.spec.put(key, value);
    		}
    	}
    	super.deserialize(json);
        // This runs after super.deserialize, so the title filled in is whatever the base class
        // holds after reading the JSON.
        if(!this.spec.containsKey("title")){
			this.spec.put("title",this.title);
		}
    }
    
    @Override
	public JSONObject serialize() throws Exception {
    	JSONObject json = super.serialize();
    	
    	if(this.summary != null) { json.put("summary", this.summary.serialize()); }
    	if(this.cover != null) { json.put("cover", this.cover.serialize()); }
    	
    	Set<String> keys = this.spec.keySet();
    	JSONObject map = new JSONObject();
    	for(String key : keys) {
    		map.put(key, this.spec.get(key));
    	}
		// isNull is true both when "title" is absent and when it is null, and either case falls
		// back to the project title.
		if (map.isNull("title")){
			map.put("title",this.title);
		}
    	json.put("spec", map);
    	return json;
    }
	
    @Override
    public String skuJson() {
    	JSONObject json = new JSONObject();
    	JSONObject row = new JSONObject();
    	
    	try {
	    	json.put("project", row);
	    	
	    	row.put("version", this.version);
	    	row.put("clientId", this.clientId);
	    	row.put("createAuthor", this.createAuthor);
	    	row.put("userId", this.userId);
	    	row.put("artisan", this.artisan);
	    	
	    	if(summary != null) {
		    	row.put("pageCount", summary.getPageCount());
    			row.put("pageAdded", summary.pageAdded);
    			row.put("pageBase", summary.pageBase);
    			row.put("useGilding", summary.useGilding);
    			row.put("useTextPrinting", summary.useTextPrinting);
    			row.put("useTextPrinting", summary.useTextPrinting);
	    	}
	    	
	    	for(final String key : this.spec.keySet()) {
	    		row.put(key, this.spec.get(key));
	    	}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	return json.toString();
    }
    
    @Override
    protected void applyImages() {
    	super.applyImages();
    	
    	// cover stays null when the project JSON had no "cover" object, so this loop runs only
    	// when there is a cover.
    	if(this.cover != null) {
	    	// Each cover container's elements get the same image handling as the page elements.
	    	for(Container con : this.cover.containers) {
				appImages(con.elements);
	    	}
    	}
    }
	
	@Override
	public BaseElement findElementById(final String id) {
		BaseElement ret = super.findElementById(id);
		if(ret != null) return ret;
		if(this.cover == null) return null;
		
		for(Container container: this.cover.containers){
			for(BaseElement element: container.elements){
				if(TextUtils.equals(element.id, id)){
					return element;
				}
			}
		}
		
		return ret;
	}
    
	
	
}
