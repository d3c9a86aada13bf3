// A stand-in replacement of the app's backend for local runs and tests: the catalogue endpoints.
// Campaigns, config values, the welcome coupon pop-up, countries and provinces, the rating
// prompt, user feedback and the maker plan flags, from the data files and the in-memory store.
package com.minoto.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;

public final class CatalogueHandlers {

    private final Store store;
    private final DataFiles data;

    CatalogueHandlers(Store store, DataFiles data) {
        this.store = store;
        this.data = data;
    }

    void register(BackendServer server) {
        server.route("/web-api/campaigns/getCampaigns.ep", this::campaigns);
        server.route("/web-api/app/config/getConfigValue", this::configValue);
        server.route("/web-api/winPop/app/popMarketWin.ep", this::popMarketWin);
        server.route("/web-api/winPop/app/coupon.ep", this::popMarketCoupon);
        server.route("/web-api/app/country/getAllCountry", this::allCountries);
        server.route("/web-api/i18n/currency/countrylist.ep", this::currencyCountries);
        server.route("/web-api/app/area/getProvinceAndCityJSONArray", request -> Reply.ok(data.provinces));
        server.route("/web-api/app/common/needRating", this::needRating);
        server.route("/userid/service/feedback", this::feedback);
        server.route("/web-api/app/promotion/showMakerPlanOrFreeLbb", this::showMakerPlan);
        server.route("/web-api/app/promotion/makerPlanProductList", this::makerPlanProducts);
    }

    /** GetCampaigns (new API): data = [{id, link, image{url, width, height}}]. */
    private Reply campaigns(Request request) {
        // Image URLs in the file may start with {base}, this server's own origin.
        String campaigns = data.campaigns.toString().replace("{base}", request.baseUrl());
        return Reply.newOk(JsonParser.parseString(campaigns));
    }

    /** GetConfigValue: query configKey; data is the value string. */
    private Reply configValue(Request request) {
        JsonElement value = data.config.getAsJsonObject("values").get(request.query("configKey"));
        if (value == null) {
            return Reply.refused(404, "Unknown config key: " + request.query("configKey"));
        }
        return Reply.ok(value);
    }

    /** PopMarketWin (new API): JSON {email, deviceId}; the pop-up shows until the coupon is claimed. */
    private Reply popMarketWin(Request request) {
        String email = request.jsonField("email");
        Account account = store.findByEmail(email);
        JsonObject win = new JsonObject();
        win.addProperty("popWin", account != null && account.welcomeCoupon == null);
        win.addProperty("email", email);
        win.addProperty("firstName", account != null ? account.firstName : "");
        return Reply.newOk(win);
    }

    /** PopMarketCoupon (new API): same body; issues the welcome coupon once per user. */
    private Reply popMarketCoupon(Request request) {
        Account account = store.findByEmail(request.jsonField("email"));
        if (account == null) {
            return Reply.newRefused(1, "Please sign in to receive the offer.");
        }
        double percentOff = data.config.getAsJsonObject("welcomeCoupon").get("percentOff").getAsDouble();
        Store.Coupon coupon = store.issueWelcomeCoupon(account, percentOff);
        if (coupon == null) {
            return Reply.newRefused(2, "You have already received this offer.");
        }
        return Reply.newOk(new JsonPrimitive(coupon.code));
    }

    /** GetAllCountry: data{country: [{code, name}], subCountry: [{code, city: [{code, name}]}]}. */
    private Reply allCountries(Request request) {
        JsonArray countryList = new JsonArray();
        JsonArray subCountries = new JsonArray();
        for (JsonElement area : data.countries.getAsJsonArray("areas")) {
            for (JsonElement element : area.getAsJsonObject().getAsJsonArray("countries")) {
                JsonObject country = element.getAsJsonObject();
                JsonObject entry = new JsonObject();
                entry.add("code", country.get("countryCode"));
                entry.add("name", country.get("countryName"));
                countryList.add(entry);
                if (country.has("states")) {
                    JsonObject sub = new JsonObject();
                    sub.add("code", country.get("countryCode"));
                    sub.add("city", country.get("states"));
                    subCountries.add(sub);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("country", countryList);
        result.add("subCountry", subCountries);
        return Reply.ok(result);
    }

    /** GetCountryList (new API): the currency countries grouped by area. */
    private Reply currencyCountries(Request request) {
        JsonArray areas = new JsonArray();
        for (JsonElement element : data.countries.getAsJsonArray("areas")) {
            JsonObject area = element.getAsJsonObject();
            JsonObject areaData = new JsonObject();
            areaData.add("areaId", area.get("areaId"));
            areaData.add("areaCode", area.get("areaCode"));
            areaData.add("areaName", area.get("areaName"));
            areaData.add("displayOrder", area.get("displayOrder"));
            JsonArray countryList = new JsonArray();
            for (JsonElement countryElement : area.getAsJsonArray("countries")) {
                JsonObject country = countryElement.getAsJsonObject();
                JsonObject countryData = new JsonObject();
                countryData.add("areaId", area.get("areaId"));
                countryData.add("areaCode", area.get("areaCode"));
                countryData.add("areaName", area.get("areaName"));
                for (String key : new String[]{"countryCode", "countryName", "countryShortName",
                        "currencyCode", "currencySymbol", "languageCode"}) {
                    countryData.add(key, country.get(key));
                }
                countryList.add(countryData);
            }
            areaData.add("countryDataDtoList", countryList);
            areas.add(areaData);
        }
        return Reply.newOk(areas);
    }

    /** NeedRating: data{needRating}; true the first time a signed-in user asks, then false. */
    private Reply needRating(Request request) {
        Account account = store.accountFor(request.credentials());
        boolean needRating = false;
        if (account != null) {
            synchronized (account) {
                needRating = !account.ratingAsked;
                account.ratingAsked = true;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("needRating", needRating);
        return Reply.ok(result);
    }

    /** UserFeedback: the form is kept (Store.feedback); the answer is XML with state and code. */
    private Reply feedback(Request request) {
        store.recordFeedback(new LinkedHashMap<>(request.form));
        return Reply.xml("<result state=\"success\"><code>200</code>"
                + "<message>Thank you for your feedback.</message></result>");
    }

    /** ShowMakerPlan: data{makerPlan}; offered while the plan is on and the user has not subscribed. */
    private Reply showMakerPlan(Request request) {
        Account account = store.accountFor(request.credentials());
        boolean show = data.config.getAsJsonObject("makerPlan").get("show").getAsBoolean()
                && !(account != null && account.subscribed);
        JsonObject result = new JsonObject();
        result.addProperty("makerPlan", show);
        return Reply.ok(result);
    }

    /** MakerPlanProductList: data{productList: [product ids]}. */
    private Reply makerPlanProducts(Request request) {
        JsonObject result = new JsonObject();
        result.add("productList", data.config.getAsJsonObject("makerPlan").get("productList"));
        return Reply.ok(result);
    }
}
