/*
 * Holds the signed-in user's fields and moves them between components as a Parcelable. The parcel
 * constructor and writeToParcel must stay in step: nine values in the same order, with the two
 * booleans stored as bytes. Adding a field means changing both, or every later field is read from
 * the wrong position. CREATOR is what Android uses to rebuild an instance.
 */
package com.minoto.network.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user as the sign-in and sign-up calls return it (their "userInfo" JSON), passed
 * on in intents as a Parcelable.
 */
public class AsUserVo implements Parcelable {

    private String userId;
    private String authToken;
    private String email;
    private String phone;
    private boolean pro;
    private boolean trial;
    private String timestamp;
    private String token;
    private String securityToken;

    /**
     * Leaves every string null and both flags false.
     */
    public AsUserVo() {
    }

    protected AsUserVo(Parcel in) {
        userId = in.readString();
        authToken = in.readString();
        email = in.readString();
        phone = in.readString();
        // Each boolean travels as one byte. Any non-zero byte reads back as true.
        pro = in.readByte() != 0;
        trial = in.readByte() != 0;
        timestamp = in.readString();
        token = in.readString();
        securityToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(authToken);
        dest.writeString(email);
        dest.writeString(phone);
        // Same positions as the reads above: after phone, before timestamp, pro first.
        dest.writeByte((byte) (pro ? 1 : 0));
        dest.writeByte((byte) (trial ? 1 : 0));
        dest.writeString(timestamp);
        dest.writeString(token);
        dest.writeString(securityToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AsUserVo> CREATOR = new Creator<AsUserVo>() {
        @Override
        public AsUserVo createFromParcel(Parcel in) {
            return new AsUserVo(in);
        }

        @Override
        public AsUserVo[] newArray(int size) {
            return new AsUserVo[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isPro() {
        return pro;
    }

    public boolean isTrial() {
        return trial;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
