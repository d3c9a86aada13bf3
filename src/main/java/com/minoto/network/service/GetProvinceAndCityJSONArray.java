/*
 * Downloads the province, city and district tree with a GET that has no parameters. The result is
 * an array of Province, each holding City entries, each holding District entries. Every level
 * shares uidpk, name and level from AdministrationUnit. Result also formats addresses and offers
 * getCountryCodes, with the same method names as GetAllCountry.Result.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * API name  getProvinceAndCityJSONArray
 */
public class GetProvinceAndCityJSONArray extends BaseServiceApi<GetProvinceAndCityJSONArray.Service, GetProvinceAndCityJSONArray.Result> {
    public GetProvinceAndCityJSONArray() {
        super(Service.class, Result.class, false);
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call();
    }

    interface Service {
        @GET("/web-api/app/area/getProvinceAndCityJSONArray")
        Call<String> call();
    }

    public static class Result extends BaseResult {
        public Province[] data;

        /**
         * Joins fields with full-width commas in this order: phone, zone, city, subCity, street1,
         * then a newline before the zip. No field is checked for emptiness. For example ("138",
         * "ZJ", "HZ", "XH", "Rd 1", "310000") gives "138，ZJ，HZ，XH，Rd 1，\n310000".
         */
        public String getAddressDesc(UserAddress.Address userAddress) {
            return userAddress.phoneNumber + "，"
                    + userAddress.subCountry + "，"
                    + userAddress.city + "，"
                    + userAddress.subCity + "，"
                    + userAddress.street1 + "，\n"
                    + userAddress.zipOrPostalCode;
        }

        /**
         * Returns a new empty set on every call; this tree holds no country codes.
         */
        public Set<String> getCountryCodes() {
            return new HashSet<String>();
        }
    }

    public class AdministrationUnit implements IJsonObject {
        public long uidpk;
        public String name;
        public int level;

    }

    public class Province extends AdministrationUnit {
        public City[] cityList;
    }

    public class City extends AdministrationUnit {
        public District[] districtList;
    }

    public class District extends AdministrationUnit {
    }


}
