/*
 * Matrix project whose pages are MatrixPage and whose default spec lives in a ProjectSummary,
 * loaded and written alongside the base JSON. skuJson uses the spec's packageNumber to decide
 * which pages go into the SKU JSON and which package value each one carries.
 */
package com.minoto.matrix.model;

import com.minoto.common.ProductType;
import com.minoto.common.project.BaseProject;
import com.minoto.common.project.ProjectSummary;
import com.minoto.productbase.model.ProjectJsonSerializer;
import com.minoto.productbase.model.spec.SpecCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MatrixProject extends BaseProject<MatrixPage> {

    private static final long serialVersionUID = -6244975023406922788L;

    private ProjectSummary summary = new ProjectSummary();

    public MatrixProject() {
        super(MatrixPage.class);
    }

    /**
     * Merges into the existing settings; keys absent from newSetting keep their old values.
     */
    public void setDefaultSpec(Map<String, String> newSetting) {
        summary.summary.defaultSetting.putAll(newSetting);
    }

    public Map<String, String> defaultSpec() {
        return summary.summary.defaultSetting;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deserialize(JSONObject json) throws Exception {
        super.deserialize(json);

        summary.loadSummary(json);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject serialize() throws Exception {
        JSONObject json = super.serialize();

        summary.writeSummary(json);

        return json;
    }

    @Override
    public String skuJson() {
        JSONObject json = new JSONObject();
        try {
            MatrixPkgNumEntry packageNumberEntry = (MatrixPkgNumEntry) SpecCache.getSpec(ProductType.transformType(defaultSpec().get("product"))).getParameterEntry("packageNumber", defaultSpec());

            final int pkgNumber = packageNumberEntry.value;
            // Example: package number 3 with 5 pages skips indexes 0 and 1. It writes index 2 with
            // the default spec's package and writes indexes 3 and 4 as PackageOne. A package
            // number of 0, or fewer pages than it, falls to the branch that writes only the first
            // page.
            if (pkgNumber > 0 && pages.size() >= pkgNumber) {
                for (int i = pkgNumber - 1; i < pages.size(); i++) {
                    final MatrixPage sourcePage = pages.get(i);
                    if (i == pkgNumber - 1) {
                        final String packageSpec = defaultSpec().get("package");
                        // This write is not undone, so the page keeps the default package in its
                        // spec afterwards.
                        sourcePage.spec.put("package", packageSpec);
                        json.put(sourcePage.id, ProjectJsonSerializer.pageToJson(this, sourcePage));
                    } else {
                        // temp keeps the page's own spec so it can be restored after
                        // serialization. The map is cleared and refilled in place rather than
                        // replaced.
                        final HashMap<String, String> temp = new HashMap<>(sourcePage.spec);
                        final Map<String, String> tempSpec = new HashMap<>(sourcePage.spec);
                        tempSpec.put("package", "PackageOne");
                        sourcePage.spec.clear();
                        sourcePage.spec.putAll(tempSpec);
                        json.put(sourcePage.id, ProjectJsonSerializer.pageToJson(this, sourcePage));
                        sourcePage.spec.clear();
                        sourcePage.spec.putAll(temp);
                    }
                }
            } else if (!pages.isEmpty()) {
                final MatrixPage sourcePage = pages.get(0);
                json.put(sourcePage.id, ProjectJsonSerializer.pageToJson(this, sourcePage));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


}
