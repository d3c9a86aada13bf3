/*
 * Empty marker type extending Serializable, implemented by the campaign, entrance and group
 * models.
 */
package com.minoto.appbase.common.ui.model;

import java.io.Serializable;

public interface UIHomeItem extends Serializable{
}
