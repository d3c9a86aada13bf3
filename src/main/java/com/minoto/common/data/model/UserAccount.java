package com.minoto.common.data.model;

/**
 * The session record as the order requests read it. Layout2 implements it: name is the customer
 * id, note the timestamp and size the security token.
 */
public interface UserAccount {

    String getName();

    String getNote();

    String getSize();
}
