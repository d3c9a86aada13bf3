/*
 * Fetches the user's shopping cart by POSTing the common request JSON to the cart endpoint, and
 * declares the types the reply is read into. BaseServiceApi receives the Service and Result
 * classes, calls callService to build the Retrofit call, and fills Result.data from the reply.
 * Data holds lists of CartItemsGroup, each group holds CartItem entries, and prices use the
 * package-level Money type. The optional cversion given to the constructor only controls whether a
 * cversion key is added to the body.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GetShoppingCart extends BaseServiceApi<GetShoppingCart.Service, GetShoppingCart.Result> {

    public GetShoppingCart(){
        super(Service.class, Result.class, false);
    }

    /**
     * The cversion is stored and read later by requestBody each time callService runs, so it must
     * be set before the call is made.
     */
    public GetShoppingCart(String cversion) {
        super(Service.class, Result.class, false);
        this.cversion = cversion;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }

    interface Service {
        @POST("/web-api/app/shoppingcart/getShoppingCartV2.ep")
        Call<String> call(@Body RequestBody requestBody);
    }

    private String cversion;

    /**
     * Starts from the shared JSON that RequestBodies builds for every call, then adds this
     * endpoint's optional key.
     */
    private RequestBody requestBody() {
        JSONObject json = RequestBodies.buildCommonJson();
        try {
            // Only presence matters here: any non-empty cversion, such as "2", sends "cversion":
            // 100, while null or "" leaves the common JSON unchanged.
            if (!TextUtils.isEmpty(cversion)) {
                json.put("cversion", 100);
            }
        } catch (JSONException ignore) {
            //this can't happen
        }
        return RequestBodies.toRequestBody(json);
    }

    public static class Result extends BaseResult {
        public Data data;
    }

    /**
     * Cart-level view: the three group lists are kept apart as the server sends them, and totals
     * use Money while discounts and credits are plain doubles.
     */
    public class Data implements IJsonObject {

        public List<CartItemsGroup> invalidCartItemsGroupPackage;
        public List<CartItemsGroup> cartItemsGroupPackage;
        public List<CartItemsGroup> validCartItemsGroupPackage;

        public Money totalMoney;
        public Money subtotalMoney;
        public Money shippingTotal;
        public Money taxTotal;

        public double subtotalDiscount;
        public double itemDiscount;
        public double appliedCredits;
        public double volumeDiscountV2;
        public double shippingDiscount;
    }

    /**
     * One group is a primaryItem plus its item list; GetShoppingCartForCheckOut and
     * GetStudioSampleItems reuse this type.
     */
    public class CartItemsGroup implements IJsonObject {
        public CartItem primaryItem;
        public List<CartItem> shoppingCartItemDTOList;
        public boolean containHardOffLineSku;
        public boolean itemChecked;
    }

    public class CartItem implements IJsonObject{

        public String itemSource;
        public String productType;
        public String projectId;
        public String productCode;
        public String coverImgUrl;
        public int quantity;
        public Money unitPrice;
        public Money totalPrice;
        public Money applyUnitPrice;
        public int applyUnitPriceType;
        public String skuDisplayName;
        public SalePriceData salePriceData;

        public int cameo;
        public double itemTotalDiscount;

        public String containItemsUids;

        /**
         * The fields map is a free-form string map with no fixed keys in this code.
         */
        public Map<String, String> fields;
        public boolean canEditQuality;
    }

    public class SalePriceData implements IJsonObject {
        public String couponCode;
        public String discount;
        public double oPrice;
        public double sPrice;
    }
}
