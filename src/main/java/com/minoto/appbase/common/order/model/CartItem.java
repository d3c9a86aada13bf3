/*
 * Turns the shopping cart response into display items, one CartItem per cart group. The first
 * entry of each group supplies the title, ids, cover, coupon and flags, while quantity and prices
 * are computed over all entries through Price. Groups whose quantity can't be edited also get one
 * SubItem per entry. newCartItems returns available items first and unavailable ones after them.
 */
package com.minoto.appbase.common.order.model;

import android.text.TextUtils;

import com.minoto.appbase.R;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.network.service.Money;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CartItem implements Serializable {
    private static final long serialVersionUID = -8948438170753061031L;
    public boolean isNative = false;

    public String title;
    public String subtitle;
    public String coverUrl;
    public int quantity;
    public String id;
    public String projectId;
    public String coupon;
    public String couponOff;

    public Price originalPrice;
    public Price salePrice;
    public boolean isAllMemberPrice;

    public List<SubItem> subItems = new LinkedList<>();

    public boolean canEditQuality;
    public boolean isSale;

    public Map<String, String> fields;
    private String projectSource;
    public boolean isFreeLbb;
    public boolean containHardOffLineSku;

    /**
     * Available when the item is native or a reorder, and its group has no hard offline SKU.
     */
    public boolean isAvailable() {
        return (isNative || isReorder()) && !containHardOffLineSku;
    }

    /**
     * Reads projectSource, which setFields copies from the fields map, so setFields must run
     * before this is asked.
     */
    public boolean isReorder() {
        return TextUtils.equals(projectSource, "appReorder");
    }

    /**
     * Expects a group with at least one entry; that first entry stands for the whole group.
     */
    private static CartItem newCartItem(GetShoppingCart.CartItemsGroup itemsGroup) {
        CartItem item = new CartItem();
        List<GetShoppingCart.CartItem> cartItems= itemsGroup.shoppingCartItemDTOList;
        GetShoppingCart.CartItem cartItem = cartItems.get(0);
        item.id = cartItem.containItemsUids;

        item.quantity = quantity(cartItems);
        item.title = cartItem.productType;
        item.coverUrl = coverUrl(cartItem.coverImgUrl);

        item.originalPrice = Price.originalPrice(cartItems);
        item.salePrice = Price.salePrice(cartItems);
        item.isAllMemberPrice = Price.isAllMemberPrice(cartItems);

        item.projectId = cartItem.projectId;

        // Missing sale data gives an empty coupon and therefore an empty couponOff; otherwise a
        // discount of 20 shows as "20%".
        item.coupon =  cartItem.salePriceData == null ? "" : cartItem.salePriceData.couponCode;
        item.couponOff = TextUtils.isEmpty(item.coupon) ? "" : cartItem.salePriceData.discount + "%";

        item.canEditQuality = cartItem.canEditQuality;
        item.isSale = cartItem.itemTotalDiscount > 0;
        // Free only when the first entry has the little black book code and the summed sale price
        // is exactly zero.
        item.isFreeLbb = isLbb(cartItem) && item.salePrice.price == 0;
        item.containHardOffLineSku = itemsGroup.containHardOffLineSku;

        // These two calls must run before the sub item loop, because each sub item's isAvailable
        // comes from item.isAvailable(), which depends on both.
        setNative(item, cartItem);
        setFields(item, cartItem);

        // Items whose quantity can't be edited are listed one sub item per cart entry
        if (!item.canEditQuality) {
            int count = itemsGroup.shoppingCartItemDTOList.size();
            item.subtitle = StringResources.getFormattedString(R.string.n_items_inthis_project, count);

            for (GetShoppingCart.CartItem orderedItem : itemsGroup.shoppingCartItemDTOList) {
                SubItem subItem = new SubItem();

                subItem.id = cartItem.containItemsUids;
                subItem.description = subtitle(orderedItem);

                subItem.isMemberPrice = Price.isMemberPrice(orderedItem);

                // Uses the same member price rule as Price's totals, so sub item prices agree with
                // the group sums.
                Money rawPrice = subItem.isMemberPrice ? orderedItem.applyUnitPrice : orderedItem.unitPrice;
                subItem.price = Price.newPrice(rawPrice);
                subItem.priceDesc = StringResources.getString(R.string.price_unit);
                subItem.projectId = cartItem.projectId;

                subItem.quantity = orderedItem.quantity;

                subItem.isAvailable = item.isAvailable();
                item.subItems.add(subItem);
            }
        } else {
            item.subtitle = subtitle(cartItem);
        }

        return item;
    }

    private static String coverUrl(String rawUrl) {
        // Each "&"-separated part that contains "targetSize" is dropped, keeping any base path
        // before "?". For example, "a.jpg?w=1&targetSize=200&q=9" becomes "a.jpg?w=1&q=9".
        String[] components = rawUrl.split("&");

        String result = "";
        for (String component : components) {
            if (component.contains("targetSize")) {
                // A dropped part that carries the base path keeps it. For
                // "a.jpg?targetSize=200&w=1", the first part gives "a.jpg?", and "w=1" is then
                // appended without "&", giving "a.jpg?w=1".
                int query = component.indexOf('?');
                if (query >= 0) result += component.substring(0, query + 1);
                continue;
            }

            // No "&" is added at the start or right after "?".
            if (TextUtils.isEmpty(result) || result.endsWith("?")) {
                result += component;
            } else {
                result += "&" + component;
            }
        }
        return result;
    }

    private static int quantity(List<GetShoppingCart.CartItem> items) {
        int result = 0;

        for (GetShoppingCart.CartItem item : items) {
            result += item.quantity;
        }

        return result;
    }

    /**
     * Removes the product type name from the SKU display name using the first pattern that
     * matches, putting a space in its place. For type "Photo Book", the SKU name "Photo Book, 8x8"
     * becomes " 8x8". The last branch replaces every occurrence anywhere, and an empty result
     * falls back to the full SKU name.
     */
    private static String subtitle(GetShoppingCart.CartItem info) {
        String result;
        if (info.skuDisplayName.contains(info.productType + ", ")) {
            result = info.skuDisplayName.replace(info.productType + ", " , " ");
        }
        else if (info.skuDisplayName.contains(info.productType + "s, ")) {
            result = info.skuDisplayName.replace(info.productType + "s, " , " ");
        }
        else if (info.skuDisplayName.contains("(" + info.productType + ")")) {
            result = info.skuDisplayName.replace("(" + info.productType + ")" , " ");
        }
        else if (info.skuDisplayName.contains("(" + info.productType + "s)")) {
            result = info.skuDisplayName.replace("(" + info.productType + "s)" , " ");
        }
        else if (info.skuDisplayName.contains(info.productType + " - ")) {
            result = info.skuDisplayName.replace(info.productType + " - " , " ");
        }
        else if (info.skuDisplayName.contains(info.productType + "s - ")) {
            result = info.skuDisplayName.replace(info.productType + "s - " , " ");
        }
        else if (info.skuDisplayName.contains(" " + info.productType + " ")) {
            result = info.skuDisplayName.replace(info.productType + " " , " ");
        }
        else if (info.skuDisplayName.contains(" " + info.productType + "s ")) {
            result = info.skuDisplayName.replace(info.productType + "s ", " ");
        }
        else {
            result = info.skuDisplayName.replace(info.productType, " ");
        }

        if (TextUtils.isEmpty(result)) result = info.skuDisplayName;

        return result;
    }

    /**
     * Any listed condition marks the item native at once: an empty or non-"mobile" item source,
     * certain book product types or codes, or a missing or "0" project id. Otherwise the item is
     * native only when a local record exists for its project id.
     */
    private static void setNative(CartItem cartItem, GetShoppingCart.CartItem info) {
        if (TextUtils.isEmpty(info.itemSource)
                ||!info.itemSource.contains("mobile")
                ||info.productType.contains("Timeline Book")
                ||info.productType.contains("Instagram Book")
                ||info.productType.contains("Facebook Book")
                ||"V2_TIMELINEBOOK".equalsIgnoreCase(info.productCode)
                ||TextUtils.isEmpty(info.projectId)
                ||TextUtils.equals(info.projectId, "0")) {
            cartItem.isNative = true;
            return;
        }

        cartItem.isNative = TextUtils.isEmpty(info.projectId) ? false
                : ImageRepository.findRecordByProjectGuid(info.projectId) != null;
    }

    /**
     * fields is always replaced by a new non-null map, so the projectSource lookup never reads
     * from a null map.
     */
    private static void setFields(CartItem cartItem, GetShoppingCart.CartItem info) {
        cartItem.fields = new HashMap<>();
        if (info.fields != null && !info.fields.isEmpty()) {
            cartItem.fields.putAll(info.fields);
        }
        cartItem.projectSource = cartItem.fields.get("projectSource");
    }

    /**
     * Available items keep their input order and come first, followed by the unavailable ones,
     * also in input order.
     */
    public static ArrayList<CartItem> newCartItems(List<GetShoppingCart.CartItemsGroup> rawItems) {
        ArrayList<CartItem> availableItems = new ArrayList<>();
        ArrayList<CartItem> unavailableItems = new ArrayList<>();

        for (GetShoppingCart.CartItemsGroup item : rawItems) {
            CartItem cartItem = newCartItem(item);
            if (cartItem.isAvailable()) {
                availableItems.add(cartItem);
            }else {
                unavailableItems.add(cartItem);
            }
        }
        availableItems.addAll(unavailableItems);
        return availableItems;
    }

    private static boolean isLbb(GetShoppingCart.CartItem cartItem) {
        return "V2_LITTLEBLACKBOOK".equalsIgnoreCase(cartItem.productCode);
    }

    public static class SubItem implements Serializable {
        private static final long serialVersionUID = 2538063337849719865L;

        public String id;
        public String description;

        public Price price;
        public String priceDesc;
        public String projectId;
        public int quantity;

        public boolean isMemberPrice;
        public boolean isAvailable;
    }
}
