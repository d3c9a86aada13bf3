// A stand-in replacement of the app's backend for local runs and tests: the data files it
// serves (config values, campaigns, countries, price table, templates, specs, downloads, and
// the checkout table: shipping levels, coupons, taxes), read from its data folder.
package com.minoto.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class DataFiles {

    private final File dir;
    final JsonObject config;
    final JsonArray campaigns;
    final JsonObject countries;
    final JsonArray provinces;
    final JsonObject prices;
    final JsonObject templates;
    final JsonArray facebookUsers;
    final JsonObject checkout;

    DataFiles(File dir) throws IOException {
        this.dir = dir;
        if (!dir.isDirectory()) {
            throw new IOException("No data folder at " + dir.getAbsolutePath());
        }
        config = readJson("config.json").getAsJsonObject();
        campaigns = readJson("campaigns.json").getAsJsonArray();
        countries = readJson("countries.json").getAsJsonObject();
        provinces = readJson("provinces.json").getAsJsonArray();
        prices = readJson("prices.json").getAsJsonObject();
        templates = readJson("templates.json").getAsJsonObject();
        facebookUsers = readJson("facebook-users.json").getAsJsonArray();
        checkout = readJson("checkout.json").getAsJsonObject();
    }

    File file(String relativePath) {
        return new File(dir, relativePath);
    }

    /** The bytes of a data file, or null when it is not there (or the name leaves the folder). */
    byte[] bytes(String relativePath) throws IOException {
        if (relativePath.contains("..")) {
            return null;
        }
        File file = file(relativePath);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private JsonElement readJson(String name) throws IOException {
        byte[] content = Files.readAllBytes(file(name).toPath());
        return JsonParser.parseString(new String(content, StandardCharsets.UTF_8));
    }

    /** The country entry (countries.json) with this code, or null. */
    JsonObject country(String countryCode) {
        for (JsonElement area : countries.getAsJsonArray("areas")) {
            for (JsonElement country : area.getAsJsonObject().getAsJsonArray("countries")) {
                JsonObject entry = country.getAsJsonObject();
                if (entry.get("countryCode").getAsString().equalsIgnoreCase(countryCode)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /** The country entry for this code, falling back to the configured default country. */
    JsonObject countryOrDefault(String countryCode) {
        JsonObject country = countryCode == null ? null : country(countryCode);
        return country != null ? country : country(countries.get("defaultCountry").getAsString());
    }
}
