/*
 * Serializable callback with a single action to run on execute.
 */
package com.minoto.productbase.model;

import java.io.Serializable;

public interface IASController extends Serializable {
    void onExecute();
}
