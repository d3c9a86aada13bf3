// A stand-in replacement of the app's backend for local runs and tests: templates, specs and
// file downloads. The template list/group/detail/related answers (API v1) come from
// data/templates.json, the spec list and files from data/spec/, and the cover-design,
// analytics-config and image downloads from the data folder.
package com.minoto.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TemplateHandlers {

    /** The TEMPLATEDATA fields copied from a data entry into an answer. */
    private static final List<String> TEMPLATE_FIELDS = Arrays.asList("templateCode", "catalogCode",
            "pageType", "sourceType", "isFull", "createTime", "updateTime", "frameCount", "textFrameCount",
            "horizonFrameCount", "squareFrameCount", "verticalFrameCount", "horizonTextFrameCount",
            "squareTextFrameCount", "verticalTextFrameCount", "ordering", "isDefault");

    private static final String SPEC_FILE_PATH = "/fegate/spec/file/";
    private static final String IMAGE_PATH = "/clientassets/images/";
    /** The flags My Stuff and the country field show: {cdn}/clientassets/portal/v2/images/flags/<code>.jpg */
    private static final String FLAG_PATH = "/clientassets/portal/v2/images/flags/";
    private static final Pattern VERSION = Pattern.compile("<spec[^>]*\\sversion=\"([^\"]*)\"");

    private final DataFiles data;

    TemplateHandlers(DataFiles data) {
        this.data = data;
    }

    void register(BackendServer server) {
        server.route("/cloudapi/layout/get_template", this::templateList);
        server.route("/cloudapi/layout/get_template_group", this::templateGroups);
        server.route("/cloudapi/layout/template/detail", this::templateDetail);
        server.route("/cloudapi/layout/get_related_templates", this::relatedTemplates);
        server.route("/fegate/spec/app/getSpecInfo", this::specInfo);
        server.routePrefix(SPEC_FILE_PATH, this::specFile);
        server.route("/web-api/coverDesign/lbbList", this::coverDesigns);
        server.route("/web-api/coverDesign/locationS3",
                request -> image(data.bytes("images/" + request.query("guid") + ".png"), request.query("guid")));
        server.route("/clientassets/config/t.json", request -> file("analytics-config.json", Reply.JSON));
        server.routePrefix(FLAG_PATH,
                request -> image(data.bytes("images/flags/" + request.path.substring(FLAG_PATH.length())), request.path));
        server.routePrefix(IMAGE_PATH,
                request -> image(data.bytes("images/" + request.path.substring(IMAGE_PATH.length())), request.path));
    }

    /** GetTemplateList: query sheet_type, size, cover; data = [TEMPLATEDATA]. */
    private Reply templateList(Request request) {
        JsonArray list = new JsonArray();
        for (JsonObject entry : matching(request.query("sheet_type"), request.query("size"), request.query("cover"))) {
            list.add(templateData(entry));
        }
        return Reply.v1Ok(list);
    }

    /** GetTemplateGroup: same query; data = [{groupId, groupName, subList: [TEMPLATEDATA]}]. */
    private Reply templateGroups(Request request) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject entry : matching(request.query("sheet_type"), request.query("size"), request.query("cover"))) {
            String groupName = entry.get("group").getAsString();
            JsonObject group = groups.get(groupName);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("groupId", "G" + (groups.size() + 1));
                group.addProperty("groupName", groupName);
                group.add("subList", new JsonArray());
                groups.put(groupName, group);
            }
            group.getAsJsonArray("subList").add(templateData(entry));
        }
        JsonArray list = new JsonArray();
        for (JsonObject group : groups.values()) {
            list.add(group);
        }
        return Reply.v1Ok(list);
    }

    /** GetTemplateDetail: JSON array body of template codes; data = [TEMPLATEDATA with metadata]. */
    private Reply templateDetail(Request request) {
        JsonArray list = new JsonArray();
        if (request.json != null && request.json.isJsonArray()) {
            for (JsonElement code : request.json.getAsJsonArray()) {
                JsonObject entry = find(code.getAsString());
                if (entry != null) {
                    list.add(templateData(entry));
                }
            }
        }
        if (list.size() == 0) {
            // The app reads data[0] unguarded; an empty list must not count as success.
            JsonObject body = new JsonObject();
            body.addProperty("ret_code", 404000);
            body.addProperty("ret_msg", "template not found");
            return Reply.json(body);
        }
        return Reply.v1Ok(list);
    }

    /**
     * GetRelatedTemplates: query template_code, cover, size, sheet_type; the other templates
     * that fit the same sheet with the same number of photos.
     */
    private Reply relatedTemplates(Request request) {
        JsonObject original = find(request.query("template_code"));
        JsonArray list = new JsonArray();
        if (original != null) {
            for (JsonObject entry : matching(request.query("sheet_type"), request.query("size"), request.query("cover"))) {
                if (entry != original && entry.get("frameCount").getAsInt() == original.get("frameCount").getAsInt()) {
                    list.add(templateData(entry));
                }
            }
        }
        return Reply.v1Ok(list);
    }

    /** GetSpecInfo (new API): one entry per data/spec/<product>.xml, with the URL serving it. */
    private Reply specInfo(Request request) throws IOException {
        JsonArray list = new JsonArray();
        File[] files = data.file("spec").listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (!name.endsWith(".xml")) {
                    continue;
                }
                Matcher version = VERSION.matcher(new String(data.bytes("spec/" + name), StandardCharsets.UTF_8));
                JsonObject item = new JsonObject();
                item.addProperty("specName", name.substring(0, name.length() - 4));
                item.addProperty("specUrl", request.baseUrl() + SPEC_FILE_PATH + name);
                item.addProperty("specVersion", version.find() ? version.group(1) : "1");
                list.add(item);
            }
        }
        return Reply.newOk(list);
    }

    private Reply specFile(Request request) throws IOException {
        byte[] xml = data.bytes("spec/" + request.path.substring(SPEC_FILE_PATH.length()));
        return xml == null ? Reply.notFound("No spec " + request.path) : Reply.bytes(Reply.XML, xml);
    }

    /** The cover designs the book cover screen downloads; {base} in it is this server's origin. */
    private Reply coverDesigns(Request request) throws IOException {
        String designs = new String(data.bytes("cover-designs.json"), StandardCharsets.UTF_8);
        return Reply.status(200, Reply.JSON, designs.replace("{base}", request.baseUrl()));
    }

    private Reply file(String name, String contentType) throws IOException {
        byte[] content = data.bytes(name);
        return content == null ? Reply.notFound("No file " + name) : Reply.bytes(contentType, content);
    }

    private static Reply image(byte[] content, String name) {
        String type = name.endsWith(".jpg") ? "image/jpeg" : "image/png";
        return content == null ? Reply.notFound("No image " + name) : Reply.bytes(type, content);
    }

    /** The templates for this sheet type and size (and cover, for cover sheets), in file order. */
    private List<JsonObject> matching(String sheetType, String size, String cover) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.templates.getAsJsonArray("templates")) {
            JsonObject entry = element.getAsJsonObject();
            if (!entry.get("sheetType").getAsString().equals(sheetType)) {
                continue;
            }
            if (!fits(entry.getAsJsonArray("sizes"), size)) {
                continue;
            }
            if ("1".equals(sheetType) && !fits(entry.getAsJsonArray("covers"), cover)) {
                continue;
            }
            result.add(entry);
        }
        return result;
    }

    /** An empty list fits every value. */
    private static boolean fits(JsonArray allowed, String value) {
        if (allowed == null || allowed.size() == 0) {
            return true;
        }
        for (JsonElement element : allowed) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject find(String templateCode) {
        for (JsonElement element : data.templates.getAsJsonArray("templates")) {
            if (element.getAsJsonObject().get("templateCode").getAsString().equals(templateCode)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** TEMPLATEDATA for a data entry; metadata is the detail as a JSON string, as the app parses it. */
    private JsonObject templateData(JsonObject entry) {
        JsonArray all = data.templates.getAsJsonArray("templates");
        int uidpk = 0;
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) == entry) {
                uidpk = i + 1;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("uidpk", uidpk);
        for (String field : TEMPLATE_FIELDS) {
            if (entry.has(field)) {
                result.add(field, entry.get(field));
            }
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("id", String.valueOf(uidpk));
        metadata.add("code", entry.get("templateCode"));
        metadata.addProperty("sourceType", entry.has("sourceType") ? entry.get("sourceType").getAsString() : "0");
        metadata.add("width", entry.get("width"));
        metadata.add("height", entry.get("height"));
        metadata.add("elements", entry.get("elements"));
        result.addProperty("metadata", metadata.toString());
        return result;
    }
}
