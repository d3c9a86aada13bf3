/*
 * Service call that posts a cart item as a JSON body and has the reply parsed into
 * GetShoppingCart.Result. Callers fill a RequestData through its setters and pass it to the
 * constructor. callService builds the body from that object on every call, so edits made to the
 * same RequestData after construction still reach the request.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.network.RequestBodies;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class AddShoppingCartItem extends BaseServiceApi<AddShoppingCartItem.Service, GetShoppingCart.Result> {

    private final RequestData data;

    public AddShoppingCartItem(RequestData data) {
        super(AddShoppingCartItem.Service.class, GetShoppingCart.Result.class, false);
        this.data = data;
    }

    @Override
    protected Call<String> callService(AddShoppingCartItem.Service service) {
        return service.call(requestBody(data));
    }

    public interface Service {

        @POST("/web-api/app/shoppingcart/addItem.ep")
        Call<String> call(@Body RequestBody body);
    }

    private RequestBody requestBody(RequestData data) {
        // Starts from the shared common JSON and adds only the fields that are set. quality is
        // always sent as a decimal string, so an unset quality goes out as "0".
        JSONObject json = RequestBodies.buildCommonJson();
        try {
            if (!TextUtils.isEmpty(data.projectId)) {
                json.put("projectId", data.projectId);
            }
            if (!TextUtils.isEmpty(data.productSkuCode)) {
                json.put("productSkuCode", data.productSkuCode);
            }
            if (!TextUtils.isEmpty(data.projectSource)) {
                json.put("projectSource", data.projectSource);
            }
            json.put("quality", data.quality + "");
            if (data.crossSell) {
                json.put("crossSell", "true");
            }
            // boxColor is sent only when it is non-empty and the item is either cross-sell or has
            // a project source. For example, crossSell false, an empty projectSource and boxColor
            // 'red' send no boxColor.
            if ((data.crossSell || !TextUtils.isEmpty(data.projectSource)) && !TextUtils.isEmpty(data.boxColor)) {
                json.put("boxColor", data.boxColor);
            }
            // The theme option is tied to the SKU code being present. A null option leaves the key
            // absent, because JSONObject.put with null removes the mapping.
            if (!TextUtils.isEmpty(data.productSkuCode)) {
                json.put("sample_album_theme_option", data.sampleAlbumThemeOption);
            }
        } catch (JSONException e) {
        }
        return RequestBodies.toRequestBody(json);
    }

    /**
     * Mutable holder for the item fields, where every setter but setSampleAlbumThemeOption returns
     * this so calls can be chained.
     */
    public static class RequestData {
        private String productSkuCode;
        private int quality;
        private String projectId;
        private String projectSource;
        private boolean crossSell = false;
        private String boxColor = null;
        private String sampleAlbumThemeOption;

        public RequestData setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public RequestData setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public RequestData setCrossSell(boolean crossSell) {
            this.crossSell = crossSell;
            return this;
        }

        public RequestData setProductSkuCode(String productSkuCode) {
            this.productSkuCode = productSkuCode;
            return this;
        }

        public RequestData setBoxColor(String boxColor) {
            this.boxColor = boxColor;
            return this;
        }

        /**
         * Returns void, so this setter has to be called as its own statement outside a chain.
         */
        public void setSampleAlbumThemeOption(String sampleAlbumThemeOption) {
            this.sampleAlbumThemeOption = sampleAlbumThemeOption;
        }

        public RequestData setProjectSource(String projectSource) {
            this.projectSource = projectSource;
            return this;
        }
    }
}
