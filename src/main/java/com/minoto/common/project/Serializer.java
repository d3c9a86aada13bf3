/*
 * Fill-from and write-to contract for type T, plus Java serialization.
 */
package com.minoto.common.project;

import java.io.Serializable;

public interface Serializer<T> extends Serializable{

    void deserialize(T json) throws Exception;

    T serialize() throws Exception;
}
