// A stand-in replacement of the app's backend for local runs and tests: saved projects and
// image uploads. SaveJsonProject keeps the project JSON under the guid it hands out,
// SaveImagesMapping its network images, GetImageIds issues image ids, UploadImage stores the
// file, and CheckUpload / IsProjectImageUploadedCompleted confirm only what was stored.
package com.minoto.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProjectHandlers {

    private static final String SAVE_PATH = "/general/mobile/json/";

    private final Store store;
    private final Carts carts;

    ProjectHandlers(Store store, Carts carts) {
        this.store = store;
        this.carts = carts;
    }

    void register(BackendServer server) {
        server.routePrefix(SAVE_PATH, this::saveProject);
        server.route("/web-api/fbins/imageMapping/saveMapping.ep", this::saveImageMapping);
        server.route("/phone/getBatchImageIds.ep", this::imageIds);
        server.route("/upload/UploadServer/uploadImg", this::uploadImage);
        server.route("/web-api/image/checkUpload", this::checkUpload);
        server.route("/frontPages/isProjectImageUploadedCompleted.ep", this::projectImagesUploaded);
        server.routePrefix(Carts.COVER_PATH, this::cover);
    }

    /**
     * SaveJsonProject: POST /general/mobile/json/{userId}/project/{projectType} (a new project) or
     * .../project/{guid}/{projectType}; form encodeimage, requestKey, title, projectJson, skuJson.
     * Answers errorCode 200 with data{guid}; -113 when the project is in the cart (still saved);
     * -114 when it was ordered (kept as ordered, not overwritten).
     */
    private Reply saveProject(Request request) {
        Account account = carts.signedIn(request);
        String[] parts = request.path.substring(SAVE_PATH.length()).split("/");
        if ((parts.length != 3 && parts.length != 4) || !"project".equals(parts[1])) {
            return Reply.notFound("No such endpoint: " + request.path);
        }
        if (!parts[0].equals(account.userId)) {
            return saveAnswer(403, "You can only save your own projects.", null);
        }
        String projectJson = request.form("projectJson");
        String skuJson = request.form("skuJson");
        if (!isJsonObject(projectJson) || !isJsonObject(skuJson)) {
            return saveAnswer(400, "The project could not be read.", null);
        }
        String projectType = parts.length == 3 ? parts[2] : parts[3];
        Store.SavedProject project = parts.length == 3 ? store.newProject(account.userId)
                : store.projectForSave(parts[2], account.userId);
        if (project == null) {
            return saveAnswer(403, "This project belongs to another account.", null);
        }
        for (Store.Order order : store.orders(account.userId)) {
            for (Store.OrderLine line : order.lines) {
                if (order.status != 4 && line.projectId.equals(project.guid)) {
                    return saveAnswer(-114, "This project has been ordered.", project.guid);
                }
            }
        }
        synchronized (store) {
            project.projectType = projectType;
            project.title = request.form("title");
            project.requestKey = request.form("requestKey");
            project.projectJson = projectJson;
            project.skuJson = skuJson;
            project.cover = decodeCover(request.form("encodeimage"));
            project.savedAt = System.currentTimeMillis();
        }
        synchronized (account) {
            boolean inCart = false;
            for (Account.CartItem item : account.cart) {
                if (item.projectId.equals(project.guid)) {
                    inCart = true;
                    reprice(item, carts.itemForProject(project, account));
                }
            }
            if (inCart) {
                return saveAnswer(-113, "This project is in your cart.", project.guid);
            }
        }
        return saveAnswer(200, "success", project.guid);
    }

    /** A cart line follows its re-saved project (a project the table can't price keeps the old price). */
    private static void reprice(Account.CartItem item, Account.CartItem priced) {
        if (priced == null) {
            return;
        }
        item.product = priced.product;
        item.skuCode = priced.skuCode;
        item.name = priced.name;
        item.skuDisplayName = priced.skuDisplayName;
        item.unitPrice = priced.unitPrice;
        item.salePrice = priced.salePrice;
        item.saleCouponId = priced.saleCouponId;
        item.salePercentOff = priced.salePercentOff;
        item.cameo = priced.cameo;
    }

    private static Reply saveAnswer(int errorCode, String msg, String guid) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", errorCode);
        body.addProperty("msg", msg);
        if (guid != null) {
            JsonObject saved = new JsonObject();
            saved.addProperty("guid", guid);
            body.add("data", saved);
        }
        return Reply.json(body);
    }

    private static boolean isJsonObject(String text) {
        try {
            return JsonParser.parseString(text).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static byte[] decodeCover(String base64) {
        if (base64.isEmpty()) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The saved project's cover JPEG. */
    private Reply cover(Request request) {
        String name = request.path.substring(Carts.COVER_PATH.length());
        Store.SavedProject project = store.project(name.endsWith(".jpg") ? name.substring(0, name.length() - 4) : name);
        if (project == null || project.cover == null) {
            return Reply.notFound("No cover " + name);
        }
        return Reply.bytes("image/jpeg", project.cover);
    }

    /**
     * SaveImagesMapping: raw JSON {projectId, customerId, securityToken, timestamp, platform,
     * mappings: [{encImageId, imageUrl}]}; answers the top-level isSuccess.
     */
    private Reply saveImageMapping(Request request) {
        JsonObject body = new JsonObject();
        Account account;
        try {
            account = store.accountFor(new Request.Credentials(request.jsonField("customerId"),
                    request.jsonField("securityToken"), request.jsonField("timestamp")));
        } catch (Store.SessionRejected rejected) {
            return Reply.tokenInvalid();
        }
        Store.SavedProject project = store.project(request.jsonField("projectId"));
        if (account == null || project == null || !project.userId.equals(account.userId)) {
            body.addProperty("isSuccess", false);
            body.addProperty("msg", "This project could not be found.");
            return Reply.json(body);
        }
        JsonElement mappings = request.json.getAsJsonObject().get("mappings");
        synchronized (store) {
            if (mappings != null && mappings.isJsonArray()) {
                for (JsonElement element : mappings.getAsJsonArray()) {
                    JsonObject mapping = element.getAsJsonObject();
                    project.imageMappings.put(Request.string(mapping, "encImageId"), Request.string(mapping, "imageUrl"));
                }
            }
        }
        body.addProperty("isSuccess", true);
        body.addProperty("msg", "success");
        return Reply.json(body);
    }

    /** GetImageIds (GET): imageIdCount; answers the top-level imageIds. */
    private Reply imageIds(Request request) {
        Account account = carts.signedIn(request);
        int count = Carts.count(request.query("imageIdCount"));
        if (count < 1 || count > 1000) {
            return Reply.refused(400, "imageIdCount must be from 1 to 1000.");
        }
        JsonArray ids = new JsonArray();
        for (String id : store.issueImageIds(account.userId, count)) {
            ids.add(id);
        }
        JsonObject body = new JsonObject();
        body.addProperty("respCode", 200);
        body.addProperty("respMsg", "success");
        body.add("imageIds", ids);
        return Reply.json(body);
    }

    /**
     * UploadImage: query imageId; multipart uid, timestamp, token (the sign-in's upload token),
     * albumId, Filename, uploadModule, clientId, title and the file part Filedata. Stores the file
     * under the image id; answers XML with state (and errorInfo when it is not "success").
     */
    private Reply uploadImage(Request request) {
        Map<String, Part> parts = multipart(request);
        String imageId = request.query("imageId");
        Account account = store.accountForUploadToken(text(parts, "uid"), text(parts, "timestamp"), text(parts, "token"));
        if (account == null) {
            return uploadFailure("Please sign in again to upload your photos.");
        }
        Part file = parts.get("Filedata");
        if (imageId.isEmpty()) {
            return uploadFailure("The image id is missing.");
        }
        if (file == null || file.data.length == 0) {
            return uploadFailure("The image file is missing or empty.");
        }
        String issuedTo = store.imageIdOwner(imageId);
        Store.Upload earlier = store.upload(imageId);
        if ((issuedTo != null && !issuedTo.equals(account.userId))
                || (earlier != null && !earlier.userId.equals(account.userId))) {
            return uploadFailure("This image id belongs to another account.");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Part> part : parts.entrySet()) {
            if (part.getValue().fileName == null) {
                fields.put(part.getKey(), new String(part.getValue().data, StandardCharsets.UTF_8));
            }
        }
        store.storeUpload(new Store.Upload(imageId, account.userId, file.fileName, file.data, fields));
        return Reply.xml("<result state=\"success\"><imageId>" + xml(imageId) + "</imageId></result>");
    }

    private static Reply uploadFailure(String message) {
        return Reply.xml("<result state=\"fail\"><errorInfo>" + xml(message) + "</errorInfo></result>");
    }

    /** CheckUpload: form imageIds[]; status "success" and data [{imageId, status}], true only for a stored image. */
    private Reply checkUpload(Request request) {
        Account account = carts.signedIn(request);
        JsonArray list = new JsonArray();
        for (String imageId : repeated(request.body, "imageIds[]")) {
            Store.Upload upload = store.upload(imageId);
            JsonObject entry = new JsonObject();
            entry.addProperty("imageId", imageId);
            entry.addProperty("status", upload != null && upload.userId.equals(account.userId));
            list.add(entry);
        }
        JsonObject body = new JsonObject();
        body.addProperty("respCode", 200);
        body.addProperty("respMsg", "success");
        body.addProperty("status", "success");
        body.add("data", list);
        return Reply.json(body);
    }

    /**
     * IsProjectImageUploadedCompleted (GET): projectIds, a comma list. XML, one <p> per id:
     * isAllImageUploaded is true when every image of the saved project was uploaded (or, for
     * network images, mapped by SaveImagesMapping). Unknown or foreign projects answer false.
     */
    private Reply projectImagesUploaded(Request request) {
        Account account;
        try {
            account = store.accountFor(request.credentials());
        } catch (Store.SessionRejected rejected) {
            account = null;
        }
        if (account == null) {
            return Reply.xml("<r state=\"fail\"><errorInfo>Please sign in again.</errorInfo></r>");
        }
        StringBuilder xml = new StringBuilder("<r state=\"success\">");
        for (String projectId : Carts.split(request.query("projectIds"))) {
            Store.SavedProject project = store.project(projectId);
            boolean all = project != null && project.userId.equals(account.userId) && allImagesStored(project);
            xml.append("<p><projectId>").append(xml(projectId)).append("</projectId><isAllImageUploaded>")
                    .append(all).append("</isAllImageUploaded></p>");
        }
        return Reply.xml(xml.append("</r>").toString());
    }

    private boolean allImagesStored(Store.SavedProject project) {
        JsonArray images = images(project.projectJson);
        for (JsonElement element : images) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject image = element.getAsJsonObject();
            Store.Upload upload = store.upload(Request.string(image, "id"));
            boolean stored = upload != null && upload.userId.equals(project.userId);
            boolean mapped;
            synchronized (store) {
                mapped = project.imageMappings.containsKey(Request.string(image, "encImgId"));
            }
            if (!stored && !mapped) {
                return false;
            }
        }
        return true;
    }

    /** The images array of a serialized project: {"project": {..., images}} or {..., images}. */
    private static JsonArray images(String projectJson) {
        JsonObject root = JsonParser.parseString(projectJson).getAsJsonObject();
        if (root.has("project") && root.get("project").isJsonObject()) {
            root = root.getAsJsonObject("project");
        }
        return root.has("images") && root.get("images").isJsonArray() ? root.getAsJsonArray("images") : new JsonArray();
    }

    // ---- request parsing ----

    /** Every value of a repeated form field (a[]=1&a[]=2), decoded. */
    private static List<String> repeated(String formBody, String name) {
        List<String> values = new ArrayList<>();
        for (String pair : formBody.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    Map<String, String> decoded = Request.decodePairs(pair);
                    if (decoded.containsKey(name)) {
                        values.add(decoded.get(name));
                    }
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    /** One multipart/form-data part. */
    private static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private static String text(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        return part == null ? "" : new String(part.data, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name (an empty map for any other body). */
    private static Map<String, Part> multipart(Request request) {
        Map<String, Part> parts = new LinkedHashMap<>();
        int at = request.contentType.indexOf("boundary=");
        if (!request.contentType.startsWith("multipart/") || at < 0) {
            return parts;
        }
        String boundary = request.contentType.substring(at + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] body = request.raw;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            headersStart += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] data = new byte[next - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);
            String name = headerParam(headers, "name");
            if (name != null) {
                parts.put(name, new Part(headerParam(headers, "filename"), data));
            }
            start = next + 2;
        }
        return parts;
    }

    /** A quoted Content-Disposition parameter, e.g. name="uid"; null when absent. */
    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.split(";")) {
                String trimmed = piece.trim();
                if (trimmed.startsWith(param + "=")) {
                    String value = trimmed.substring(param.length() + 1);
                    return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                            ? value.substring(1, value.length() - 1) : value;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
