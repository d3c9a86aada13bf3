package com.minoto.common.data.model;

/**
 * The session record as the image upload reads it. Layout2 implements it: name is the user id,
 * note the timestamp and paper the upload token.
 */
public interface UserModel {

    String getName();

    String getNote();

    String getPaper();
}
