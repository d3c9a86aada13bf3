package com.minoto.timeline.instagram.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Instagram's answer to the sign-in code exchange (POST oauth/access_token): the access token and
 * the signed-in user.
 */
public class InsAccessToken implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("access_token")
    public String accessToken;
    public InsUser user;

    public static class InsUser implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String username;
        @SerializedName("full_name")
        public String fullName;
        @SerializedName("profile_picture")
        public String profilePicture;
    }
}
