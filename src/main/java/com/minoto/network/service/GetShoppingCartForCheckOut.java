/*
 * Loads the cart as prepared for checkout, including addresses, shipping options, taxes and
 * totals. It posts the same common-JSON body with an optional cversion key. The reply is parsed
 * twice. First BaseResult fills data, then parseResponse re-reads the raw message to take the
 * currency code from data.totalMoney. The Money used inside Data is the nested class declared
 * here, but the cart groups reuse GetShoppingCart.CartItemsGroup, whose prices use the
 * package-level Money.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.ApiResponse;
import com.minoto.network.R;
import com.minoto.network.RequestBodies;

import java.io.Serializable;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GetShoppingCartForCheckOut extends BaseServiceApi<GetShoppingCartForCheckOut.Service, GetShoppingCartForCheckOut.Result> {

    public GetShoppingCartForCheckOut(){
        super(Service.class, Result.class, false);
    }

    public GetShoppingCartForCheckOut(String cversion) {
        super(Service.class, Result.class, false);
        this.cversion = cversion;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }

    interface Service {
        @POST("/web-api/app/shoppingcart/getShoppingCartForCheckOut.ep")
        Call<String> call(@Body RequestBody requestBody);
    }

    private String cversion;

    private RequestBody requestBody() {
        JSONObject json = RequestBodies.buildCommonJson();
        try {
            // Any non-empty cversion adds "cversion" with the fixed value 100. An empty or null
            // one sends only the common fields.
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

        @Override
        protected void parseResponse(ApiResponse response) throws Exception {
            super.parseResponse(response);
            // An empty message or a null "data" ends parsing early, and currencyCode then stays
            // null.
            if (TextUtils.isEmpty(response.message)) {
                return;
            }

            JSONObject rootObject = new JSONObject(response.message);
            if(rootObject.isNull("data")){
                return;
            }

            // getJSONObject throws when totalMoney is missing, and that exception leaves
            // parseResponse because it declares throws Exception.
            JSONObject totalMoneyObject = rootObject.getJSONObject("data").getJSONObject("totalMoney");
            String currencyCode;
            try {
                // Two reply shapes are accepted: currency as an object, as in
                // {"currency":{"currencyCode":"USD"}}, or as a plain string, as in
                // {"currency":"USD"}. The object form is tried first, and the string form is used
                // when that throws.
                currencyCode = totalMoneyObject.getJSONObject("currency").getString("currencyCode");
            } catch (JSONException e){
                currencyCode = totalMoneyObject.getString("currency");
            }
            data.currencyCode = currencyCode;
        }

        @Override
        public String getMessage() {
            // Error code 1531 is swapped for a localized string resource. Every other code keeps
            // the base message.
            if (getErrorCode() == 1531) {
                return getString(R.string.fail_to_modify_address);
            }
            return super.getMessage();
        }
    }

    public class Data implements IJsonObject{
        public UserAddress.Address shippingAddress;
        public UserAddress.Address billingAddress; //账单地址
        /**
         * It defaults to 0 when the reply omits the field.
         */
        public int addressCount = 0;

        public String currencyCode;

        public List<GetShoppingCart.CartItemsGroup> validCartItemsGroupPackage;
        public List<ShippingServiceLevel> shippingServiceLevelList;
        public ShippingServiceLevel selectedShippingServiceLevel;

        public TaxCalculationResult taxCalculationResult;

        public Money subtotalMoney;
        public double subtotalDiscount;
        public double itemLevelDiscount;
        public double shippingCostDiscount;
        public double littleSeriesCredit;
        public boolean usedLittleSeriesCredit;
        public double membershipDiscount;
        public double volumeDiscountV2;
        public Money shippingTotal;

        public Money totalMoney;
        public double total;
        public double subtotal;
        public String customerId;
        public String guid;
    }

    public class ShippingServiceLevel implements IJsonObject{
        public String id;
        public boolean enabled;
        public String displayName;
        public String code;
        public String guid;
        public Money beforeMergePriceShippingCost;
        public Money regularPriceShippingCost;
    }

    public class TaxCalculationResult implements IJsonObject {
        public Money totalTaxes;
    }

    /**
     * Nested Money shadows the package-level Money inside this class. Unlike that one, it has no
     * currency field and does not implement IJsonObject.
     */
    public class Money implements Serializable {
        private static final long serialVersionUID = 8662203354370722455L;

        public double amount;
        public String symbol;
        public String moneyValueAndSymbol;
    }
}
