/*
 * Serializable holder for one fee value, the makerPlanQuarterlyFee string.
 */
package com.minoto.appbase.common.order.model;

import java.io.Serializable;

public class AdditionalFeeData implements Serializable {
    private static final long serialVersionUID = -2869009776712406198L;

    public String makerPlanQuarterlyFee;
}
