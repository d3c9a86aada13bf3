/*
 * Groups four address calls (list, add, edit and delete), each a BaseServiceApi with its own
 * Retrofit interface posting a JSON body. Every body is the common JSON from RequestBodies with
 * the call's own data nested under "input". Add and Edit both send a RequestInput and parse the
 * reply as GetShoppingCartForCheckOut.Result. Delete sends only an id and expects a Boolean, and
 * List sends the bare common body and gets back a list of Address.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.network.RequestBodies;

import java.io.Serializable;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class UserAddress {

    /**
     * Sends only the common body with no "input" object, and the reply's data becomes the outer
     * Result's list of Address.
     */
    public static class List extends BaseServiceApi<List.Service, Result> {

        public List() {
            super(Service.class, Result.class, false);
        }

        @Override
        protected Call<String> callService(Service service) {
            return service.list(RequestBodies.buildCommonBody());
        }

        interface Service {

            @POST("/web-api/app/address/list")
            Call<String> list(@Body RequestBody body);
        }
    }

    /**
     * Shares RequestInput and its result type with Edit, and the two differ only by endpoint.
     */
    public static class Add extends BaseServiceApi<Add.Service, GetShoppingCartForCheckOut.Result> {

        private final RequestInput requestInput ;

        public Add(RequestInput requestInput) {
            super(Service.class, GetShoppingCartForCheckOut.Result.class, false);
            this.requestInput = requestInput ;
        }


        @Override
        protected Call<String> callService(Service service) {
            return service.add(requestInput.requestBody());
        }

        interface Service {

            @POST("/web-api/app/address/add")
            Call<String> add(@Body RequestBody body);
        }


    }

    /**
     * Built from the same RequestInput as Add, but the id should be set so that requestBody()
     * includes it.
     */
    public static class Edit extends BaseServiceApi<Edit.Service, GetShoppingCartForCheckOut.Result> {

        private final RequestInput requestInput ;

        public Edit(RequestInput requestInput) {
            super(Service.class, GetShoppingCartForCheckOut.Result.class, false);
            this.requestInput = requestInput ;
        }


        @Override
        protected Call<String> callService(Service service) {
            return service.edit(requestInput.requestBody());
        }

        interface Service {

            @POST("/web-api/app/address/edit")
            Call<String> edit(@Body RequestBody body);
        }
    }

    public static class Delete extends BaseServiceApi<Delete.Service, Delete.Result> {


        private final String addressId ;

        public Delete(String addressId) {
            super(Service.class, Result.class, false);
            this.addressId = addressId ;
        }


        /**
         * Despite the interface method being named edit, the call goes to the delete endpoint
         * declared below.
         */
        @Override
        protected Call<String> callService(Service service) {
            return service.edit(requestBody());
        }

        /**
         * Produces the common JSON with {"id": addressId} under "input". A JSONException only
         * drops the fields that had not yet been added.
         */
        public RequestBody requestBody() {
            JSONObject jsonObject = RequestBodies.buildCommonJson();
            JSONObject requestInput = new JSONObject();
            try {
                requestInput.put("id", addressId);
                jsonObject.put("input", requestInput);
            } catch (JSONException e) {
                //ignore
            }
            return RequestBodies.toRequestBody(jsonObject);
        }
        /**
         * data holds the server's boolean answer and stays null if the reply carries none.
         */
        public static class Result extends BaseResult {
            public Boolean data;
        }
        interface Service {

            @POST("/web-api/app/address/delete")
            Call<String> edit(@Body RequestBody body);
        }
    }

    /**
     * Public fields the caller fills in before passing the object to Add or Edit. The JSON keys
     * match the field names, including "posterCode".
     */
    public static class RequestInput {
        public String id ;

        public boolean isShippingAddress      ;
        public String firstName  ;
        public String lastName  ;
        public String streetOne ;
        public String streetTwo ;
        public String city      ;
        public String subCity;
        public String state     ;
        public String posterCode;
        public String country   ;
        public String phone     ;
        public String email     ;
        public String certId;

        /**
         * With Android's org.json, putting a null value removes the key, so unset string fields
         * are simply absent from "input". isShippingAddress, being a primitive, is always sent. id
         * is added only when non-empty, so a blank id and a null id produce the same body.
         */
        public RequestBody requestBody() {
            JSONObject jsonObject = RequestBodies.buildCommonJson();
            JSONObject requestInput = new JSONObject();
            try {
                requestInput.put("isShippingAddress", isShippingAddress);
                requestInput.put("firstName", firstName);
                requestInput.put("lastName", lastName);
                requestInput.put("streetOne", streetOne);
                requestInput.put("streetTwo", streetTwo);
                requestInput.put("city", city);
                requestInput.put("subCity", subCity);
                requestInput.put("state", state);
                requestInput.put("posterCode", posterCode);
                requestInput.put("country", country);
                requestInput.put("phone", phone);
                requestInput.put("email", email);
                requestInput.put("certId", certId);
                if (!TextUtils.isEmpty(id)) {
                    requestInput.put("id", id);
                }
                jsonObject.put("input", requestInput);
            } catch (JSONException e) {
                //ignore
            }
            return RequestBodies.toRequestBody(jsonObject);
        }
    }

    public static class Result extends BaseResult {
        /**
         * Filled from the reply of the List call and may be null if the reply has no data.
         */
        public java.util.List<Address> data;

    }


    /**
     * The field names differ from RequestInput's (street1 vs streetOne, zipOrPostalCode vs
     * posterCode), so data read from here must be mapped by hand before an edit.
     */
    public class Address implements Serializable {
        private static final long serialVersionUID = 6151858022066564598L;
        public String id;
        public String firstName;
        public String lastName;
        public String city;
        public String subCity ;
        public String customerId;
        public String guid;
        public String zipOrPostalCode;
        public String phoneNumber;
        public String faxNumber;
        public String commercialAddress;
        public String email;
        public String country;
        public String subCountry;
        public String regionPathStr;
        public String street1;
        public String street2;
        public String certId ;
        /**
         * Joins the names with one space only when both are present. For example, "Ann" and "Lee"
         * give "Ann Lee", and an empty lastName returns firstName unchanged.
         */
        public String getFullName() {
            String fullName = firstName ;
            if (!TextUtils.isEmpty(lastName)) {
                if (!TextUtils.isEmpty(fullName)) {
                    fullName = fullName + " ";
                }
                fullName = fullName + lastName;
            }
            return fullName ;
        }
        /**
         * Concatenates subCountry, city, subCity and street1 with no separators, treating null as
         * empty, then appends a full-width comma and the postal code when one exists. For example,
         * "A", "B", null, "C" with zip "100" gives "ABC，100".
         */
        public String getFullAddress() {
            String alladdr = (subCountry == null ? "" : subCountry) + (this.city == null ? "" : this.city)
                    + (subCity == null ? "" : subCity) + (street1 == null ? "" : street1) ;
            if(!TextUtils.isEmpty(zipOrPostalCode)) {
                alladdr = alladdr  +"，" + zipOrPostalCode;
            }
            return alladdr  ;
        }

    }
}
