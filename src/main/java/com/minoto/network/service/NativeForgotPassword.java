/*
 * Asks the server to start a password reset for an email address. The address is sent as a
 * form-encoded POST field named "email", and the reply is read into an empty Result.
 */
package com.minoto.network.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class NativeForgotPassword extends BaseServiceApi<NativeForgotPassword.Service,
        NativeForgotPassword.Result> {

    public NativeForgotPassword(String email){
        super(Service.class, Result.class, false);
        this.email = email;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(email);
    }

    interface Service {
        @FormUrlEncoded
        @POST("/phone/forgottenPassword.ep")
        Call<String> call(@Field("email") String email);
    }

    private final String email;
    /**
     * It declares nothing of its own, so success and message come only from BaseResult.
     */
    public static class Result extends BaseResult {
    }
}
