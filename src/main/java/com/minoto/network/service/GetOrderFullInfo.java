/*
 * Fetches summary figures for one order with a GET of four query parameters (uid, timestamp,
 * securityToken, orderNumber), all fixed at construction. The reply is read into private String
 * fields of Result. Those fields are exposed only through getters: item count, description,
 * content type, currency and revenue.
 */
package com.minoto.network.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GetOrderFullInfo extends BaseServiceApi<GetOrderFullInfo.Service, GetOrderFullInfo.Result> {

    private final String uid;
    private final String timestamp;
    private final String securityToken;
    private final String orderNumber;

    /**
     * The four values are sent as given, with no check or formatting. The caller must supply the
     * timestamp and token in the form the server expects.
     */
    public GetOrderFullInfo(String uid, String timestamp, String securityToken, String orderNumber) {
        super(Service.class, Result.class, false);
        this.uid = uid;
        this.timestamp = timestamp;
        this.securityToken = securityToken;
        this.orderNumber = orderNumber;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(uid, timestamp, securityToken, orderNumber);
    }

    interface Service {
        @GET("/phone/getOrderFullInfo.ep")
        Call<String> call(@Query("uid") String uid, @Query("timestamp") String timestamp,
                @Query("securityToken") String securityToken, @Query("orderNumber") String orderNumber);
    }

    public static class Result extends BaseResult {
        /**
         * Kept as text, like revenue, so callers convert values such as "3" or "19.99" to numbers
         * themselves.
         */
        private String numberOfItems;
        private String description;
        private String contentType;
        private String currency;
        private String revenue;

        public String getNumberOfItems() {
            return this.numberOfItems;
        }

        public String getDescription() {
            return this.description;
        }

        public String getContentType() {
            return this.contentType;
        }

        public String getCurrency() {
            return this.currency;
        }

        public String getRevenue() {
            return this.revenue;
        }
    }
}
