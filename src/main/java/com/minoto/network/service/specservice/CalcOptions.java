/*
 * Fetches calculator options for a root product by posting a JSON body to an authoring endpoint
 * and mapping the reply into nested option classes. The constructor passes the service interface,
 * result type and API version to the base class. callService returns the Retrofit call whose body
 * requestBody builds fresh on each call, from the common JSON plus the optional root product code.
 * The reply's data holds a list of product options, each pairing a product code with its spec
 * strings and a sheet count range.
 */
package com.minoto.network.service.specservice;

import android.text.TextUtils;

import com.minoto.common.model.IJsonObject;
import com.minoto.network.RequestBodies;
import com.minoto.network.service.BaseResult;
import com.minoto.network.service.BaseServiceApi;

import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class CalcOptions extends BaseServiceApi<CalcOptions.Service, CalcOptions.Result> {

    interface Service {
        @POST("cloudapi/authoring/calculator/calc_options")
        Call<String> call(@Body RequestBody requestBody);
    }

    public static class Result extends BaseResult {
        public Data data;
    }

    public class SheetNumberRange implements IJsonObject {
        public int max;
        public int min;
        public int stand;
    }

    public class Ecomparams implements IJsonObject {
        public SheetNumberRange sheetNumberRange;
    }

    public class Spec implements IJsonObject {
        public String colorScheme;
        public String cover;
        public String flysheet_type;
        public String order;
        public String page_type;
        public String paper;
        public String print_surface_option;
        public String product;
        public String size;
    }

    public class ProductOptions{
        public Ecomparams ecomparams;
        public String product;
        public Spec spec;

    }

    public class Data implements IJsonObject {
        public List<ProductOptions> product_list;
        public String root_product_code;


    }


    /**
     * Optional, and may be null or empty, in which case the request carries no root_product_code
     * key.
     */
    private String rootProductCode;



    /**
     * The code is only stored here; it is read each time a request body is built.
     */
    public CalcOptions(String rootProductCode) {
        super(Service.class, Result.class, BaseResult.API_VERSION_1);
        this.rootProductCode = rootProductCode;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(requestBody());
    }

    private RequestBody requestBody() {
        JSONObject root = RequestBodies.buildCommonJson();
        try {
            // TextUtils.isEmpty treats null and "" alike, so both leave the key out instead of
            // sending an empty value.
            if (!TextUtils.isEmpty(rootProductCode)) {
                root.put("root_product_code", rootProductCode);
            }
        } catch (JSONException e) {
        }
        return RequestBodies.toRequestBody(root);
    }
}
