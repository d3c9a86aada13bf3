/*
 * Fetches the full country table with a POST that carries only the common request body, then
 * answers lookups from it. Result.data holds a country list of code/name pairs and a subCountry
 * list that groups cities under a code. getCountryCodes and getAddressDesc both read data.country,
 * so they only work after a successful parse has filled that list.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.common.model.IJsonObject;
import com.minoto.common.utils.StringResources;
import com.minoto.network.R;
import com.minoto.network.RequestBodies;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 获取全部国家列表
 */
public class GetAllCountry extends BaseServiceApi<GetAllCountry.Service,GetAllCountry.Result> {

    public GetAllCountry() {
        super(Service.class, Result.class, false);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(RequestBodies.buildCommonBody());
    }

    interface Service {
        @POST("/web-api/app/country/getAllCountry")
        Call<String> call(@Body RequestBody body);
    }

    public static class Result extends BaseResult {
        public Data data;

        /**
         * Collects the codes into a HashSet, so duplicate codes become one entry and the server's
         * order is lost. data.country must be non-null to iterate.
         */
        public Set<String> getCountryCodes() {
            Set<String> countryCodes = new HashSet<>();
            for (Details detail : data.country) {
                countryCodes.add(detail.code);
            }
            return countryCodes;
        }

        /**
         * Builds one string: "street1, [street2, ]city, zone, zip, countryName", then optional
         * phone, email and cert-id lines, each on its own line after its localized label. Only
         * street2 and those three optional parts are checked for emptiness. Example: street2
         * empty, city "Lyon", zone "ARA", zip "69001", country "FR" found as "France", and nothing
         * optional gives "1 Rue A, Lyon, ARA, 69001, France".
         */
        public String getAddressDesc(UserAddress.Address address) {
        	String countryName = getCountryName(address.country);
            String zone = address.subCountry;
            String phoneNumber = TextUtils.isEmpty(address.phoneNumber) ? "" : ("\n" + StringResources.getString2(R.string.network_phone) + address.phoneNumber);
            String emailDesc = TextUtils.isEmpty(address.email) ? "" : ("\n" + StringResources.getString2(R.string.network_email) + address.email);
            String certId = TextUtils.isEmpty(address.certId) ? "" : ("\n" + StringResources.getString2(R.string.address_filed_cert_id) + address.certId);
            return TextUtils.isEmpty(address.street2)
                    ? address.street1 + ", " + address.city + ", " + zone + ", " + address.zipOrPostalCode + ", " + countryName + phoneNumber + emailDesc + certId
                        : address.street1 + ", " + address.street2 + ", " + address.city + ", " + zone + ", " + address.zipOrPostalCode + ", " + countryName + phoneNumber + emailDesc + certId;
        }
        
        /**
         * Linear search that returns the name of the first matching entry. TextUtils.equals treats
         * two nulls as equal. With no match the raw code comes back, so an unknown "XX" prints as
         * "XX".
         */
        private String getCountryName(String countryCode) {
        	String countryName = countryCode;
        	for (Details detail : data.country) {
        		if (TextUtils.equals(detail.code, countryCode)) {
        			return detail.name;
        		}
        	}
        	return countryName;
        }
    }

    public class Data implements IJsonObject {
        public List<Details> country;
        public List<SubCountry> subCountry;
    }

    public class Details implements IJsonObject {
        public String code;
        public String name;
    }

    public class SubCountry implements IJsonObject {
        public String code;
        public List<Details> city;
    }
}
