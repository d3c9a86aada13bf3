// A stand-in replacement of the app's backend for local runs and tests: the cart endpoints.
// The signed-in user's cart: add a saved project or a SKU (priced from the price table; an
// unknown SKU answers 1506), remove, change quantities, check items, studio-sample candidates,
// cross-sell offers, the global rule and the maker plan button. Each answers the whole CART.
package com.minoto.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CartHandlers {

    static final int SKU_INVALID = 1506;
    static final int PROJECT_UNKNOWN = 1504;
    static final int NOTHING_TO_ADD = 1505;
    static final int ITEM_UNKNOWN = 1507;
    static final int QUANTITY_REFUSED = 1508;

    private final Store store;
    private final DataFiles data;
    private final Carts carts;

    CartHandlers(Store store, DataFiles data, Carts carts) {
        this.store = store;
        this.data = data;
        this.carts = carts;
    }

    void register(BackendServer server) {
        server.route("/web-api/app/shoppingcart/getShoppingCartV2.ep", this::cart);
        server.route("/web-api/app/shoppingcart/addItem.ep", this::addItem);
        server.route("/web-api/app/shoppingcart/removeItem.ep", this::removeItems);
        server.route("/web-api/app/shoppingcart/updateItemQty.ep", this::updateQuantities);
        server.route("/pcweb-api/app/shoppingcart/checkCartItem.ep", this::checkItems);
        server.route("/web-api/app/shoppingcart/getStudioSampleItems.ep", this::studioSampleItems);
        server.route("/web-api/app/shoppingcart/getCrossItemList.ep", this::crossItems);
        server.route("/web-api/app/globalRule/getGlobalRule", this::globalRule);
        server.route("/web-api/app/subscription/isShowSubscriptionBtnV4.ep", this::showSubscription);
    }

    /** GetShoppingCart: common JSON (+cversion). */
    private Reply cart(Request request) {
        Account account = carts.signedIn(request);
        synchronized (account) {
            return Reply.ok(carts.cartData(account, request.baseUrl()));
        }
    }

    /**
     * AddShoppingCartItem: projectId (a saved project of this user) or productSkuCode, quality
     * (the quantity, a string), projectSource, crossSell, boxColor, sample_album_theme_option.
     * The same project or SKU with the same fields adds to the existing line.
     */
    private Reply addItem(Request request) {
        Account account = carts.signedIn(request);
        String projectId = request.jsonField("projectId");
        String skuCode = request.jsonField("productSkuCode");
        Account.CartItem item;
        if (!projectId.isEmpty()) {
            Store.SavedProject project = store.project(projectId);
            if (project == null || !project.userId.equals(account.userId)) {
                return Reply.refused(PROJECT_UNKNOWN, "This project could not be found. Please save it again.");
            }
            item = carts.itemForProject(project, account);
        } else if (!skuCode.isEmpty()) {
            item = carts.itemForSku(skuCode, account);
        } else {
            return Reply.refused(NOTHING_TO_ADD, "Nothing to add to the cart.");
        }
        if (item == null) {
            return Reply.refused(SKU_INVALID, "Sorry, this product is no longer available.");
        }
        item.quantity = Math.max(1, Carts.count(request.jsonField("quality")));
        putField(item, "projectSource", request.jsonField("projectSource"));
        putField(item, "crossSell", request.jsonField("crossSell"));
        putField(item, "boxColor", request.jsonField("boxColor"));
        putField(item, "sample_album_theme_option", request.jsonField("sample_album_theme_option"));
        synchronized (account) {
            Account.CartItem same = null;
            for (Account.CartItem line : account.cart) {
                if (line.projectId.equals(item.projectId) && line.skuCode.equals(item.skuCode)
                        && line.fields.equals(item.fields)) {
                    same = line;
                }
            }
            if (same != null) {
                same.quantity += item.quantity;
            } else {
                item.id = account.userId + "-" + account.nextCartItemId++;
                account.cart.add(item);
            }
            return Reply.ok(carts.cartData(account, request.baseUrl()));
        }
    }

    private static void putField(Account.CartItem item, String name, String value) {
        if (!value.isEmpty()) {
            item.fields.put(name, value);
        }
    }

    /** RemoveShoppingCartItem: itemList [{cartItemIds}], and projectUid (all lines of that project). */
    private Reply removeItems(Request request) {
        Account account = carts.signedIn(request);
        List<String> ids = itemIds(request);
        String projectUid = request.jsonField("projectUid");
        synchronized (account) {
            List<Account.CartItem> kept = new ArrayList<>();
            for (Account.CartItem item : account.cart) {
                boolean removed = ids.contains(item.id) || (!projectUid.isEmpty() && projectUid.equals(item.projectId));
                if (removed) {
                    account.studioSampleItemIds.remove(item.id);
                } else {
                    kept.add(item);
                }
            }
            account.cart.clear();
            account.cart.addAll(kept);
            return Reply.ok(carts.cartData(account, request.baseUrl()));
        }
    }

    /** UpdateShoppingCartItemQty: itemList [{cartItemIds, updatedQty}]; all or nothing. */
    private Reply updateQuantities(Request request) {
        Account account = carts.signedIn(request);
        Map<String, Integer> quantities = new LinkedHashMap<>();
        for (JsonObject entry : itemList(request)) {
            JsonElement qty = entry.get("updatedQty");
            quantities.put(Request.string(entry, "cartItemIds"),
                    qty == null || qty.isJsonNull() ? 0 : Carts.count(qty.getAsString()));
        }
        synchronized (account) {
            for (Map.Entry<String, Integer> entry : quantities.entrySet()) {
                if (account.cartItem(entry.getKey()) == null) {
                    return Reply.refused(ITEM_UNKNOWN, "This item is no longer in your cart.");
                }
                if (entry.getValue() < 1 || entry.getValue() > 999) {
                    return Reply.refused(QUANTITY_REFUSED, "Please choose a quantity from 1 to 999.");
                }
            }
            for (Map.Entry<String, Integer> entry : quantities.entrySet()) {
                account.cartItem(entry.getKey()).quantity = entry.getValue();
            }
            return Reply.ok(carts.cartData(account, request.baseUrl()));
        }
    }

    /** CheckCartItem: itemList [{cartItemIds}], checked; unchecked lines stay out of checkout. */
    private Reply checkItems(Request request) {
        Account account = carts.signedIn(request);
        List<String> ids = itemIds(request);
        boolean checked = request.jsonBoolean("checked");
        synchronized (account) {
            for (String id : ids) {
                if (account.cartItem(id) == null) {
                    return Reply.refused(ITEM_UNKNOWN, "This item is no longer in your cart.");
                }
            }
            for (String id : ids) {
                account.cartItem(id).checked = checked;
            }
            return Reply.ok(carts.cartData(account, request.baseUrl()));
        }
    }

    /** GetStudioSampleItems: a CART holding the lines that can be picked as studio samples (the checked ones). */
    private Reply studioSampleItems(Request request) {
        Account account = carts.signedIn(request);
        synchronized (account) {
            List<Account.CartItem> candidates = new ArrayList<>();
            for (Account.CartItem item : account.cart) {
                if (item.checked) {
                    candidates.add(item);
                }
            }
            return Reply.ok(carts.cartData(account, request.baseUrl(), candidates));
        }
    }

    /**
     * GetCrossItemList: for each cart project whose product has a cross-sell offer (checkout.json),
     * the offer, unless the offered SKU is already in the cart. Anonymous callers get none.
     */
    private Reply crossItems(Request request) {
        JsonArray result = new JsonArray();
        Account account = store.accountFor(request.credentials());
        if (account == null) {
            return Reply.ok(result);
        }
        synchronized (account) {
            Carts.Currency currency = carts.currency(account);
            Map<String, JsonArray> offersByProject = new LinkedHashMap<>();
            for (JsonElement element : data.checkout.getAsJsonArray("crossSell")) {
                JsonObject offer = element.getAsJsonObject();
                PriceHandlers.Quote quote = PriceHandlers.quote(data, offer.get("product").getAsString(),
                        new HashMap<String, String>(), new ArrayList<String>(), currency.rate);
                if (quote == null || inCart(account, quote.skuCode)) {
                    continue;
                }
                for (Account.CartItem item : account.cart) {
                    if (item.projectId.isEmpty() || !contains(offer.getAsJsonArray("forProducts"), item.product)) {
                        continue;
                    }
                    JsonArray offers = offersByProject.get(item.projectId);
                    if (offers == null) {
                        offers = new JsonArray();
                        offersByProject.put(item.projectId, offers);
                    }
                    offers.add(crossSell(quote, offer));
                }
            }
            for (Map.Entry<String, JsonArray> entry : offersByProject.entrySet()) {
                JsonObject main = new JsonObject();
                main.addProperty("mainProjectId", entry.getKey());
                main.add("crossSellInfoDtoList", entry.getValue());
                result.add(main);
            }
        }
        return Reply.ok(result);
    }

    private static JsonObject crossSell(PriceHandlers.Quote quote, JsonObject offer) {
        JsonObject info = new JsonObject();
        info.addProperty("product", quote.product);
        info.addProperty("projectType", quote.product);
        info.addProperty("displayName", quote.name);
        info.addProperty("skuCode", quote.skuCode);
        info.addProperty("url", "");
        info.addProperty("price", quote.money(quote.itemPrice()));
        JsonObject additions = new JsonObject();
        additions.add("color", offer.get("color"));
        info.add("additionInfoMap", additions);
        JsonObject image = new JsonObject();
        image.addProperty("imageId", "");
        image.addProperty("encImageId", "");
        image.addProperty("imageUrl", "");
        image.addProperty("originalImageUrl", "");
        info.add("crossImageInfo", image);
        JsonObject promotion = new JsonObject();
        promotion.addProperty("sprice", quote.money(quote.sale != null ? quote.itemPrice() * quote.saleFactor() : quote.itemPrice()));
        promotion.addProperty("pageAdded", 0);
        info.add("crossPromotionInfo", promotion);
        return info;
    }

    private static boolean inCart(Account account, String skuCode) {
        for (Account.CartItem item : account.cart) {
            if (item.skuCode.equals(skuCode)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement element : values) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** GetGlobalRule (GET, no body): data{name, ruleCode}; the rule is applied to shipping in the totals. */
    private Reply globalRule(Request request) {
        JsonObject rule = data.checkout.getAsJsonObject("globalRule");
        JsonObject result = new JsonObject();
        result.add("name", rule.get("name"));
        result.add("ruleCode", rule.get("ruleCode"));
        return Reply.ok(result);
    }

    /**
     * ShowSubscription: data{showSubscriptionBtn, orderSavedMoney, baseSavedMoney}; the button shows
     * while the plan is offered, the user has not subscribed and the cart holds a plan product.
     */
    private Reply showSubscription(Request request) {
        Account account = carts.signedIn(request);
        JsonObject plan = data.checkout.getAsJsonObject("subscription");
        JsonArray planProducts = data.config.getAsJsonObject("makerPlan").getAsJsonArray("productList");
        synchronized (account) {
            Carts.Totals totals = carts.totals(account);
            double planSubtotal = 0;
            for (Account.CartItem item : totals.items) {
                if (contains(planProducts, item.product)) {
                    planSubtotal += totals.lineTotal(item);
                }
            }
            boolean show = data.config.getAsJsonObject("makerPlan").get("show").getAsBoolean()
                    && !account.subscribed && planSubtotal > 0;
            JsonObject result = new JsonObject();
            result.addProperty("showSubscriptionBtn", show);
            result.add("orderSavedMoney", Carts.money(planSubtotal * plan.get("percentOff").getAsDouble() / 100,
                    totals.currency));
            result.add("baseSavedMoney", Carts.money(plan.get("baseSaving").getAsDouble() * totals.currency.rate,
                    totals.currency));
            return Reply.ok(result);
        }
    }

    private static List<JsonObject> itemList(Request request) {
        List<JsonObject> entries = new ArrayList<>();
        if (request.json != null && request.json.isJsonObject() && request.json.getAsJsonObject().has("itemList")) {
            for (JsonElement element : request.json.getAsJsonObject().getAsJsonArray("itemList")) {
                if (element.isJsonObject()) {
                    entries.add(element.getAsJsonObject());
                }
            }
        }
        return entries;
    }

    private static List<String> itemIds(Request request) {
        List<String> ids = new ArrayList<>();
        for (JsonObject entry : itemList(request)) {
            ids.add(Request.string(entry, "cartItemIds"));
        }
        return ids;
    }
}
