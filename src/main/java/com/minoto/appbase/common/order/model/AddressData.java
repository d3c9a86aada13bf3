/*
 * Serializable address model that copies field by field to and from the network
 * UserAddress.Address. It also builds the request input sent when saving an address, and
 * getDistrict joins the region parts for display.
 */
package com.minoto.appbase.common.order.model;

import android.text.TextUtils;

import com.minoto.network.service.UserAddress;

import java.io.Serializable;

public class AddressData implements Serializable {
    private static final long serialVersionUID = -1009245581094627000L;

    public String id;
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String email;

    public String street1;
    public String street2;
    public String city;
    public String subCity;

    public String zipOrPostalCode;
    public String country;
    public String subCountry;

    public String certId;

    /**
     * Copies every field, email and certId included; toUserAddress mirrors it in the other
     * direction.
     */
    public void fromUserAddress(UserAddress.Address address) {
        id = address.id;
        firstName = address.firstName;
        lastName = address.lastName;
        phoneNumber = address.phoneNumber;

        street1 = address.street1;
        street2 = address.street2;
        city = address.city;
        subCity = address.subCity;

        zipOrPostalCode = address.zipOrPostalCode;
        country = address.country;
        subCountry = address.subCountry;

        email = address.email;
        certId = address.certId;
    }

    public void toUserAddress(UserAddress.Address address) {
        address.id = id;
        address.firstName = firstName;
        address.lastName = lastName;
        address.phoneNumber = phoneNumber;

        address.street1 = street1;
        address.street2 = street2;
        address.city = city;
        address.subCity = subCity;

        address.zipOrPostalCode = zipOrPostalCode;
        address.country = country;
        address.subCountry = subCountry;

        address.email = email;
        address.certId = certId;
    }

    /**
     * Maps onto the request's own names: subCountry becomes state, zipOrPostalCode becomes
     * posterCode, street1 and street2 become streetOne and streetTwo, and phoneNumber becomes
     * phone. The flag marks whether this is the shipping address.
     */
    public UserAddress.RequestInput toRequestInput(boolean shippingAddress) {
        UserAddress.RequestInput input = new UserAddress.RequestInput();
        input.id = id;
        input.isShippingAddress = shippingAddress;

        input.firstName = firstName;
        input.lastName = lastName;
        input.streetOne = street1;
        input.streetTwo = street2;
        input.city = city;
        input.subCity = subCity;

        input.state = subCountry;
        input.posterCode = zipOrPostalCode;
        input.country = country;
        input.phone = phoneNumber;
        input.email = email;
        input.certId = certId;
        return input;
    }

    /**
     * Each part is added only when every part before it is non-empty, with single spaces between
     * them. So "X", "Y" and "Z" give "X Y Z". An empty city gives "X" even when subCity is set,
     * and an empty subCountry gives an empty string.
     */
    public String getDistrict() {
        String district = "";

        if (!TextUtils.isEmpty(subCountry)) {
            district += subCountry;
            if (!TextUtils.isEmpty(city)) {
                district += " " + city;
                if (!TextUtils.isEmpty(subCity)) {
                    district += " " + subCity;
                }
            }
        }

        return district;
    }
}
