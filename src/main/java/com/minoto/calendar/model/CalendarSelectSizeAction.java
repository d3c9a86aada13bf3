/*
 * Stores the chosen size in the shared spec params and opens the photo selector. Its minimum and
 * maximum are both the layout's month count, so the user must pick exactly that many photos. The
 * selected photos and these params then go to CalendarSelectPhotosAction.
 */
package com.minoto.calendar.model;

import android.content.Context;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.ui.model.PhotoSelector;

import java.util.HashMap;

public class CalendarSelectSizeAction implements ProjectOnSelectSizeAction {

    private static final long serialVersionUID = 2947949059097183528L;

    private HashMap<String, String> params;

    private ProductType             productType;

    private Class                   calendarMainActivity;

    CalendarSelectSizeAction(HashMap<String, String> params, ProductType productType, Class calendarMainActivity) {
        super();
        this.params = params;
        this.productType = productType;
        this.calendarMainActivity = calendarMainActivity;
    }

    @Override
    public void onSelectSize(ASProductSizeVo size) {
        // This is the same map the mediator created, and it becomes the specMap that initSpec
        // later applies.
        params.put("size", size.getId());

        // open photo selector
        Context activity = AppContext.getActivity();
        // The month count comes from the layout for the product type and sets both selection
        // limits.
        int months = CalendarLayoutFactory.getLayout(productType).getMonthCount();

        activity.startActivity(new PhotoSelector.SelectPhotosIntentBuilder(activity)
                .setMinSelectSize(months)
                .setNextAction(new CalendarSelectPhotosAction(productType, calendarMainActivity))
                .setMaxSelectSize(months)
                .setOptions(params).build());
    }
}
