// A stand-in replacement of the app's backend for local runs and tests: the web pages and
// images the app loads from its hosts. The plain pages in data/pages (catalogs, product pages),
// the account-state page UserStateChecker reads through the Android.onRespond bridge, the sign-out
// page, and the calendars' month date images, drawn for the month the file name asks for.
package com.minoto.stubs.backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.YearMonth;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class PageHandlers {

    /** CalendarWidgetBinder: {cdn}/artwork/dateimage/<style>/<product>_<size>_<yyyy>-<MM>_700.png */
    private static final String DATE_IMAGE_PATH = "/artwork/dateimage/";
    private static final Pattern DATE_IMAGE = Pattern.compile("[^/]+/[^/_]+_[^/_]+_(\\d{4})-(\\d{2})_(\\d+)\\.png");

    private final Store store;
    private final DataFiles data;

    PageHandlers(Store store, DataFiles data) {
        this.store = store;
        this.data = data;
    }

    void register(BackendServer server) {
        File[] pages = data.file("pages").listFiles();
        if (pages != null) {
            for (File page : pages) {
                server.route("/" + page.getName(), request -> page(page.getName()));
            }
        }
        server.route("/mobile/checkUserState.html", this::userState);
        server.route("/mobile/signOut.html", request -> Reply.status(200, "text/html; charset=utf-8",
                "<!DOCTYPE html>\n<html><body></body></html>\n"));
        server.routePrefix(DATE_IMAGE_PATH, this::dateImage);
    }

    private Reply page(String name) throws IOException {
        return Reply.bytes("text/html; charset=utf-8", data.bytes("pages/" + name));
    }

    /**
     * AppUrls.checkUserStateUrl?userId=: a page that hands AsCheckUserStateJsonVo to the app's
     * Android.onRespond: signed in while the user holds a session here, with the account's flags.
     */
    private Reply userState(Request request) {
        Account account = store.findById(request.query("userId"));
        JsonObject user = new JsonObject();
        user.addProperty("isSignIn", account != null && store.hasSession(account.userId));
        user.addProperty("isPro", account != null && account.pro);
        user.addProperty("isTrial", account != null && account.trial);
        JsonObject state = new JsonObject();
        state.addProperty("respCode", "200");
        state.add("user", user);
        return Reply.status(200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><body><script>"
                + "Android.onRespond(JSON.stringify(" + state + "));</script></body></html>\n");
    }

    /**
     * A month's date image, as wide as the name asks: a week-per-row grid of seven columns, one
     * dark cell per day of that month in its weekday's column (Sunday first), on white.
     */
    private Reply dateImage(Request request) throws IOException {
        Matcher name = DATE_IMAGE.matcher(request.path.substring(DATE_IMAGE_PATH.length()));
        int month = name.matches() ? Integer.parseInt(name.group(2)) : 0;
        if (month < 1 || month > 12) {
            return Reply.notFound("No date image " + request.path);
        }
        YearMonth yearMonth = YearMonth.of(Integer.parseInt(name.group(1)), month);
        int cell = Math.max(7, Math.min(2800, Integer.parseInt(name.group(3)))) / 7;
        int offset = yearMonth.atDay(1).getDayOfWeek().getValue() % 7;
        int weeks = (offset + yearMonth.lengthOfMonth() + 6) / 7;
        BufferedImage image = new BufferedImage(cell * 7, cell * weeks, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(new Color(0x33, 0x33, 0x33));
        for (int day = 0; day < yearMonth.lengthOfMonth(); day++) {
            int slot = offset + day;
            graphics.fillRect(slot % 7 * cell + cell / 8, slot / 7 * cell + cell / 8, cell * 3 / 4, cell * 3 / 4);
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Reply.bytes("image/png", png.toByteArray());
    }
}
