/*
 * Creates an album with the given name through a form POST. The result holds the new album's id
 * and name.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class CreateAlbum extends BaseServiceApi<CreateAlbum.Service, CreateAlbum.Result> {

    private final String name;

    public CreateAlbum(String name) {
        super(CreateAlbum.Service.class, CreateAlbum.Result.class, false);
        this.name = name;
    }

    @Override
    protected Call<String> callService(Service service) {
        return service.call(name);
    }

    interface Service {

        @FormUrlEncoded
        @POST("/phone/createAlbum.ep")
        Call<String> call(@Field("albumName") String albumName);
    }

    public class Album implements IJsonObject {
        public String id;
        public String name;
    }

    /**
     * A non-static inner class, so newResultInstance builds it with the running CreateAlbum as its
     * enclosing instance.
     */
    public class Result extends BaseResult {
        public Album album;
    }
}
