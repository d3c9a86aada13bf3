/*
 * Marker interface with no members; implementing it only makes a class Serializable.
 */
package com.minoto.common.model;

import java.io.Serializable;

public interface IJsonObject extends Serializable {
}
