/*
 * Turns each outcome that CheckoutFlow reports into a screen action. The cancel path opens the
 * cart intent from CalendarBridge. The proceed path first has the listener save a thumbnail, then
 * uploads the project and adds it to the cart. The missing-images path shows a confirmation dialog
 * whose continue button re-enters the proceed path. The CheckoutListener is the hosting activity,
 * which supplies the thumbnail and decides what closing means.
 */
package com.minoto.calendar.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.minoto.calendar.CalendarBridge;
import com.minoto.calendar.R;
import com.minoto.calendar.model.BaseCalendarProjectHolder;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.model.AppCallback;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.dialog.AlertDialogs;

import org.json.JSONException;
import org.json.JSONObject;

class CheckoutNavigator implements CheckoutFlow.CheckoutCallback {
    private CheckoutListener flow;
    private Context context;

    /**
     * The BaseActivity is kept only as a Context, which is used to start activities and to build
     * dialogs.
     */
    CheckoutNavigator(BaseActivity context, CheckoutListener flow) {
        this.context = context;
        this.flow = flow;
    }

    @Override
    public void onCancel() {
        // Reached for projects in the cart, which go to the calendar actions screen instead of the cart.
        Intent intent = CalendarBridge.getInstance().createActions().createCartIntent(context, true);
        context.startActivity(intent);
    }

    @Override
    public void onProceed(BaseCalendarProjectHolder project, AsSpec spec) {
        flow.updateScreenshot();
        AddToCartObserver observer = new AddToCartObserver(context, project);
        observer.uploadAndAddToCart(new AppCallback() {
            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                // Once the observer reports a message, the listener's closeActivity runs; the null
                // check covers a navigator built without a listener.
                if (flow != null) {
                    flow.closeActivity();
                }
            }
        });
    }

    @Override
    public void onMissingImages(final BaseCalendarProjectHolder holder, final AsSpec spec, int imageCount, int spaceCount) {
        String title = StringResources.getString2(R.string.missing_image_alert_title);

        // The template gets productName from the product type title, imageCount from the number of
        // photo elements and pageCount from the number of empty photo slots. For example, 10 photo
        // elements with 2 empty slots fill in 10 and 2. If a put fails, it is only logged and the
        // template is filled from the keys added so far.
        JSONObject object = new JSONObject();
        try {
            object.put("productName", holder.productType.getTitle());
            object.put("imageCount", imageCount);
            object.put("pageCount", spaceCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = StringResources.fillTemplateFromJson(R.string.missing_image_alert_message, object);

        new AlertDialogs.AlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message.toString())
                .setPositiveButton(R.string.str_continue, v -> proceedAfterWarning(holder, spec, v))
                .setNegativeButton(R.string.cancel, null).create();
    }

    private void proceedAfterWarning(final BaseCalendarProjectHolder holder, final AsSpec spec, View v) {
        onProceed(holder, spec);
    }


    /**
     * LcUpgradeActivity finishes in closeActivity, while PosterCalendarMainActivity re-renders its
     * sheet instead.
     */
    public interface CheckoutListener {
        void updateScreenshot();

        void closeActivity();

    }
}
